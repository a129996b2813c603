/*
 * Loads a podcast catalogue and shows it as an expandable list: groups are podcasts and children
 * are their episodes. On creation the fragment posts a list request. Its JSON array response is
 * parsed into PodcastModel groups that hold PodcastChildModel episodes, and the result is handed
 * to the inner adapter. The adapter binds each episode row from shared Preferences keys, from the
 * static isPlay flag and from a local database lookup. It also sends its own media request when
 * play is tapped and starts playback through static HomeActivity members once the media URL
 * arrives. The back key, the back button and the header text all return to the home fragment.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.sydavo.bluradio.podcast.PodcastChildModel;
import com.sydavo.bluradio.podcast.PodcastModel;
import com.sydavo.bluradio.utils.AlertManager;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.IApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastFragmentNew extends Fragment implements View.OnClickListener, IApiResponse {
    ExpandableListView recyclerview;
    ApiRequest apiRequest;
    /**
     * Replaced by a new adapter on every non-empty list response, so it refers to the adapter of
     * the latest parsed list.
     */
    public static ExpandableListAdapterSearchView mAdapterNew;
    Button btnBack;
    ArrayList<PodcastModel> mPodcastList;
    /**
     * Reassigned for each group that has episodes, so groups never share one child list.
     */
    ArrayList<PodcastChildModel> mPodcastChildList;
    /**
     * The adapter's play handler and media response read the media URL from this, so it must exist
     * before any row can be tapped.
     */
    Constants constants;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_podcast, container, false);
        init(view);
        // Built before the list request goes out, so it is set before the adapter can be created.
        constants=new Constants(getActivity().getApplicationContext());
        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
        apiRequest = new ApiRequest(getActivity(), this);
        // The reply comes back through this fragment's onResultReceived, where it is matched
        // against the same PODCAST_LIST tag.
        apiRequest.postRequest(Constants.PODCAST_LIST, Constants.PODCAST_LIST, 0);

        recyclerview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // This event fires before the header is about to expand
            public void onGroupExpand(int groupPosition) {

            }
        });

        // This is the listener for the header collapse
        recyclerview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            // This event fires before the collapse
            public void onGroupCollapse(int groupPosition) {

            }
        });
        // Returning false leaves child clicks unconsumed; each row's own buttons and root layout
        // handle taps.
        recyclerview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        // The root view must be focusable in touch mode and focused, or the key listener below
        // receives no back key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so one back press leaves once and not again on
                // ACTION_UP; returning true stops the activity's own back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Hides HomeActivity's static share view before returning to home.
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
     * Must run before the listeners in onCreateView are set, since it assigns recyclerview.
     */
    public void init(View view) {
        recyclerview = (ExpandableListView) view.findViewById(R.id.recyclerview);
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        Utils.setMontserratRegular(AppController.getContext(), headerText);
        headerText.setText(getActivity().getResources().getString(R.string.podcastblu));
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener in init, so every other id falls
        // through.
        switch (v.getId()) {
            case R.id.btnBack:
                Utils.ReplaceToHomeFragment(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * A failed list request is dropped: no adapter is attached and nothing is shown.
     */
    @Override
    public void onErrorResponse(VolleyError error, String tag_json) {

    }

    @Override
    public void onResultReceived(String response, String tag_json_obj) {
        // A null or empty body is ignored entirely.
        if (response != null && !response.equals("")) {
            try {
                if (tag_json_obj.equals(Constants.PODCAST_LIST)) {
                    try {
                        mPodcastList = new ArrayList<>();
                        JSONArray resultObjArray = new JSONArray(response.toString());
                        // An empty array attaches no adapter, so any list already shown stays as
                        // it was.
                        if (resultObjArray.length() > 0) {
                            for (int i = 0; i < resultObjArray.length(); i++) {
                                JSONObject responseJson = resultObjArray.getJSONObject(i);
                                PodcastModel mPodcastModel = new PodcastModel();
                                mPodcastModel.setImage(responseJson.getString("image"));
                                mPodcastModel.setmName(responseJson.getString("name"));
                                mPodcastModel.setTid(responseJson.getString("tid"));
                                // getJSONArray throws if a podcast has no "nodes" key; that lands
                                // in the JSONException handler below, and no adapter is built for
                                // this response.
                                JSONArray jsonListArray = responseJson.getJSONArray("nodes");
                                // A group with an empty nodes array gets no child list from this
                                // code.
                                if (jsonListArray.length() > 0) {
                                    mPodcastChildList = new ArrayList<>();
                                    for (int j = 0; j < jsonListArray.length(); j++) {
                                        JSONObject responsePodcastChildJson = jsonListArray.getJSONObject(j);
                                        PodcastChildModel mPodcastChildModel = new PodcastChildModel();
                                        mPodcastChildModel.setNid(responsePodcastChildJson.getString("nid"));
                                        mPodcastChildModel.setCreated(responsePodcastChildJson.getString("created"));
                                        mPodcastChildModel.setField_audio_mediastream__id(responsePodcastChildJson.getString("field_audio_mediastream__id"));
                                        mPodcastChildModel.setTitle(responsePodcastChildJson.getString("title"));
                                        // Each episode copies its parent's image, name and tid.
                                        // This lets the add handler save the parent without
                                        // finding the group. Example:
                                        // {"name":"A","tid":"7","nodes":[{"nid":"1",...}]} gives
                                        // one child with parentName "A" and parentTid "7".
                                        mPodcastChildModel.setImage(responseJson.getString("image"));
                                        // Every episode starts with the play drawable.
                                        mPodcastChildModel.setButton(R.drawable.btn_play_video);
                                        mPodcastChildModel.setParentImage(responseJson.getString("image"));
                                        mPodcastChildModel.setParentName(responseJson.getString("name"));
                                        mPodcastChildModel.setParentTid(responseJson.getString("tid"));
                                        mPodcastChildList.add(mPodcastChildModel);
                                    }
                                    mPodcastModel.setmPodcastChildModel(mPodcastChildList);
                                }
                                mPodcastList.add(mPodcastModel);
                            }
                            // The adapter is only built after the whole array parses, so a bad
                            // entry midway leaves the earlier list in place.
                            mAdapterNew = new ExpandableListAdapterSearchView(getActivity(), mPodcastList);
                            recyclerview.setAdapter(mAdapterNew);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any missing or mistyped key in any entry ends here with an alert.
                        AlertManager.showAlertDialog(getActivity(), "Error", getResources().getString(R.string.somethingwentwrong));
                    }
                }
            } catch (Exception e) {
                // Other exceptions are only logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on every resume, not only on first creation.
        AppController.getInstance().trackScreenView(getActivity().getResources().getString(R.string.PodcastFragmentNew));
    }


    /**
     * Binds podcasts as groups and episodes as rows. It also acts as the listener for media URL
     * requests, so playback starts from its onResultReceived. The row view fields below are
     * rebound by setChildData on each getChildView call, so they always refer to the row being
     * bound right then.
     */
    public class ExpandableListAdapterSearchView extends BaseExpandableListAdapter implements IApiResponse {
        private Context _context;
        TextView mIngredientTextView;
        ImageView btn_play, btn_add, btn_added, btn_pause;
        private ArrayList<PodcastModel> _listDataHeader; // header titles
        public ImageView img_arrowimg;
        NetworkImageView img;
        LinearLayout linearMasterRoot;
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        ApiRequest apiRequest;
        int clickposition = -1;
        /**
         * Shared by all rows. It is set from the last media response and reused by the pause
         * handler and by the resume branch of play.
         */
        String AudioUrl;
        /**
         * Milliseconds: the response's duration string in seconds times 1000.
         */
        int Duration;
        /**
         * One-shot guard, so the saved podcast group is auto-expanded only the first time it is
         * drawn by this adapter.
         */
        Boolean isOpen = true;

        public ExpandableListAdapterSearchView(
                Context context, ArrayList<PodcastModel> listDataHeader
        ) {
            this._context = context;
            this._listDataHeader = listDataHeader;

        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return this._listDataHeader
                    .get(groupPosition)
                    .getmPodcastChildModel().get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions within the group, matching hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Recycled row views are reused; only a missing one is inflated.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(
                        R.layout.ingredient_view, null);
            }
            // Points the row fields at this convertView before any visibility or listener is set
            // on them.
            setChildData(convertView);
            // Pause shows only while isPlay is true and the stored nid equals this episode's nid.
            // Example: stored "42" and a row nid of "42" shows pause, while every other row shows
            // play.
            if (Preferences.isPlay) {
                if (Preferences.getData(AppController.getContext(), Preferences.KEY_NID_NOT_NULL).equals(_listDataHeader
                        .get(groupPosition).getmPodcastChildModel().get(childPosition).getNid())) {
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
            // Queries the local database on each bind; a stored row with this media id switches
            // add to added.
            Boolean isAddedButtonVisible = CheckPodcastIsDownload(_listDataHeader
                    .get(groupPosition).getmPodcastChildModel().get(childPosition).getField_audio_mediastream__id());
            if (isAddedButtonVisible) {
                btn_add.setVisibility(View.GONE);
                btn_added.setVisibility(View.VISIBLE);
            } else {
                btn_add.setVisibility(View.VISIBLE);
                btn_added.setVisibility(View.GONE);
            }
            mIngredientTextView.setText(_listDataHeader
                    .get(groupPosition).getmPodcastChildModel().get(childPosition).getTitle());
            // Fetches the shared loader again if it was null when the adapter was built.
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            // An empty image string skips loading, so the view is not given a blank url; the reused
            // view is cleared instead.
            if (!_listDataHeader
                    .get(groupPosition)
                    .getmPodcastChildModel().get(childPosition).getImage().equals("")) {
                img.setImageUrl(_listDataHeader
                        .get(groupPosition)
                        .getmPodcastChildModel().get(childPosition).getImage(), imageLoader);
            }
            else {
                img.setImageUrl(null, imageLoader);
            }
            mIngredientTextView.setText(_listDataHeader
                    .get(groupPosition)
                    .getmPodcastChildModel().get(childPosition).getTitle());
            Utils.setMontserratRegular(AppController.getContext(), mIngredientTextView);
            // Tapping the row background hides HomeActivity's station list.
            linearMasterRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.hideStationList();
                }
            });

            // A new request object is created on every bind with the adapter as its listener, so
            // the media reply goes to the adapter and not to the fragment.
            apiRequest = new ApiRequest(getActivity(), this);
            btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before branching, so both paths leave the list in the
                    // playing state.
                    Preferences.isPlay = true;
                    // Stores the parent podcast's name; getGroupView compares it with group names
                    // to auto-expand that group.
                    Preferences.setData(getActivity(), _listDataHeader
                            .get(groupPosition).getmName(), Preferences.KEY_PARENT_PODCAST_ID);
                    // Tapping the episode whose nid is already stored resumes with the cached
                    // AudioUrl and no network call. The false flag is the same one the pause
                    // handler passes; a fresh media response passes true.
                    if (Preferences.getData(getActivity(), Preferences.KEY_NID_NOT_NULL).equals(_listDataHeader
                            .get(groupPosition).getmPodcastChildModel().get(childPosition).getNid())) {
                        HomeActivity.letsPlayAudio(AudioUrl, false);
                        Preferences.setData(getActivity(), _listDataHeader
                                .get(groupPosition).getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_PLAY_PAUSE_MANAGE);
                        HomeActivity.refreshProgramDetailAdapteronPause();

                    } else {
                        // A different episode first stores its title, which the play event later
                        // reports, and stores its nid under both keys. It then asks for the media
                        // by its mediastream id. Playback begins only when the adapter's
                        // onResultReceived handles the reply.
                        Preferences.setData(getActivity(), _listDataHeader
                                .get(groupPosition).getmPodcastChildModel().get(childPosition).getTitle(), Preferences.KEY_RADIO_NAME);
                        Preferences.setData(AppController.getContext(), _listDataHeader
                                .get(groupPosition).getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_PLAY_PAUSE_MANAGE);
                        Preferences.setData(AppController.getContext(), _listDataHeader
                                .get(groupPosition).getmPodcastChildModel().get(childPosition).getNid(), Preferences.KEY_NID_NOT_NULL);
                        // The request tag is the bare base URL, so the reply matches the tag check
                        // in onResultReceived even though the query string varies.
                        apiRequest.callApiRequest(constants.GETTING_MEDIA_URL() + "?id=" + _listDataHeader
                                .get(groupPosition).getmPodcastChildModel().get(childPosition).getField_audio_mediastream__id(), constants.GETTING_MEDIA_URL(), 0);
                    }

                }
            });
            btn_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // KEY_NID_NOT_NULL is left untouched. A later play tap on the same row
                    // therefore takes the resume branch with the cached AudioUrl.
                    Preferences.isPlay = false;
                    HomeActivity.letsPlayAudio(AudioUrl, false);
                    // Moves the play/pause key's value into the current key before clearing it.
                    // The order matters: clearing first would copy an empty string.
                    Preferences.setData(AppController.getContext(), Preferences.getData(AppController.getContext(), Preferences.KEY_PLAY_PAUSE_MANAGE), Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE);
                    Preferences.setData(AppController.getContext(), "", Preferences.KEY_PLAY_PAUSE_MANAGE);
                    // Redraws rows so the paused episode shows its play button again.
                    notifyDataSetChanged();
                }
            });
            // Saves the episode to the local podcast store. The parent row is inserted first, then
            // the child row, linked by the parent tid in parentidFK.
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PodcastParent mPodcastParent = new PodcastParent(AppController.getContext());
                    mPodcastParent.setName(_listDataHeader
                            .get(groupPosition).getmPodcastChildModel().get(childPosition).getParentName());
                    mPodcastParent.setImage(_listDataHeader
                            .get(groupPosition).getmPodcastChildModel().get(childPosition).getParentImage());
                    mPodcastParent.setTid(_listDataHeader
                            .get(groupPosition).getmPodcastChildModel().get(childPosition).getParentTid());
                    mPodcastParent.open();
                    mPodcastParent.insert(mPodcastParent);

                    PodcastChild mPodcastChild = new PodcastChild(AppController.getContext());
                    mPodcastChild.setParentidFK(_listDataHeader
                            .get(groupPosition).getmPodcastChildModel().get(childPosition).getParentTid());
                    mPodcastChild.setTitle(_listDataHeader
                            .get(groupPosition).getmPodcastChildModel().get(childPosition).getTitle());
                    // Path and duration start empty. Only the media id is stored, under the
                    // brightcove field that CheckPodcastIsDownload queries.
                    mPodcastChild.setPath("");
                    mPodcastChild.setDuration("");
                    mPodcastChild.setNid(_listDataHeader
                            .get(groupPosition).getmPodcastChildModel().get(childPosition).getNid());
                    mPodcastChild.setIsPlayButtonVisible(1);
                    mPodcastChild.setBrighcoveId(_listDataHeader
                            .get(groupPosition).getmPodcastChildModel().get(childPosition).getField_audio_mediastream__id());
                    mPodcastChild.open();
                    mPodcastChild.insert(mPodcastChild);
                    // The child store is closed before the parent store, the reverse of the order
                    // they were opened.
                    mPodcastChild.close();
                    mPodcastParent.close();
                    Toast.makeText(AppController.getContext(), getActivity().getResources().getString(R.string.added_to_mypodcast), Toast.LENGTH_SHORT).show();
                    // Redraws rows so this episode's add button flips to added from the new
                    // database row.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Reads the group's child list directly, so its size decides how many rows expand.
            return this._listDataHeader
                    .get(groupPosition)
                    .getmPodcastChildModel()
                    .size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(
                        R.layout.podcast_expandable_master, null);
            }

            TextView mRecipeTextView = (TextView) convertView.findViewById(R.id.recipe_textview);
            ImageView mArrowExpandImageView = (ImageView) convertView.findViewById(R.id.arrow_expand_imageview);

            mRecipeTextView.setText(_listDataHeader.get(groupPosition).getmName());
            // Expands the group whose name matches the stored parent podcast name, once per
            // adapter. Example: a stored "Morning" expands the group named "Morning" on its first
            // draw, and later draws leave it as the user set it.
            if (Preferences.getData(getActivity(), Preferences.KEY_PARENT_PODCAST_ID).equals(
                    _listDataHeader.get(groupPosition).getmName()) && isOpen) {
                isOpen = false;
                // The parent passed to a group view here is the ExpandableListView itself, which
                // the cast relies on.
                ExpandableListView mExpandableListView = (ExpandableListView) (parent);
                mExpandableListView.expandGroup(groupPosition);
            }

            // The arrow points the other way (180 degrees) while the group is open.
            mArrowExpandImageView.setRotation(isExpanded ? 180 : 0);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Positions are used as ids, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Returns true when at least one stored episode row has this media id. The store is closed
         * on both branches before returning.
         */
        public Boolean CheckPodcastIsDownload(String brightCoveId) {
            PodcastChild mPodcastChild = new PodcastChild(AppController.getContext());
            mPodcastChild.open();
            // Escape quotes so the id cannot break out of the SQL literal
            String safeId = brightCoveId == null ? null : brightCoveId.replace("'", "''");
            // Example: id ab'c becomes the clause brightcoveId='ab''c'.
            String WHERE = "brightcoveId" + "='" + safeId + "' ";
            if (mPodcastChild.getList(WHERE).size() == 0) {
                mPodcastChild.close();
                return false;
            } else {
                mPodcastChild.close();
                return true;
            }
        }

        /**
         * Looks up every view of the row on each call, with no holder, and overwrites the
         * adapter's shared row fields.
         */
        public void setChildData(View convertView) {
            mIngredientTextView = (TextView) convertView
                    .findViewById(R.id.ingredient_textview);
            btn_play = (ImageView) convertView.findViewById(R.id.btn_play);
            img = (NetworkImageView) convertView.findViewById(R.id.img);
            btn_add = (ImageView) convertView.findViewById(R.id.btn_add);
            btn_added = (ImageView) convertView.findViewById(R.id.btn_added);
            btn_pause = (ImageView) convertView.findViewById(R.id.btn_pause);
            linearMasterRoot = (LinearLayout) convertView.findViewById(R.id.linearMasterRoot);
        }

        @Override
        public void onResultReceived(String response, String tag_json_obj) {
            // A null or empty body is ignored, which leaves the nid and play/pause keys that the
            // play tap stored.
            if (response != null && !response.equals("")) {
                try {
                    // Only the media URL tag is handled.
                    if (tag_json_obj.equals(constants.GETTING_MEDIA_URL())) {
                        try {
                            JSONObject resultObj = new JSONObject(response.toString());
                            // A reply without "data" does nothing, and the stored keys stay as the
                            // play tap set them.
                            if (resultObj.has("data")) {
                                String data = resultObj.getString("data");
                                JSONObject objectData = new JSONObject(data);
                                // "meta" holds a JSON array encoded as a string; the URL comes
                                // from its second element. An array with fewer than two elements
                                // throws into the handler below.
                                AudioUrl = new JSONArray(objectData.getString("meta")).getJSONObject(1).getString("url");
                                // Example: a duration of "95" gives 95000. A non-numeric value
                                // throws NumberFormatException, which is caught below.
                                Duration = Integer.parseInt(objectData.getString("duration")) * 1000;
                                // Duration and URL are saved before playback starts, so
                                // HomeActivity can read them when letsPlayAudio runs.
                                Preferences.setIntData(AppController.getContext(), Duration, Preferences.KEY_DURATION);
                                Preferences.setData(AppController.getContext(), AudioUrl, Preferences.KEY_RADIO_URL);
                                HomeActivity.isPlayAudio = true;
                                HomeActivity.imgLive.setVisibility(View.INVISIBLE);
                                AppController.getInstance().trackEvent("Play", "Podcast", Preferences.getData(getActivity(), Preferences.KEY_RADIO_NAME));
                                HomeActivity.letsPlayAudio(AudioUrl, true);
                                // Redraws rows so the playing episode shows its pause button.
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A media response that cannot be parsed clears the play/pause and nid
                            // keys set before the request, so the next tap requests it again.
                            Preferences.setData(AppController.getContext(), "", Preferences.KEY_PLAY_PAUSE_MANAGE);
                            Preferences.setData(AppController.getContext(), "", Preferences.KEY_NID_NOT_NULL);
                            Toast.makeText(AppController.getContext(), AppController.getContext().getResources().getString(R.string.noaudiofound), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // Reached only if the tag check itself throws. This handler clears the
                    // play/pause key but not the nid, and takes its resources from getActivity()
                    // where the inner handler uses the application context.
                    e.printStackTrace();
                    Preferences.setData(AppController.getContext(), "", Preferences.KEY_PLAY_PAUSE_MANAGE);
                    Toast.makeText(AppController.getContext(), getActivity().getResources().getString(R.string.noaudiofound), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error, String tag_json) {
            // A network failure clears the nid set before the request, so the next tap requests
            // the media again instead of resuming what was loaded before.
            Preferences.setData(AppController.getContext(), "", Preferences.KEY_NID_NOT_NULL);
            // KEY_PLAY_PAUSE_MANAGE keeps the nid set by the play tap; only the nid key is
            // cleared.
            Toast.makeText(AppController.getContext(), AppController.getContext().getResources().getString(R.string.noaudiofound), Toast.LENGTH_SHORT).show();
        }
    }

}
