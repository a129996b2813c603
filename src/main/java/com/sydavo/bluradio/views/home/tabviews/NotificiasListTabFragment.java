/*
 * Shows one tab of news items for a term whose id and header name come from the fragment
 * arguments. onResume requests the content list only while the tab is visible, and
 * setUserVisibleHint calls onResume again when an already resumed tab becomes visible. ApiRequest
 * returns the reply to onResultReceived, which parses a JSON array into ContentDataModel rows,
 * pulling the title text and image address out of HTML fragments, and attaches a NoticiasAdapter.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.adapter.NoticiasAdapter;
import com.sydavo.bluradio.models.ContentDataModel;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.IApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificiasListTabFragment extends Fragment implements IApiResponse {

    RecyclerView recycletListData;
    /**
     * Cleared and refilled on each non-empty reply, so reloads replace rows rather than append
     * them.
     */
    ArrayList<ContentDataModel> listData=new ArrayList<>();
    NoticiasAdapter listDataAdapter;
    ProgressBar mProgressBar;
    ApiRequest apiRequest;
    /**
     * Passed to the adapter along with the rows.
     */
    String headerName="";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.tab_notificias,container,false);
        recycletListData = (RecyclerView) view.findViewById(R.id.recylcerListData);
        mProgressBar= (ProgressBar) view.findViewById(R.id.progressdialog);
        mProgressBar.setVisibility(View.VISIBLE);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recycletListData.setLayoutManager(llm);


        apiRequest=new ApiRequest(getActivity(),this);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A tab that becomes visible while already resumed reloads through onResume.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hidden tabs do not fetch, and without arguments nothing is requested and the progress
        // bar keeps showing.
        if (this.getUserVisibleHint()) {
            if(getArguments()!=null) {
                String termId = getArguments().getString("Term_Id");
                headerName = getArguments().getString("name");

                // The tag equals the URL prefix, so onResultReceived can match the reply by that
                // constant.
                apiRequest.callApiRequest(Constants.GET_CONTENT+termId, Constants.GET_CONTENT, Request.Method.GET);
            }
        }
    }

    @Override
    public void onResultReceived(String response, String tag_json_obj) {
        // An empty reply leaves the progress bar visible and the list unchanged.
        if(!response.equals("") && response!=null) {
            mProgressBar.setVisibility(View.GONE);

            try {
                if (tag_json_obj.equals(Constants.GET_CONTENT)) {
                    JSONArray dataArray=  new JSONArray(response.toString());

                    // An empty array keeps the previous rows and adapter.
                    if(dataArray.length()>0) {
                        listData.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject responseDataJson = dataArray.getJSONObject(i);
                            // The title arrives as an HTML link; keep only the link text
                            String getFinalTitle="";
                            if(!responseDataJson.getString("node_title").equals("")){
                               String title_result= responseDataJson.getString("node_title");
                                // Example: <a href="/node/5">Hello</a> splits on "> into two
                                // parts, the second splits on </a>, and the title becomes Hello. A
                                // title without "> throws, and the outer catch ends parsing for
                                // the whole reply.
                                String[] s= title_result.split("\">");
                                String ss[] = s[1].split("</a>");
                                getFinalTitle=ss[0];
                            }
                            // The image arrives as an HTML img tag; keep only its src
                            String getFinalImage="";

                            try {
                                if(!responseDataJson.getString("imagen").equals("") && responseDataJson.getString("imagen")!=null) {
                                    String image_result = responseDataJson.getString("imagen");
                                    // Example: <img src="a.jpg" width="300"> gives a.jpg. A tag
                                    // that doesn't match is caught here and leaves the image
                                    // empty, so the row is still added.
                                    String[] img = image_result.split("src=\"");
                                    String ii[] = img[1].split("\" width");
                                    getFinalImage=ii[0];
                                }
                            }catch (Exception e){

                            }

                            // "post date" is in seconds; for example "90" becomes 90000
                            // milliseconds before Constants.getDate formats it.
                            final long timestamp= Long.parseLong(responseDataJson.getString("post date"))*1000;



                            listData.add(new ContentDataModel(responseDataJson.getString("nid"),getFinalImage,
                                    responseDataJson.getString("type"),Constants.getDate(timestamp),
                                    responseDataJson.getString("seccion"),getFinalTitle));
                        }

                        // The adapter is built only after every row has parsed.
                        listDataAdapter = new NoticiasAdapter(listData,getActivity(),this,headerName);
                        recycletListData.setAdapter(listDataAdapter);
                    }
                }



            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError response, String tag_json) {

    }
}
