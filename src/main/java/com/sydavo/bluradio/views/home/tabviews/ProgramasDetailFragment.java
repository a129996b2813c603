/*
 * Shows one program's detail page. The header image, title and schedule come from the fragment
 * arguments, and the episode list is fetched over the network into a vertical RecyclerView.
 * onCreateView reads the arguments, including the Tid used to build the request URL, wires the
 * back controls and starts the request through ApiRequest, which calls back into onResultReceived
 * with the same tag. onResultReceived parses the reply into HomeStoryModel rows and installs a new
 * ProgramasDetailAdapter on each reply. The back button, the header text and the hardware back key
 * all pop the back stack to the same named entry.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.adapter.ProgramasDetailAdapter;
import com.sydavo.bluradio.models.HomeStoryModel;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.IApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getting data
 */
public class ProgramasDetailFragment extends Fragment implements IApiResponse {

    ApiRequest apiRequest;
    TextView headerText;
    /**
     * Shared Volley image loader from the application singleton; the NetworkImageView uses it to
     * fetch and cache the header image.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    TextView schedule;
    TextView title;
    RecyclerView recyclerview;
    /**
     * Static, so it holds the adapter from the latest reply of any instance and can be read from
     * other classes. Each reply replaces it rather than updating it.
     */
    public static ProgramasDetailAdapter programasDetailAdapter;
    NetworkImageView imgUser;
    ImageView imgUserdefault;
    /**
     * Program id from the arguments, spliced into the request path: Tid "42" gives
     * GETTING_PROGRAMDETAIL + "42/all/all". It stays empty when the fragment has no arguments.
     */
    String Tid = "";
    /**
     * A new list per response, so returning from an episode's detail (which requests again) does not
     * add the rows a second time.
     */
    ArrayList<HomeStoryModel> homelistData = new ArrayList<HomeStoryModel>();
    /**
     * Program title from the arguments, handed to each new adapter together with the rows.
     */
    String AudioTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programasdetail, container, false);
        init(view);
        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(llm);
        // Turns off nested scrolling, so the list does not pass its scroll events up to a
        // scrolling parent.
        recyclerview.setNestedScrollingEnabled(false);
        Bundle mBundle = this.getArguments();
        if (mBundle != null) {
            // An empty "img" argument shows the bundled placeholder. Otherwise the network image
            // is shown at full width with a fixed height of 420 pixels, on a white background.
            if (mBundle.getString("img").equals("")) {
                imgUserdefault.setVisibility(View.VISIBLE);
                imgUser.setVisibility(View.GONE);
            } else {
                imgUserdefault.setVisibility(View.GONE);
                imgUser.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 420);
                imgUser.setLayoutParams(lp);
                imgUser.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                imgUser.setImageUrl(mBundle.getString("img"), imageLoader);
            }

            headerText.setText(mBundle.getString("title"));
            AudioTitle = mBundle.getString("title").toString();
            title.setText(mBundle.getString("title"));
            schedule.setText(mBundle.getString("schedule"));
            Utils.setMontserratRegular(AppController.getContext(), title);
            Utils.setMontserratRegular(AppController.getContext(), schedule);
            // Read before the request below is built, because the URL depends on it.
            Tid = mBundle.getString("Tid");
        }
        Utils.setMontserratRegular(AppController.getContext(), headerText);
        Button btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named
                // "ProgramasDetailAdapter" is popped together with every entry above it.
                getActivity().getSupportFragmentManager().popBackStack("ProgramasDetailAdapter", 1);
            }
        });

        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack("ProgramasDetailAdapter", 1);
            }
        });

        // The tag passed second is the bare GETTING_PROGRAMDETAIL constant, which is what
        // onResultReceived compares against; only the URL carries the Tid.
        apiRequest = new ApiRequest(getActivity(), this);
        apiRequest.callApiRequest(Constants.GETTING_PROGRAMDETAIL+Tid+"/all/all"  , Constants.GETTING_PROGRAMDETAIL, Request.Method.GET);

        // The root view must be focusable and hold focus to receive key events through the
        // OnKeyListener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down half is handled, so one press pops once. Returning true
                // consumes the event, so the activity does not also act on back.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    getActivity().getSupportFragmentManager().popBackStack("ProgramasDetailAdapter", 1);
                    return true;
                }

                return false;
            }
        } );


        return view;
    }


    public void init(View view) {
        recyclerview = (RecyclerView) view.findViewById(R.id.recylcerListData);
        headerText = (TextView) view.findViewById(R.id.headerText);
        schedule = (TextView) view.findViewById(R.id.schedule);
        title = (TextView) view.findViewById(R.id.title);
        imgUser = (NetworkImageView) view.findViewById(R.id.imgUser);
        imgUserdefault = (ImageView) view.findViewById(R.id.imgUserdefault);
    }


    @Override
    public void onResultReceived(String response, String tag_json_obj) {
        // A null or empty reply is ignored, and the list keeps whatever adapter it had.
        if (response == null || response.equals("")) {

        } else {
            try {
                if (tag_json_obj.equals(Constants.GETTING_PROGRAMDETAIL)) {
                    try {
                        // Expected shape: an object whose "-" key holds an array. Each element's
                        // "node" value is read as a string and parsed again as its own object.
                        JSONArray JArray = new JSONObject(response.toString()).getJSONArray("-");
                        homelistData = new ArrayList<HomeStoryModel>();
                        if (JArray.length() > 0) {
                            for (int i = 0; i < JArray.length(); i++) {
                                JSONObject responseJson = JArray.getJSONObject(i);
                                JSONObject jsonResultObj = new JSONObject(responseJson.getString("node"));

                                HomeStoryModel mModel = new HomeStoryModel();
                                mModel.setNid(jsonResultObj.getString("Nid"));
                                mModel.setNode_title(jsonResultObj.getString("Node_title"));
                                mModel.setPostdate(jsonResultObj.getString("Post date"));
                                mModel.setType(jsonResultObj.getString("Type"));
                                mModel.setSeccion(jsonResultObj.getString("Seccion"));
                                mModel.setImagen(jsonResultObj.getString("Imagen"));
                                // Every row gets the same play-icon drawable.
                                mModel.setiSplayImaeShow(R.drawable.btn_play_video);
                                homelistData.add(mModel);
                            }
                        }
                        // An empty array still reaches this line, so the list is replaced with an
                        // empty adapter. A missing key above throws before this line, so one bad
                        // element discards the whole reply.
                        programasDetailAdapter = new ProgramasDetailAdapter(homelistData, getActivity(), this,AudioTitle);
                        recyclerview.setAdapter(programasDetailAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Failed requests are not handled, so the screen stays as it was.
     */
    @Override
    public void onErrorResponse(VolleyError error, String tag_json) {
    }


}
