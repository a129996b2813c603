package com.sydavo.bluradio.views.home.tabviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.adapter.ProgramacionAdapter;
import com.sydavo.bluradio.models.ProgramacionModel;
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
 * The schedule: one row per program from the programacion feed. Back, the back button and the
 * header all return to the home fragment.
 */
public class ProgramacionFragment extends Fragment implements IApiResponse {
    RecyclerView recyclerListData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programacion, container, false);
        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
        recyclerListData = (RecyclerView) view.findViewById(R.id.recyclerList);
        recyclerListData.setLayoutManager(new LinearLayoutManager(getActivity()));
        View.OnClickListener toHome = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.letsshare.setVisibility(View.GONE);
                Utils.ReplaceToHomeFragment(getActivity());
            }
        };
        view.findViewById(R.id.btnBack).setOnClickListener(toHome);
        view.findViewById(R.id.headerText).setOnClickListener(toHome);

        new ApiRequest(getActivity(), this).callApiRequest(Constants.GETTING_PROGRAMACION, Constants.GETTING_PROGRAMACION, Request.Method.GET);

        // Focus is needed for the root view to receive the hardware back key.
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

    @Override
    public void onResultReceived(String response, String tag_json_obj) {
        try {
            // A fresh list per response, so returning from a program detail does not duplicate rows.
            ArrayList<ProgramacionModel> items = new ArrayList<>();
            JSONArray listArray = new JSONArray(response);
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject item = listArray.getJSONObject(i);
                ProgramacionModel model = new ProgramacionModel();
                model.setEntity_id(item.getString("entity_id"));
                model.setProgram(item.getString("program"));
                model.setF_start(item.getString("f_start"));
                model.setF_end(item.getString("f_end"));
                model.setField_schedule(item.getString("field_schedule"));
                model.setField_speakers(item.getString("field_speakers"));
                model.setDescription(item.getString("description"));
                model.setField_logo(item.getString("field_logo"));
                model.setWeekday(item.getInt("weekday"));
                model.setF_start_unix(item.getInt("f_start_unix"));
                model.setF_end_unix(item.getInt("f_end_unix"));
                items.add(model);
            }
            recyclerListData.setAdapter(new ProgramacionAdapter(items, getActivity(), this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag_json) {
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().trackScreenView(getString(R.string.ProgramacionFragment));
    }
}
