/*
 * Shows the saved podcasts as an expandable list whose groups are PodcastParent rows and whose
 * children are the PodcastChild rows linked to them by parentidFK equal to the parent's tid.
 * setData reads both tables, builds the MyPodcastModel list and installs a new adapter. The
 * adapter's row buttons play, pause, download and delete episodes, and they share playback state
 * with HomeActivity's static members and with Preferences keys such as KEY_NID_NOT_NULL and
 * KEY_RADIO_URL. Play and download taps ask ApiRequest for a media URL, and the response arrives
 * in the adapter's onResultReceived. There isClickDownloaded, set by the last tap, decides between
 * starting playback and starting a DownloadVideo task, which records the local file path in
 * PodcastChild.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.database.PodcastChild;
import com.sydavo.bluradio.database.PodcastParent;
import com.sydavo.bluradio.mypodcast.MyPodcastChildModel;
import com.sydavo.bluradio.mypodcast.MyPodcastModel;
import com.sydavo.bluradio.utils.AlertManager;
import com.sydavo.bluradio.utils.AndroidDatabaseManager;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.CheckConnection;
import com.sydavo.bluradio.volley.IApiResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the list and handles the btnBack and dbcall clicks. The fragment's own IApiResponse
 * callbacks belong to the ApiRequest built in onCreateView, while requests made from the rows go
 * through the adapter's separate ApiRequest.
 */
public class MyPodcastFragment extends Fragment implements OnClickListener, IApiResponse {
    ExpandableListView recyclerview;
    Button btnBack;
    ArrayList<MyPodcastModel> mMyPodcastList;
    ArrayList<MyPodcastChildModel> mMyPodcastChildList;
    /**
     * Static, so it holds the adapter most recently installed by setData for any instance of this
     * fragment. setDataNotified null-checks it because setData installs no adapter when the first
     * load finds no parent rows.
     */
    public static MyExpandableListAdapterSearchView mAdapter;
    /**
     * Request code matched in onActivityResult, where a result with this code sets
     * isWriteExternamPermission to true.
     */
    public static final int REQUEST_PERMISSION_GET_LOCATION = 9;
    ArrayList<PodcastChild> mListPodcastChild;
    ArrayList<PodcastParent> mListPodcastParent;
    ApiRequest apiRequest;
    Boolean isWriteExternamPermission = true;
    Button dbcall;

    Constants constants;

    public MyPodcastFragment() {

    }

