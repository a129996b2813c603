/*
 * Builds the home screen: a horizontal strip of stories above a tabbed pager of news sections,
 * both loaded through two API requests made one after the other. onCreateView inflates the layout,
 * looks up the views in init and asks only for the story list. onResultReceived tells the two
 * replies apart by their tag. It fills the story strip from the first reply and only then requests
 * the section list, whose reply becomes one NotificiasListTabFragment page per section. A back-key
 * press asks for confirmation before stopping the audio service and finishing the activity.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.adapter.InicioNewsListAdapter;
import com.sydavo.bluradio.adapter.ViewPagerAdapter;
import com.sydavo.bluradio.models.GetAppSeccionesModel;
import com.sydavo.bluradio.models.HomeStoryModel;
import com.sydavo.bluradio.radioPlayer.AudioPlayCompactService;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.HomeNavigationDrawerFragment;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.IApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements IApiResponse,View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM_tab_index = "navigatedFrom";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static handle that onCreateView reassigns, so it always points at the instance that most
     * recently inflated its view.
     */
    public static HomeFragment mFragment;
    RecyclerView newslistView,RecylerHome;
    ViewPagerAdapter listDataAdapter;
    InicioNewsListAdapter newListAdapter;
    ApiRequest apiRequest;
    RelativeLayout newslist, channelslist;
    /**
     * Cleared and refilled on each section reply; the ViewPagerAdapter is built from this same
     * list.
     */
    ArrayList<GetAppSeccionesModel> tabList = new ArrayList<>();
    /**
     * Cleared only when a story reply holds at least one item, so an empty array leaves the
     * earlier stories in place.
     */
    ArrayList<HomeStoryModel> homelistData = new ArrayList<>();
    private SlidingTabLayout tabs;
    private ViewPager pager;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Stores the int under the "navigatedFrom" key and the string under "param2" in the fragment's
     * arguments.
     */
    public static HomeFragment newInstance(int param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_tab_index, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mFragment = this;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Must run before the lines below, because it assigns newslistView, newslist and
        // channelslist, which are used straight after.
        init(view);

        LinearLayoutManager lllm =new LinearLayoutManager(getActivity());
        lllm.setOrientation(LinearLayoutManager.HORIZONTAL);
        newslistView.setLayoutManager(lllm);

        apiRequest=new ApiRequest(getActivity(),this);
        // Only the story list is requested here; the section request is sent from onResultReceived
        // once this reply has been parsed, so the two calls never overlap.
        apiRequest.callApiRequest(Constants.GETTING_STORY_LIST_HOMEVIEW, Constants.GETTING_STORY_LIST_HOMEVIEW, 0);
        newslist.setOnClickListener(this);
        channelslist.setOnClickListener(this);
        newslistView.setOnClickListener(this);
        ((HomeActivity) getActivity()).setRadioPlayerVIewHome();

        // The root view has to be focusable and hold focus, or its OnKeyListener never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Acting only on ACTION_DOWN keeps the dialog from opening a second time on
                    // key-up; returning true consumes the press, and every other key returns false
                    // so default handling continues.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        AlertDialog diaBox = AskOption();
                        diaBox.show();
                        return true;
                    }
                }
                return false;
            }
        });

        return view;
    }

    public void init(View view) {

        pager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        newslistView=(RecyclerView)view.findViewById(R.id.newslistView);
        newslist=(RelativeLayout)view.findViewById(R.id.newslist);
        channelslist=(RelativeLayout)view.findViewById(R.id.channelslist);

        // Looked up in the activity's layout rather than in this fragment's view, then hidden
        // while the home screen is shown.
        RecylerHome=(RecyclerView)getActivity().findViewById(R.id.stationListRecycler);
        RecylerHome.setVisibility(View.GONE);
        coordinatorLayout=(CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
    }

    @Override
    public void onClick(View v) {
        // Each of the three handled views does the same thing: it hides the activity's station
        // list again.
        switch (v.getId()) {
            case R.id.newslist:
                RecylerHome.setVisibility(View.GONE);
                break;
            case R.id.newslistView:
                RecylerHome.setVisibility(View.GONE);
                break;
            case R.id.channelslist:
                RecylerHome.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResultReceived(String response, String tag_json_obj) {
        // A null or empty reply is dropped with no change to the screen.
        if (response == null || response.equals("")) {

        } else {
            try {
                if (tag_json_obj.equals(Constants.GETTING_TAB)) {
                    try {

                        JSONObject resultObj = new JSONObject(response.toString());
                        // Expected shape is {"secciones":[{"seccion":"<JSON text>"}]}, where the
                        // "seccion" value is a string that is parsed a second time below to read
                        // "Term ID" and "name".
                        JSONArray seccionesArray = resultObj.getJSONArray("secciones");
                        // An empty array leaves the previous tabs and adapter untouched.
                        if(seccionesArray.length()>0) {
                            tabList.clear();
                            for (int i = 0; i < seccionesArray.length(); i++) {

                                Fragment mFragment;

                                mFragment = new NotificiasListTabFragment();
                                Bundle bundle = new Bundle();
                                JSONObject responseUserJson = seccionesArray.getJSONObject(i);
                                String resultSeccion = responseUserJson.getString("seccion");

                                JSONObject getSeccion = new JSONObject(resultSeccion);
                                Boolean isSelected = false;
                                // The server key "Term ID" contains a space; it is passed on to
                                // the tab fragment as "Term_Id".
                                bundle.putString("Term_Id", getSeccion.getString("Term ID"));
                                bundle.putString("name", getSeccion.getString("name"));
                                mFragment.setArguments(bundle);
                                tabList.add(new GetAppSeccionesModel(getSeccion.getString("Term ID"),
                                        getSeccion.getString("name"), isSelected, mFragment));
                            }
                            // The adapter uses this fragment's child fragment manager and gets one
                            // page per parsed section.
                            listDataAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabList, tabList.size());
                            pager.setAdapter(listDataAdapter);
                            tabs.setViewPager(pager);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (tag_json_obj.equals(Constants.GETTING_STORY_LIST_HOMEVIEW)) {
                    try {
                        JSONObject resultObj = new JSONObject(response.toString());
                        // Stories sit in an array under the key "-", and each item's "node" value
                        // is again a JSON string that needs a second parse.
                        JSONArray JArray = resultObj.getJSONArray("-");
                        if (JArray.length() > 0) {
                            homelistData.clear();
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
                                homelistData.add(mModel);
                            }
                        }
                        // The strip is shown and a new adapter is set even when the array was
                        // empty, in which case it shows whatever homelistData already held.
                        newslistView.setVisibility(View.VISIBLE);
                        newListAdapter = new InicioNewsListAdapter(homelistData, getActivity(), this);
                        newslistView.setAdapter(newListAdapter);
                        // The chained section request runs only if every story parsed; a missing
                        // key throws first, which hides the strip and means no tabs are ever
                        // requested.
                        apiRequest.callApiRequest(Constants.GETTING_TAB, Constants.GETTING_TAB, 0);
                    } catch (Exception e) {
                        newslistView.setVisibility(View.GONE);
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
        // Relies on static fields of the drawer and the activity already being set; the drawer
        // selection goes back to index 0 each time this screen resumes.
        HomeNavigationDrawerFragment.adapter.setSelectedIndex(0);
        HomeActivity.letsshare.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).setRadioPlayerVIewHome();

        // The screen is reported under the name held in the HomeFragment string resource.
        AppController.getInstance().trackScreenView(getActivity().getResources().getString(R.string.HomeFragment));
    }

    //Asks whether to exit the current activity
    public AlertDialog AskOption()
    {
        // Only builds the dialog; the key listener calls show().
        AlertDialog myQuittingDialogBox =new AlertDialog.Builder(getActivity())
                //set title and message
                .setTitle("Salida")
                .setMessage("¿Seguro que quieres salir?")
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {


                        // Choosing yes stops the radio playback service before finishing the
                        // activity, so playback ends together with the screen.
                        Intent intent = new Intent(getActivity(), AudioPlayCompactService.class);
                        getActivity().stopService(intent);
                        getActivity().finish();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myQuittingDialogBox;
    }

    /**
     * Contract for a host that wants to receive a Uri from this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
