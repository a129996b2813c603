/*
 * Lists the radio programs in a two-column grid fetched from the server. onCreateView sets up the
 * grid and starts one GET through ApiRequest. onResultReceived, called back with the same tag,
 * turns the JSON array into ProgramasModel items and installs a new ProgramasAdapter. The back
 * button and the header text replace the screen with the home fragment, and the hardware back key
 * does the same after first hiding HomeActivity's share view. onResume reports a screen view to
 * the tracker on each resume.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.sydavo.bluradio.adapter.ProgramasAdapter;
import com.sydavo.bluradio.models.ProgramasModel;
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

/**
 * getting data
 */
public class ProgramasFragment extends Fragment implements IApiResponse {

    ApiRequest apiRequest;
    /**
     * Built anew on each non-empty reply, never updated in place.
     */
    ProgramasAdapter mAdapter;
    Button btnBack;
    RecyclerView recyclerListData;
    /**
     * Replaced by a new list on each reply, so repeated fetches do not pile up rows.
     */
    ArrayList<ProgramasModel> items = new ArrayList<ProgramasModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_programas, container, false);
        init(view);
        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
        // Two columns, so items fill each row left to right.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        recyclerListData.setLayoutManager(llm);

        apiRequest = new ApiRequest(getActivity(), this);
        // The list constant serves as both the URL and the tag, so onResultReceived matches the
        // reply by comparing against it.
        apiRequest.callApiRequest(Constants.GETTING_PROGRAMAS_LIST, Constants.GETTING_PROGRAMAS_LIST, Request.Method.GET);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Unlike the on-screen back controls, the hardware key also hides
                // HomeActivity.letsshare before going home. Returning true consumes the key-down,
                // so the activity does not act on it again.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    HomeActivity.letsshare.setVisibility(View.GONE);
                    Utils.ReplaceToHomeFragment(getActivity());
                    return true;
                }

                return false;
            }
        } );

        return view;
    }


    public void init(View view) {

        recyclerListData = (RecyclerView) view.findViewById(R.id.recyclerList);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });
        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        Utils.setMontserratRegular(AppController.getContext(), headerText);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });
    }


    @Override
    public void onResultReceived(String response, String tag_json_obj) {
        // A null or empty reply leaves the grid untouched.
        if (response == null || response.equals("")) {

        } else {
            try {
                if (tag_json_obj.equals(Constants.GETTING_PROGRAMAS_LIST)) {
                    try {
                        items = new ArrayList<>();
                        // The reply is a top-level JSON array. Each object needs tid, name,
                        // image_program, image_player and schedule, and a missing key throws
                        // JSONException, which drops the whole batch.
                        JSONArray listArray = new JSONArray(response.toString());
                        // An empty array sets no adapter, so the grid keeps its previous contents,
                        // which are none on first load.
                        if (listArray.length() > 0) {
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject responseUserJson = listArray.getJSONObject(i);
                                ProgramasModel mModel = new ProgramasModel();
                                mModel.setTid(responseUserJson.getString("tid"));
                                mModel.setName(responseUserJson.getString("name"));
                                mModel.setImage_program(responseUserJson.getString("image_program"));
                                mModel.setImage_player(responseUserJson.getString("image_player"));
                                mModel.setSchedule(responseUserJson.getString("schedule"));

                                items.add(mModel);
                            }
                            mAdapter = new ProgramasAdapter(items, getActivity(), this);
                            recyclerListData.setAdapter(mAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            } catch (Exception e) {
                // Catches failures outside the JSON parsing, such as a null tag reaching the
                // equals call.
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

        // Runs on every resume, including returns from other screens, so each return counts as a
        // new view. The screen name comes from a string resource.
        AppController.getInstance().trackScreenView(getActivity().getResources().getString(R.string.ProgramasFragment));


    }
}