    /**
     * Order matters here: init must bind recyclerview before setData calls setAdapter on it, and
     * constants must exist before any row tap builds a request URL from it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_podcast, container, false);
        init(view);
        constants = new Constants(getActivity().getApplicationContext());
        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
        setData();
        apiRequest = new ApiRequest(getActivity(), this);
        // The root view has to be focusable and focused to receive key events, otherwise the
        // back-key listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the back key is consumed, and returning true keeps the
                // activity's default back handling from also running. The matching ACTION_UP falls
                // through to false.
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

    /**
     * Looks up the header, list and buttons, makes the dbcall button visible and routes both
     * buttons to onClick. A tap on the header text also returns to the home fragment.
     */
    public void init(View view) {
        recyclerview = (ExpandableListView) view.findViewById(R.id.recyclerview);
        btnBack = (Button) view.findViewById(R.id.btnBack);

        dbcall = (Button) view.findViewById(R.id.dbcall);
        dbcall.setVisibility(View.VISIBLE);
        dbcall.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        Utils.setMontserratRegular(AppController.getContext(), headerText);
        headerText.setText(getActivity().getResources().getString(R.string.mispodcast));

        headerText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PERMISSION_GET_LOCATION:
                isWriteExternamPermission = true;
                break;
            default:
                break;
        }
    }

    /**
     * btnBack replaces this fragment with home, and dbcall starts the AndroidDatabaseManager
     * activity. Any other view id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                Utils.ReplaceToHomeFragment(getActivity());
                break;
            case R.id.dbcall:
                Intent in = new Intent(getActivity(), AndroidDatabaseManager.class);
                startActivity(in);
                break;

            default:
                break;
        }
    }


    /**
     * Redraws rows from the current models without rereading the database. The adapter calls it
     * after a play tap so that every row re-evaluates its play or pause icon against
     * KEY_NID_NOT_NULL. recyclerview must already be bound by init.
     */
    public void setDataNotified() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        recyclerview.invalidate();
    }

    /**
     * Rebuilds the whole model tree from the database. Each parent row becomes a group, and a
     * second query per parent fetches its children. If the parent query finds no rows, an empty
     * adapter replaces an existing one so that deleted groups disappear; if there is no adapter
     * yet, the list is left without one. Both helpers are opened before querying and closed at the
     * end.
     */
    public void setData() {
        PodcastParent mPodcastParent = new PodcastParent(getActivity());
        mPodcastParent.open();
        PodcastChild mPodcastChild = new PodcastChild(getActivity());
        mPodcastChild.open();
        // The parent query gets no filter text, while each group's children are fetched below with
        // their own parentidFK filter.
        mListPodcastParent = mPodcastParent.getList("");
        if (mListPodcastParent.size() > 0) {
            mMyPodcastList = new ArrayList<MyPodcastModel>();
            for (int i = 0; i < mListPodcastParent.size(); i++) {
                MyPodcastModel mPodcastModel = new MyPodcastModel();
                mPodcastModel.setImage(mListPodcastParent.get(i).getImage());
                mPodcastModel.setmName(mListPodcastParent.get(i).getName());
                mPodcastModel.setTid(mListPodcastParent.get(i).getTid());

                // sqlLiteral quotes the tid, so a parent with tid 12 produces the filter
                // parentidFK = '12'.
                String Where = "parentidFK = " + sqlLiteral(mListPodcastParent.get(i).getTid()) + " ";
                mListPodcastChild = mPodcastChild.getList(Where);

                // A parent with no child rows gets no setmPodcastChildModel call. Each parent that
                // does have children gets a fresh list, so groups never share child lists.
                if (mListPodcastChild.size() > 0) {
                    mMyPodcastChildList = new ArrayList<MyPodcastChildModel>();
                    for (int j = 0; j < mListPodcastChild.size(); j++) {
                        MyPodcastChildModel mPodcastChildModel = new MyPodcastChildModel();
                        mPodcastChildModel.setField_audio_brightcove_brightcove_id(mListPodcastChild.get(j).getBrighcoveId());
                        mPodcastChildModel.setTitle(mListPodcastChild.get(j).getTitle());
                        // Every episode row shows its parent's image, and the parent's image, name
                        // and tid are copied onto each child so that the delete handler can find
                        // the parent later.
                        mPodcastChildModel.setImage(mListPodcastParent.get(i).getImage());
                        mPodcastChildModel.setButton(R.drawable.btn_play_video);
                        mPodcastChildModel.setParentImage(mListPodcastParent.get(i).getImage());
                        mPodcastChildModel.setParentName(mListPodcastParent.get(i).getName());
                        mPodcastChildModel.setParentTid(mListPodcastParent.get(i).getTid());
                        mPodcastChildModel.setIsPlayButtonVisible(mListPodcastChild.get(j).getIsPlayButtonVisible());
                        mPodcastChildModel.setNid(mListPodcastChild.get(j).getNid());
                        mMyPodcastChildList.add(mPodcastChildModel);
                    }
                    mPodcastModel.setmPodcastChildModel(mMyPodcastChildList);
                }
                mMyPodcastList.add(mPodcastModel);
            }
            // The fragment is passed in so the adapter can call back into setData after a delete
            // and setDataNotified after a play tap.
            mAdapter = new MyExpandableListAdapterSearchView(getActivity(), mMyPodcastList, this);
            recyclerview.setAdapter(mAdapter);
        } else if (mAdapter != null) {
            mMyPodcastList = new ArrayList<MyPodcastModel>();
            mAdapter = new MyExpandableListAdapterSearchView(getActivity(), mMyPodcastList, this);
            recyclerview.setAdapter(mAdapter);
        }
        // The helpers are closed in the reverse order of opening.
        mPodcastChild.close();
        mPodcastParent.close();

    }


    /**
     * String.valueOf turns any value, null included, into text, and sqlEscapeString wraps that
     * text in single quotes and doubles any embedded quote. For example, O'Neil becomes 'O''Neil',
     * and null becomes 'null'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void onResultReceived(String response, String tag_json_obj) {
        if (!response.equals("") && response != null) {

        }
    }

    /**
     * Shows a generic error alert for a failed request made through the fragment's own ApiRequest.
     */
    public void onErrorResponse(VolleyError error, String tag_json) {
        AlertManager.showAlertDialog(getActivity(), "Error", getResources().getString(R.string.somethingwentwrong));
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Inner, non-static adapter that reads the enclosing fragment's getActivity() and constants.
     * The row view fields are re-pointed by setChildData on every bind, so they always refer to
     * the most recently bound row; each listener captures its own groupPosition and childPosition
     * instead. AudioUrl, Duration, brghtCoveID, AudioTitle and isClickDownloaded are shared by all
     * rows and hold whatever the last tap or response set.
     */
    public class MyExpandableListAdapterSearchView extends BaseExpandableListAdapter implements IApiResponse {
        private ArrayList<MyPodcastModel> _listDataHeader;
        private LayoutInflater mInflator;
        List<MyPodcastChildModel> mList;
        MyPodcastFragment mFragment;
        TextView mIngredientTextView;
        ImageView btn_play, btn_add, btn_added, btn_pause, btn_delete;
        NetworkImageView img;
        ProgressDialog mDialog;
        /**
         * Media length in milliseconds: the response's duration multiplied by 1000.
         */
        int Duration;
        /**
         * Either the URL from the last media response or a local file path set by a play or pause
         * tap. The pause handler and onResultReceived both read it.
         */
        String AudioUrl;
        ApiRequest apiRequest;
        LinearLayout linearMasterRoot;

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        /**
         * True after an add tap and false after a play tap on a different episode. It decides
         * whether a media response downloads or plays, and whether a failure clears
         * KEY_NID_NOT_NULL.
         */
        Boolean isClickDownloaded = false;
        /**
         * Set by the add tap and copied into DownloadVideo when that task is created.
         */
        String brghtCoveID = "";
        /**
         * Set by the play tap and stored as KEY_RADIO_NAME once playback starts.
         */
        String AudioTitle = "";

        public ImageView img_arrowimg;
        /**
         * Lets getGroupView auto-expand the last played group only once per adapter. Because
         * setData builds a new adapter each time, every reload can expand it again.
         */
        Boolean isOpen = true;

        /**
         * Keeps a reference to the caller's list, not a copy. The context argument is not stored;
         * inflation uses the fragment's activity.
         */
        public MyExpandableListAdapterSearchView(Context applicationContext, ArrayList<MyPodcastModel> listDataHeader, MyPodcastFragment mFragment) {
            this._listDataHeader = listDataHeader;
            this.mFragment = mFragment;
        }

        /**
         * Looks up the child model through its group's child list, by the two positions.
         */
        public Object getChild(int groupPosition, int childPosititon) {
            return this._listDataHeader.get(
                    groupPosition).getmPodcastChildModel().get(childPosititon);
        }

        /**
         * Ids are plain positions, which matches hasStableIds returning false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Reuses convertView when one is given and re-points the row fields to it. It then sets
         * the title, the add or added icon from a database check and the play or pause icon from
         * Preferences. Every bind replaces all four click listeners, so they always act on this
         * position.
         */
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.mypodcast_expand,
                        null);
            }

            // Must run first because the fields below are shared and still point at the previously
            // bound row until this call.
            setChildData(convertView);

            mIngredientTextView
                    .setText(_listDataHeader.get(groupPosition)
                            .getmPodcastChildModel().get(childPosition).getTitle());
            Utils.setMontserratRegular(AppController.getContext(), mIngredientTextView);

            // Runs a database query for every bind of a row.
            Boolean isAddedButtonVisible = CheckPodcastIsDownload(_listDataHeader.get(groupPosition)
                    .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id());

            if (isAddedButtonVisible) {
                btn_add.setVisibility(View.GONE);
                btn_added.setVisibility(View.VISIBLE);
            } else {
                btn_add.setVisibility(View.VISIBLE);
                btn_added.setVisibility(View.GONE);
            }
            // Only the row whose nid equals the stored KEY_NID_NOT_NULL shows pause, and only
            // while Preferences.isPlay is true. For example, with stored nid 55, the row with nid
            // 55 shows pause and all others show play.
            if (Preferences.isPlay) {
                if (Preferences.getData(AppController.getContext(), Preferences.KEY_NID_NOT_NULL).equals(_listDataHeader.get(groupPosition)
                        .getmPodcastChildModel().get(childPosition).getNid())) {
                    btn_play.setVisibility(View.GONE);
                    btn_pause.setVisibility(View.VISIBLE);
                } else {
                    btn_play.setVisibility(View.VISIBLE);
                    btn_pause.setVisibility(View.GONE);
                }
            } else {
                btn_play.setVisibility(View.VISIBLE);
                btn_pause.setVisibility(View.GONE);
            }

            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            // An empty image string skips loading for this row and clears the reused view.
            if (!_listDataHeader.get(groupPosition)
                    .getmPodcastChildModel().get(childPosition).getImage().equals(""))
                img.setImageUrl(_listDataHeader.get(groupPosition)
                        .getmPodcastChildModel().get(childPosition).getImage(), imageLoader);
            else
                img.setImageUrl(null, imageLoader);


            // A new request object is built per bind with the adapter as its callback, so
            // responses to row taps go to the adapter's onResultReceived and not to the
            // fragment's.
            apiRequest = new ApiRequest(getActivity(), this);
            // Marks playback as stopped and records this row's title and nid. It then hands either
            // the last AudioUrl or the row's downloaded file path to HomeActivity.letsPlayAudio
            // with false as the second argument, the same call the play tap uses to resume the
            // current episode.
            btn_pause.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Preferences.isPlay = false;
                    Preferences.setData(getActivity(), _listDataHeader.get(groupPosition)
                            .getmPodcastChildModel().get(childPosition).getTitle(), Preferences.KEY_RADIO_NAME);
                    Preferences.setData(AppController.getContext(), _listDataHeader.get(groupPosition)
                            .getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_NID_NOT_NULL);
                    // KEY_PLAY_PAUSE_MANAGE is copied into KEY_CURRENT_PLAY_PAUSE_MANAGE before it
                    // may be cleared on the next lines, so the previous value survives.
                    Preferences.setData(AppController.getContext(), Preferences.getData(AppController.getContext(), Preferences.KEY_PLAY_PAUSE_MANAGE), Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE);
                    if (HomeActivity.imgPauseHome.getVisibility() == View.GONE) {
                        Preferences.setData(AppController.getContext(), "", Preferences.KEY_PLAY_PAUSE_MANAGE);
                    }
                    PodcastChild mPodcastChild = new PodcastChild(getActivity());
                    mPodcastChild.open();
                    // Finds a downloaded copy: a child row with this brightcove id and a non-empty
                    // podcastpath.
                    String WHERE = "brightcoveId = " + sqlLiteral(_listDataHeader.get(groupPosition)
                            .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id()) + " AND  podcastpath !='' ";
                    ArrayList<PodcastChild> CheckAudioExist = mPodcastChild.getList(WHERE);
                    mPodcastChild.close();
                    // Without a downloaded row, the last fetched AudioUrl is used. With one, its
                    // local path replaces AudioUrl.
                    if (CheckAudioExist.size() == 0) {
                        HomeActivity.letsPlayAudio(AudioUrl, false);
                    } else {
                        String localpath = CheckAudioExist.get(0).getPath();
                        AudioUrl = localpath;
                        HomeActivity.letsPlayAudio(AudioUrl, false);
                    }
                }
            });
            // If this row's nid is already stored in KEY_NID_NOT_NULL, the tap resumes it: from
            // the stored KEY_RADIO_URL, by fetching the URL again when online, or with an offline
            // toast. Any other episode is played from its downloaded file when that file exists,
            // or otherwise through a media URL request.
            btn_play.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    HomeActivity.isPlayAudio = true;
                    AudioTitle = _listDataHeader.get(groupPosition)
                            .getmPodcastChildModel().get(childPosition).getTitle();

                    Preferences.isPlay = true;
                    // Stores the group's name, not an id; getGroupView compares this value with
                    // group names to decide which group to auto-expand.
                    Preferences.setData(getActivity(), _listDataHeader.get(groupPosition).getmName(), Preferences.KEY_PARENT_PODCAST_ID);
                    if (Preferences.getData(getActivity(), Preferences.KEY_NID_NOT_NULL).equals(_listDataHeader.get(groupPosition)
                            .getmPodcastChildModel().get(childPosition).getNid())) {
                        AudioUrl = Preferences.getData(getActivity(), Preferences.KEY_RADIO_URL);
                        if (AudioUrl != null && !AudioUrl.equals("")) {
                            HomeActivity.letsPlayAudio(AudioUrl, false);
                            Preferences.setData(getActivity(), _listDataHeader.get(groupPosition)
                                    .getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_PLAY_PAUSE_MANAGE);
                            HomeActivity.refreshProgramDetailAdapteronPause();
                        } else if (CheckConnection.isNetworkAvailable(AppController.getContext())) {
                            // The request URL is the media endpoint plus ?id= and the brightcove
                            // id, for example the endpoint followed by ?id=123. The tag is the
                            // bare endpoint, which onResultReceived matches before parsing.
                            apiRequest.callApiRequest(constants.GETTING_MEDIA_URL() + "?id=" + _listDataHeader.get(groupPosition)
                                    .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id(), constants.GETTING_MEDIA_URL(), 0);
                            // The nid is stored before the response arrives, so this row shows
                            // pause right away. If the play request fails, onResultReceived or
                            // onErrorResponse clears KEY_NID_NOT_NULL again.
                            Preferences.setData(AppController.getContext(), _listDataHeader.get(groupPosition)
                                    .getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_PLAY_PAUSE_MANAGE);
                            Preferences.setData(AppController.getContext(), _listDataHeader.get(groupPosition)
                                    .getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_NID_NOT_NULL);
                        } else {
                            if (AudioUrl != null && !AudioUrl.equals("")) {
                                HomeActivity.letsPauseAudio();
                            }
                            // Clearing the stored nid while offline means no row shows pause after
                            // the next redraw.
                            Preferences.setData(AppController.getContext(), "", Preferences.KEY_NID_NOT_NULL);
                            AlertManager.showToast(AppController.getContext(), AppController.getContext().getString(R.string.InternetNotAvailabel));
                        }
                    } else {
                        // Resetting the flag makes the coming media response start playback rather
                        // than a download.
                        isClickDownloaded = false;
                        _listDataHeader.get(groupPosition)
                                .getmPodcastChildModel().get(childPosition).setIsPlayButtonVisible(0);

                        PodcastChild mPodcastChild = new PodcastChild(getActivity());
                        mPodcastChild.open();
                        String WHERE = "brightcoveId = " + sqlLiteral(_listDataHeader.get(groupPosition)
                                .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id()) + " AND  podcastpath !='' ";
                        ArrayList<PodcastChild> CheckAudioExist = null;
                        // A failed query is only logged here.
                        try {
                            CheckAudioExist = mPodcastChild.getList(WHERE);
                        } catch (Exception e) {
                            Log.e("ERROR QUERY", e.getMessage());
                        }
                        // The helper doubles as the value object for the update. The second
                        // setBrighcoveId replaces the first, so updateButtonVisibility targets
                        // this row's brightcove id with isPlayButtonVisible 0.
                        mPodcastChild.setBrighcoveId(brghtCoveID);
                        mPodcastChild.setIsPlayButtonVisible(0);

                        mPodcastChild.setBrighcoveId(_listDataHeader.get(groupPosition)
                                .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id());
                        mPodcastChild.open();
                        mPodcastChild.updateButtonVisibility(mPodcastChild);
                        mPodcastChild.close();

                        // No downloaded row means the URL has to come from the server. Offline, it
                        // clears the stored nid, pauses any current audio and shows a toast.
                        if (CheckAudioExist.size() == 0) {
                            if (CheckConnection.isNetworkAvailable(AppController.getContext())) {
                                apiRequest.callApiRequest(constants.GETTING_MEDIA_URL() + "?id=" + _listDataHeader.get(groupPosition)
                                        .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id(), constants.GETTING_MEDIA_URL(), 0);
                                Preferences.setData(AppController.getContext(), _listDataHeader.get(groupPosition)
                                        .getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_PLAY_PAUSE_MANAGE);
                                Preferences.setData(AppController.getContext(), _listDataHeader.get(groupPosition)
                                        .getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_NID_NOT_NULL);
                            } else {
                                Preferences.setData(AppController.getContext(), "", Preferences.KEY_NID_NOT_NULL);
                                if (AudioUrl != null && !AudioUrl.equals("")) {
                                    HomeActivity.letsPauseAudio();
                                }
                                AlertManager.showToast(AppController.getContext(), AppController.getContext().getString(R.string.InternetNotAvailabel));
                            }
                        } else {
                            // A downloaded row exists, so its path is tried first. If the file is
                            // missing on disk, the code falls back to a media URL request.
                            Preferences.setData(AppController.getContext(), _listDataHeader.get(groupPosition)
                                    .getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_NID_NOT_NULL);
                            Preferences.setData(getActivity(), _listDataHeader.get(groupPosition).getmName(), Preferences.KEY_PARENT_PODCAST_ID);
                            String localpath = CheckAudioExist.get(0).getPath();
                            Utils.printData("KEY_PLAY_PAUSE_MANAGE:: localpath ::", localpath);
                            File file = new File(localpath);
                            if (file.exists()) {
                                if (localpath.equals("")) {
                                    apiRequest.callApiRequest(constants.GETTING_MEDIA_URL() + "?id=" + _listDataHeader.get(groupPosition)
                                            .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id(), constants.GETTING_MEDIA_URL(), 0);
                                } else {
                                    AudioUrl = localpath;
                                    // The stored duration string is parsed as an int.
                                    // DownloadVideo saves it in milliseconds, for example 180000
                                    // for a 180-second episode.
                                    Preferences.setIntData(getActivity(), Integer.parseInt(CheckAudioExist.get(0).getDuration()), Preferences.KEY_DURATION);
                                    Preferences.setData(getActivity(), localpath, Preferences.KEY_RADIO_URL);
                                    Preferences.setData(getActivity(), AudioTitle, Preferences.KEY_RADIO_NAME);
                                    HomeActivity.imgLive.setVisibility(View.INVISIBLE);
                                    HomeActivity.letsPlayAudio(AudioUrl, true);
                                    notifyDataSetChanged();
                                }
                            } else {
                                apiRequest.callApiRequest(constants.GETTING_MEDIA_URL() + "?id=" + _listDataHeader.get(groupPosition)
                                        .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id(), constants.GETTING_MEDIA_URL(), 0);
                            }
                        }
                        // Redraws every row so that the row that was playing drops its pause icon.
                        mFragment.setDataNotified();
                    }
                }
            });


            // Shows a progress dialog, records the brightcove id and requests the media URL in the
            // background. onResultReceived then starts DownloadVideo, and that task's
            // onPostExecute or onErrorResponse dismisses the dialog.
            btn_add.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    isClickDownloaded = true;
                    mDialog = new ProgressDialog(getActivity());
                    mDialog.setMessage(getActivity().getResources().getString(R.string.Downloading));
                    mDialog.show();
                    brghtCoveID = _listDataHeader.get(groupPosition)
                            .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id();
                    apiRequest.callApiRequestForBackground(constants.GETTING_MEDIA_URL() + "?id=" + _listDataHeader.get(groupPosition)
                            .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id(), constants.GETTING_MEDIA_URL(), 0);
                }
            });

            // After confirmation, deletes the child rows with this brightcove id. If the parent
            // has no children left, it deletes the parent too, then rebuilds the list with
            // setData.
            btn_delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getActivity().getResources().getString(R.string.Alert));
                    alert.setMessage(getActivity().getResources().getString(R.string.Areyousuretodeleterecord));
                    alert.setPositiveButton(getActivity().getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            PodcastChild mPodcastChild = new PodcastChild(getActivity());
                            mPodcastChild.open();
                            String WHERE = "brightcoveId = " + sqlLiteral(_listDataHeader.get(groupPosition)
                                    .getmPodcastChildModel().get(childPosition).getField_audio_brightcove_brightcove_id()) + " ";
                            mPodcastChild.delete(WHERE);
                            // For example, a parent with tid 12 whose last child was just deleted
                            // returns no rows for parentidFK = '12', so the row with tid '12' is
                            // deleted and its group disappears.
                            String FILTER = "parentidFK = " + sqlLiteral(_listDataHeader.get(groupPosition)
                                    .getmPodcastChildModel().get(childPosition).getParentTid()) + " ";
                            ArrayList<PodcastChild> mChildList = mPodcastChild.getList(FILTER);
                            if (mChildList.size() == 0) {
                                PodcastParent mPodcastParent = new PodcastParent(getActivity());
                                mPodcastParent.open();
                                String DELETE_PARENT = "tid = " + sqlLiteral(_listDataHeader.get(groupPosition)
                                        .getmPodcastChildModel().get(childPosition).getParentTid()) + " ";
                                mPodcastParent.delete(DELETE_PARENT);
                                mPodcastParent.close();
                            }
                            mPodcastChild.close();
                            // setData installs a new adapter, and that adapter starts again with
                            // isOpen set to true.
                            mFragment.setData();
                            dialog.dismiss();
                        }
                    });

                    // The negative button only closes the dialog, and nothing is deleted.
                    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    alert.show();
                }
            });
            return convertView;
        }

        /**
         * Counts the children of a group through its model's child list.
         */
        public int getChildrenCount(int groupPosition) {
            return this._listDataHeader.get(groupPosition)
                    .getmPodcastChildModel().size();
        }

        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses convertView, sets the group name, expands the last played group once and turns
         * the arrow 180 degrees while its group is expanded.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(
                        R.layout.podcast_expandable_master, null);
            }

            TextView mRecipeTextView = (TextView) convertView
                    .findViewById(R.id.recipe_textview);
            mRecipeTextView.setText(_listDataHeader.get(groupPosition).getmName());

            // Expand the last played podcast's group once
            if (Preferences.getData(getActivity(), Preferences.KEY_PARENT_PODCAST_ID).equals(_listDataHeader.get(groupPosition).getmName()) && isOpen) {
                isOpen = false;
                ExpandableListView mExpandableListView = (ExpandableListView) parent;
                mExpandableListView.expandGroup(groupPosition);
            }

            ImageView mArrowExpandImageView = (ImageView) convertView
                    .findViewById(R.id.arrow_expand_imageview);
            mArrowExpandImageView.setRotation(isExpanded ? 180 : 0);

            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Finds this row's views and stores them in the shared fields that getChildView and its
         * listeners use.
         */
        public void setChildData(View convertView) {
            mIngredientTextView = (TextView) convertView
                    .findViewById(R.id.ingredient_textview);
            btn_play = (ImageView) convertView.findViewById(R.id.btn_play);
            img = (NetworkImageView) convertView.findViewById(R.id.img);


            btn_add = (ImageView) convertView.findViewById(R.id.btn_add);
            btn_added = (ImageView) convertView.findViewById(R.id.btn_added);
            btn_pause = (ImageView) convertView.findViewById(R.id.btn_pause);
            btn_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
            linearMasterRoot = (LinearLayout) convertView.findViewById(R.id.linearMasterRoot);
        }

        /**
         * Returns false when no row has this brightcove id. Otherwise the first matching row
         * decides: an empty path gives false, so the add icon shows, and a non-empty path gives
         * true, so the added icon shows. The helper is closed before returning.
         */
        public Boolean CheckPodcastIsDownload(String brightCoveId) {
            PodcastChild mPodcastChild = new PodcastChild(AppController.getContext());
            mPodcastChild.open();
            String WHERE = "brightcoveId=" + sqlLiteral(brightCoveId) + "  ";
            ArrayList<PodcastChild> mList = mPodcastChild.getList(WHERE);
            if (mList.size() == 0) {
                mPodcastChild.close();
                return false;
            } else {
                for (int i = 0; i < mList.size(); i++) {
                    mPodcastChild.close();
                    if (mList.get(i).getPath().equals("")) {
                        return false;
                    } else {
                        return true;
                    }
                }
                mPodcastChild.close();
            }
            return true;
        }

        /**
         * Parses the media response: data holds an object, its meta holds an array, and the second
         * element's url becomes AudioUrl. Duration is in seconds and is multiplied to
         * milliseconds, so 180 becomes 180000. Calling getString and then re-parsing accepts data
         * and meta whether they arrive as nested JSON or as JSON-encoded strings. A response
         * without data triggers nothing further.
         */
        public void onResultReceived(String response, String tag_json_obj) {
            boolean isEmpty = response.equals("");
            try {
                if (!isEmpty && response != null) {
                    if (tag_json_obj.equals(constants.GETTING_MEDIA_URL())) {
                        try {
                            JSONObject resultObj = new JSONObject(response.toString());
                            if (resultObj.has("data")) {
                                String data = resultObj.getString("data");
                                JSONObject objectData = new JSONObject(data);
                                AudioUrl = new JSONArray(objectData.getString("meta")).getJSONObject(1).getString("url");

                                // After an add tap, the URL and duration are handed to a download
                                // task. After a play tap, they are saved to Preferences and
                                // playback starts at once.
                                if (isClickDownloaded) {
                                    Duration = Integer.parseInt(objectData.getString("duration")) * 1000;
                                    new DownloadVideo().execute();
                                } else {
                                    Duration = Integer.parseInt(objectData.getString("duration")) * 1000;
                                    Preferences.setIntData(getActivity(), Duration, Preferences.KEY_DURATION);
                                    Preferences.setData(getActivity(), AudioUrl, Preferences.KEY_RADIO_URL);
                                    Preferences.setData(getActivity(), AudioTitle, Preferences.KEY_RADIO_NAME);
                                    HomeActivity.isPlayAudio = true;
                                    HomeActivity.imgLive.setVisibility(View.INVISIBLE);
                                    HomeActivity.letsPlayAudio(AudioUrl, true);
                                    notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed play request clears the nid set before it, so the next
                            // play tap requests the media again.
                            if (!isClickDownloaded)
                                Preferences.setData(AppController.getContext(), "", Preferences.KEY_NID_NOT_NULL);
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noaudiofound), Toast.LENGTH_LONG).show();

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noaudiofound), Toast.LENGTH_LONG).show();

            }
        }

        /**
         * Dismisses any download dialog and shows a toast. For a play request, it also clears the
         * stored nid so that no row stays in the pause state.
         */
        public void onErrorResponse(VolleyError error, String tag_json) {

            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (!isClickDownloaded)
                Preferences.setData(AppController.getContext(), "", Preferences.KEY_NID_NOT_NULL);
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noaudiofound), Toast.LENGTH_SHORT).show();
        }

        /**
         * Runs the download off the main thread. doInBackground writes the file and reports 1 for
         * success or 2 for failure, and onPostExecute runs on the main thread. On failure only the
         * dialog is dismissed.
         */
        class DownloadVideo extends AsyncTask<Void, Integer, String> {
            // Copied when the task is created, so a later download cannot overwrite them.
            final String mUrl = AudioUrl, mId = brghtCoveID;
            final int mDuration = Duration;
            /**
             * Assigned in doInBackground and read in onPostExecute, which AsyncTask runs after the
             * background step finishes.
             */
            String mPath = "";

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... arg0) {
                String result = "";
                File mFile = Utils.getOutputMediaFile(1);
                mPath = mFile.getPath();
                try {
                    Utils.downloadFile(mUrl, mFile);
                    result = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "2";
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (mDialog != null)
                    mDialog.dismiss();
                if (result.equals("1")) {

                    // Path, duration in milliseconds and brghtCoveID are passed to updatePath. The
                    // brightcove id comes from the add tap that started this task.
                    PodcastChild mPodcastChild = new PodcastChild(AppController.getContext());
                    mPodcastChild.setPath(mPath);
                    mPodcastChild.setDuration(mDuration + "");
                    mPodcastChild.setBrighcoveId(mId);
                    mPodcastChild.open();
                    // Stores the path, duration and brightcove id on the matching child row, so
                    // that CheckPodcastIsDownload finds a non-empty path afterwards.
                    mPodcastChild.updatePath(mPodcastChild);
                    mPodcastChild.close();

                    Toast.makeText(AppController.getContext(), AppController.getContext().getResources().getString(R.string.downloadcompleted), Toast.LENGTH_SHORT).show();
                    // Redrawing makes the downloaded row switch from the add icon to the added
                    // icon.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each resume reports this screen by name to the AppController tracker.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().trackScreenView(getActivity().getResources().getString(R.string.MyPodcastFragment));
    }
}
