/*
 * Lists live signal stations. onCreateView wires the views, sets up a vertical list and sends a
 * GET for the station list, using the list constant as both URL and tag. onResultReceived parses
 * the live_signal array into StationListModel entries and hands them to a new EmirosAdapter. The
 * back key, the back button and the header each replace the screen with the home fragment, and
 * onResume reports the screen view for tracking.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.adapter.EmirosAdapter;
import com.sydavo.bluradio.models.StationListModel;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.IApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Emiros extends Fragment implements IApiResponse {
    RecyclerView recyclerListData;
    Button btnBack;
    ArrayList<StationListModel> stationList = new ArrayList<>();
    EmirosAdapter mAdapter;
    ApiRequest apiRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emiros, container, false);
        init(view);
        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerListData.setLayoutManager(llm);

        apiRequest = new ApiRequest(getActivity(), this);
        // postRequest is called with GET; the constant serves as both URL and tag, and
        // onResultReceived matches that tag.
        apiRequest.postRequest(Constants.GETTING_STATION_LIST, Constants.GETTING_STATION_LIST, Request.Method.GET);

        // Focus lets the root's key listener catch back; acting only on ACTION_DOWN handles each
        // press once.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    HomeActivity.letsshare.setVisibility(View.GONE);
                    Utils.ReplaceToHomeFragment(getActivity());
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    public void init(View view) {
        recyclerListData = (RecyclerView) view.findViewById(R.id.stationListRecycler);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });

        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        Utils.setMontserratRegular(AppController.getContext(), headerText);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike btnBack, the header also hides the station list before going home.
                HomeActivity.hideStationList();
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });
    }

    @Override
    public void onResultReceived(String response, String tag_json_obj) {
        if (response != null && !response.equals("")) {
            try {
                if (tag_json_obj.equals(Constants.GETTING_STATION_LIST)) {
                    try {
                        // A fresh list per response, so repeated responses do not accumulate
                        // entries.
                        stationList = new ArrayList<>();
                        JSONObject resultObj = new JSONObject(response.toString());
                        JSONArray stationListArray = resultObj.getJSONArray("live_signal");
                        // An empty array sets no adapter, leaving any earlier list on screen.
                        if (stationListArray.length() > 0) {
                            for (int i = 0; i < stationListArray.length(); i++) {
                                JSONObject responseUserJson = stationListArray.getJSONObject(i);
                                // Each entry's region field is read as text and parsed on its own;
                                // its name, dial and signal fill the model.
                                JSONObject regionResultObj = new JSONObject(responseUserJson.getString("region"));
                                StationListModel mModel = new StationListModel();
                                mModel.setStationName(regionResultObj.getString("name"));
                                mModel.setFMname(regionResultObj.getString("dial"));
                                mModel.setSignal(regionResultObj.getString("signal"));
                                stationList.add(mModel);
                            }
                            mAdapter = new EmirosAdapter(stationList, getActivity());
                            recyclerListData.setAdapter(mAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag_json) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen under the Emiros string resource name each time it becomes visible.
        AppController.getInstance().trackScreenView(getActivity().getResources().getString(R.string.Emiros));
    }

}
