/*
 * Shows a screen of news-section tabs with its own toolbar, opened from the home screen.
 * onCreateView sets up the views in init, switches the activity's player view to its fragment
 * layout and requests the section list. onResultReceived turns each section into a
 * NotificiasListTabFragment page in the pager. The back key, the back button and the header text
 * all lead back to the home fragment through Utils.ReplaceToHomeFragment.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.adapter.ViewPagerAdapter;
import com.sydavo.bluradio.models.GetAppSeccionesModel;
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

public class NoticiasFragment extends Fragment implements IApiResponse{
    private Toolbar toolbar;
    ApiRequest apiRequest;
    private ViewPagerAdapter adapter;
    private SlidingTabLayout tabs;
    /**
     * Replaced by a new list on every section reply instead of being cleared, so an adapter built
     * earlier keeps its own list.
     */
    ArrayList<GetAppSeccionesModel> tabList = new ArrayList<>();
    private ViewPager pager;
    Button btnBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_noticias, container, false);

        // init has to run first, because the pager and tabs must exist by the time the section
        // reply binds them.
        init(view);
        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
        apiRequest = new ApiRequest(getActivity(), this);
        // This single request is the only data load; its reply arrives in onResultReceived under
        // the same GETTING_TAB tag.
        apiRequest.callApiRequest(Constants.GETTING_TAB, Constants.GETTING_TAB, 0);


        // Focus is needed so the key listener below receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Only key-down is handled, so one press navigates once. This path also hides
                    // the activity's share control; the button and header paths below do not.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        HomeActivity. letsshare.setVisibility(View.GONE);
                        Utils.ReplaceToHomeFragment(getActivity());
                        return true;
                    }
                }
                return false;
            }

        });
        return view;
    }

    // method to initialize all views
    public void init(View view) {

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        pager = (ViewPager) view.findViewById(R.id.pager);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.logo);
        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        // The back button and the header text run the same navigation back to the home fragment.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });
        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });
    }

    @Override
    public void onResultReceived(String response, String tag_json_obj) {
        // A null or empty reply is ignored.
        if (response == null || response.equals("")) {

        } else {
            try {
                if (tag_json_obj.equals(Constants.GETTING_TAB)) {
                    try {

                        // The new list is assigned even when the array is empty, but the adapter
                        // is rebuilt only when there are sections, so the pager then keeps showing
                        // the older list.
                        tabList = new ArrayList<>();
                        JSONObject resultObj = new JSONObject(response.toString());
                        // Same shape as on the home screen: each "seccion" value is a JSON string
                        // holding "Term ID" and "name", parsed a second time.
                        JSONArray seccionesArray = resultObj.getJSONArray("secciones");
                        if (seccionesArray.length() > 0) {

                            for (int i = 0; i < seccionesArray.length(); i++) {

                                Fragment mFragment;
                                mFragment = new NotificiasListTabFragment();
                                Bundle bundle = new Bundle();
                                JSONObject responseUserJson = seccionesArray.getJSONObject(i);
                                String resultSeccion = responseUserJson.getString("seccion");

                                JSONObject getSeccion = new JSONObject(resultSeccion);
                                Boolean isSelected = false;
                                // "Term ID" is passed to the tab fragment under the key "Term_Id",
                                // along with "name".
                                bundle.putString("Term_Id", getSeccion.getString("Term ID"));
                                bundle.putString("name", getSeccion.getString("name"));
                                mFragment.setArguments(bundle);
                                tabList.add(new GetAppSeccionesModel(getSeccion.getString("Term ID"),
                                        getSeccion.getString("name"), isSelected, mFragment));
                            }

                            // The pager is bound to this fragment's child fragment manager with one
                            // page per section.
                            adapter = new ViewPagerAdapter(getChildFragmentManager(), tabList, tabList.size());
                            pager.setAdapter(adapter);
                            // The tab strip reads its titles and page count from the pager, so it
                            // is bound only after the adapter has been set.
                            tabs.setViewPager(pager);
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
        // Each resume reports the screen under the name held in the noticias string resource.
        AppController.getInstance().trackScreenView(getActivity().getResources().getString(R.string.noticias));
    }
}
