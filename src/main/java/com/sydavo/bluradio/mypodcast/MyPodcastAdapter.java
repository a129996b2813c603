/*
 * Binds podcast groups and their episode rows in an expandable list, and wires each episode row's
 * buttons to stored PodcastChild and PodcastParent rows, to playback values in Preferences and to
 * the player started through HomeActivity. On play, stored play flags are reset and the chosen
 * episode is marked 0. A stored file path is then played directly; otherwise a media URL request
 * is sent. onResultReceived picks one source from the JSON reply and either plays it or hands it
 * to DownloadVideo, which fetches the file in the background and records its path. AudioUrl,
 * Duration, AudioTitle and brghtCoveID are shared by all rows, so the latest click or response
 * overwrites them.
 */
package com.sydavo.bluradio.mypodcast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.database.PodcastChild;
import com.sydavo.bluradio.database.PodcastParent;
import com.sydavo.bluradio.utils.AlertManager;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.MyPodcastFragment;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.IApiResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each child row can stream, pause, download or delete an episode. This adapter is also the
 * callback for media URL requests; an add request's tag carries its episode's id, so its response
 * is downloaded under that id.
 */
public class MyPodcastAdapter extends ExpandableRecyclerAdapter<MyPodcastParentViewHolder, MyPodcastChildViewHolder> implements IApiResponse {


    private LayoutInflater mInflator;
    List<MyPodcastChildModel> mList;
    Context mCOntext;
    ApiRequest apiRequest;
    /**
     * Duration and AudioUrl are written by onResultReceived from the chosen source. The pause
     * button also passes AudioUrl when the episode has no stored row.
     */
    int Duration;
    String AudioUrl;
    /**
     * Set from the tag of each media URL response: true for an add request's. It decides whether
     * the response is downloaded or played.
     */
    Boolean isClickDownloaded = false;
    /**
     * brghtCoveID is set by the add button and from an add request's tag, and DownloadVideo stores
     * the file path under this id.
     */
    String brghtCoveID = "", AudioTitle = "";
    /**
     * Play clicks end with setDataNotified on this fragment, and a confirmed delete ends with
     * setData.
     */
    MyPodcastFragment mFragment;

    /**
     * The parent list goes to the library base class, which decides which parent and child rows
     * are bound through the methods below.
     */
    public MyPodcastAdapter(Context context, @NonNull List<? extends ParentListItem> parentItemList, List<MyPodcastChildModel> mList, MyPodcastFragment mFragment) {
        super(parentItemList);
        mInflator = LayoutInflater.from(context);
        this.mList = mList;
        mCOntext = context;
        this.mFragment = mFragment;
    }

    @Override
    public MyPodcastParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View recipeView = mInflator.inflate(R.layout.podcast_expandable_master, parentViewGroup, false);
        return new MyPodcastParentViewHolder(recipeView);
    }

    @Override
    public MyPodcastChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View ingredientView = mInflator.inflate(R.layout.mypodcast_expand, childViewGroup, false);
        return new MyPodcastChildViewHolder(ingredientView);
    }

    @Override
    public void onBindParentViewHolder(MyPodcastParentViewHolder recipeViewHolder, final int position, ParentListItem parentListItem) {
        // The cast holds only when every parent item passed to the constructor is a
        // MyPodcastModel; any other type throws ClassCastException here.
        MyPodcastModel mPodcastModel = (MyPodcastModel) parentListItem;
        recipeViewHolder.bind(mPodcastModel);

    }

    @Override
    public void onBindChildViewHolder(final MyPodcastChildViewHolder ingredientViewHolder, final int position, Object childListItem) {

        // A tap on the row background only hides the station list; it does not start playback.
        ingredientViewHolder.linearMasterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.hideStationList();
            }
        });
        final MyPodcastChildModel mPodcastChildModel = (MyPodcastChildModel) childListItem;
        ingredientViewHolder.bind(mPodcastChildModel);

        // This runs after bind, so it has the last word. A flag of 1 shows play, and any other
        // value shows pause. For example, a flag of 2 makes bind show play, but this branch then
        // switches it to pause.
        if(mPodcastChildModel.getIsPlayButtonVisible() ==1){
            ingredientViewHolder.btn_pause.setVisibility(View.GONE);
            ingredientViewHolder.btn_play.setVisibility(View.VISIBLE);
        }else{
            ingredientViewHolder.btn_play.setVisibility(View.GONE);
            ingredientViewHolder.btn_pause.setVisibility(View.VISIBLE);
        }

        // A new ApiRequest is built on every bind and stored in the shared field. Clicks on any
        // row therefore send through the one from the most recently bound row, always with this
        // adapter as the callback.
        apiRequest = new ApiRequest(mCOntext, this);
        ingredientViewHolder.btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Swaps the buttons on screen only; neither the model flag nor the database flag
                // is changed here.
                ingredientViewHolder.btn_play.setVisibility(View.VISIBLE);
                ingredientViewHolder.btn_pause.setVisibility(View.GONE);

                Preferences.setData(mCOntext, mPodcastChildModel.getTitle(), Preferences.KEY_RADIO_NAME);
                PodcastChild mPodcastChild = new PodcastChild(mCOntext);
                mPodcastChild.open();
                // sqlEscapeString wraps the id in single quotes and doubles any quote inside it,
                // so the id is compared as a string literal.
                String WHERE = "brightcoveId = " + DatabaseUtils.sqlEscapeString(mPodcastChildModel.getField_audio_brightcove_brightcove_id());
                ArrayList<PodcastChild> CheckAudioExist = mPodcastChild.getList(WHERE);
                mPodcastChild.close();
                // With no stored row, this passes the shared AudioUrl, which holds whatever source
                // the last media response chose. Otherwise it passes the row's stored path. Both
                // calls pass false as the second argument, while the play button passes true.
                if (CheckAudioExist.size() == 0) {
                    HomeActivity.letsPlayAudio(AudioUrl, false);
                } else {
                    String localpath = CheckAudioExist.get(0).getPath();
                    HomeActivity.letsPlayAudio(localpath, false);

                }


            }
        });
        ingredientViewHolder.btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title is kept for onResultReceived, which stores it under KEY_RADIO_NAME
                // when the reply is played.
                AudioTitle = mPodcastChildModel.getTitle();
                isClickDownloaded = false;
                HomeActivity.isPlayAudio = true;
                // Marks this episode as playing in memory, so the next bind of its row shows
                // pause.
                mPodcastChildModel.setIsPlayButtonVisible(0);
                PodcastChild mPodcastChild = new PodcastChild(mCOntext);
                mPodcastChild.open();
                String WHERE = "brightcoveId = " + DatabaseUtils.sqlEscapeString(mPodcastChildModel.getField_audio_brightcove_brightcove_id());
                ArrayList<PodcastChild> CheckAudioExist = mPodcastChild.getList(WHERE);

                // Stores flag 1 through updateDefaultButtn, and then the lines below store 0 for
                // this episode's id. The second write has to come after the first, or this episode
                // could end up marked 1 along with the rest.
                setDefaultPlayButton(mPodcastChild);

                mPodcastChild.setBrighcoveId(brghtCoveID);
                mPodcastChild.setIsPlayButtonVisible(0);
                // This id replaces the one set two lines up, so updateButtonVisibility is keyed on
                // the clicked episode.
                mPodcastChild.setBrighcoveId(mPodcastChildModel.getField_audio_brightcove_brightcove_id());
                mPodcastChild.open();
                mPodcastChild.updateButtonVisibility(mPodcastChild);
                mPodcastChild.close();

                // There are three cases. A missing row or a row with an empty path both request
                // the media URL with the plain tag, so the reply is played rather than downloaded.
                // A row with a path plays the local file and stores its duration, URL and title
                // first.
                if (CheckAudioExist.size() == 0) {
                    apiRequest.callApiRequest(Constants.GETTING_MEDIA_URL + mPodcastChildModel.getField_audio_brightcove_brightcove_id(), Constants.GETTING_MEDIA_URL, 0);


                } else {
                    String localpath = CheckAudioExist.get(0).getPath();
                    if (localpath.equals("")) {
                        apiRequest.callApiRequest(Constants.GETTING_MEDIA_URL + mPodcastChildModel.getField_audio_brightcove_brightcove_id(), Constants.GETTING_MEDIA_URL, 0);
                    } else {
                        // parseInt throws NumberFormatException when the stored duration is not a
                        // whole number, for example "" or "12.5", and nothing in this handler
                        // catches it.
                        Preferences.setIntData(mCOntext, (Integer.parseInt(CheckAudioExist.get(0).getDuration())), Preferences.KEY_DURATION);
                        Preferences.setData(mCOntext, localpath, Preferences.KEY_RADIO_URL);
                        Preferences.setData(mCOntext, AudioTitle, Preferences.KEY_RADIO_NAME);
                        HomeActivity.letsPlayAudio(localpath, true);

                    }

                }
                // Called after every play click, whichever of the three branches ran.
                mFragment.setDataNotified();

            }
        });
        ingredientViewHolder.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the field keeps it in step with this request, but the response takes its
                // id from the tag. Overlapping add clicks therefore each download under their own
                // id.
                brghtCoveID = mPodcastChildModel.getField_audio_brightcove_brightcove_id();

                // For an id of 123, the tag is GETTING_MEDIA_URL followed by "~123", which
                // onResultReceived splits back into the constant and "123".
                apiRequest.callApiRequest(Constants.GETTING_MEDIA_URL + mPodcastChildModel.getField_audio_brightcove_brightcove_id(), Constants.GETTING_MEDIA_URL + "~" + brghtCoveID, 0);
                // Added is shown right away, before the download ends or even if it fails. The
                // next bind sets the pair again from whether the stored row has a path.
                ingredientViewHolder.btn_add.setVisibility(View.GONE);
                ingredientViewHolder.btn_added.setVisibility(View.VISIBLE);

            }
        });

        ingredientViewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mCOntext);
                // Setting Dialog Title
                alert.setTitle(mCOntext.getResources().getString(R.string.Alert));
                // Setting Dialog Message
                alert.setMessage(mCOntext.getResources().getString(R.string.Areyousuretodeleterecord));
                alert.setPositiveButton(mCOntext.getResources().getString(R.string.Yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletes this episode's row, then deletes its parent row if no
                                // child row with the same parentidFK remains. For example,
                                // removing the last of two episodes in a group removes the group
                                // as well.
                                PodcastChild mPodcastChild = new PodcastChild(mCOntext);
                                mPodcastChild.open();
                                String WHERE = "brightcoveId = " + DatabaseUtils.sqlEscapeString(mPodcastChildModel.getField_audio_brightcove_brightcove_id()) + " ";
                                mPodcastChild.delete(WHERE);
                                String FILTER = "parentidFK = " + DatabaseUtils.sqlEscapeString(mPodcastChildModel.getParentTid()) + " ";
                               ArrayList<PodcastChild> mChildList =  mPodcastChild.getList(FILTER);
                               if (mChildList.size() == 0){
                                   PodcastParent mPodcastParent = new PodcastParent(mCOntext);
                                   mPodcastParent.open();
                                   String DELETE_PARENT = "tid = " + DatabaseUtils.sqlEscapeString(mPodcastChildModel.getParentTid()) + " ";
                                   mPodcastParent.delete(DELETE_PARENT);
                                   mPodcastParent.close();
                               }
                                // The child connection stays open until after the
                                // remaining-children query, which needs it.
                                mPodcastChild.close();
                                // Rebuilds the fragment's list after both deletes, so the removed
                                // rows disappear.
                                mFragment.setData();
                                dialog.dismiss();

                            }
                        });
                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });
    }


    @Override
    public void onResultReceived(String response, String tag_json_obj) {

        // An add request's tag is GETTING_MEDIA_URL~id, so its response is downloaded under that id.
        String[] tag = tag_json_obj.split("~", 2);
        // Because of split's limit of 2, a tag without "~" gives one element, so only a play
        // request yields false. An id that itself contains "~" stays whole in tag[1].
        isClickDownloaded = tag.length > 1;
        if (isClickDownloaded) brghtCoveID = tag[1];
        // A null response throws here, and the outer catch then shows the no-audio toast.
        boolean isEmpty = response.equals("");
        try {
            if (!isEmpty && response != null) {
                if (tag[0].equals(Constants.GETTING_MEDIA_URL)) {

                    try {
                        JSONObject resultObj = new JSONObject(response.toString());
                        // sources is read as a string and parsed again as an array. A missing
                        // sources key throws JSONException, which also ends in the no-audio toast.
                        JSONArray getAudioDataArray = new JSONArray(resultObj.getString("sources"));
                        for (int i = 0; i < getAudioDataArray.length(); i++) {
                            JSONObject responseJson = getAudioDataArray.getJSONObject(i);
                            // The first source with avg_bitrate above 63999 and a src containing
                            // "https" is used. For example, sources with bitrates of 48000 and
                            // then 128000 pick the second. If no source matches, nothing plays or
                            // downloads and no toast is shown.
                            if (responseJson.has("avg_bitrate") && responseJson.getLong("avg_bitrate") > 63999
                                    && responseJson.has("src") && responseJson.getString("src").contains("https")) {
                                AudioUrl = responseJson.getString("src");
                                if (isClickDownloaded) {
                                    // getInt throws when duration is absent, so a matching source
                                    // without a duration ends in the no-audio toast instead of a
                                    // download.
                                    Duration = responseJson.getInt("duration");
                                    // DownloadVideo copies AudioUrl, Duration and brghtCoveID from
                                    // the adapter fields when it is created.
                                    new DownloadVideo().execute();
                                    break;
                                } else {


                                    // Stores duration, URL and title under the same keys the play
                                    // button writes for a local file, then starts streaming.
                                    Duration = responseJson.getInt("duration");
                                    Preferences.setIntData(mCOntext, Duration, Preferences.KEY_DURATION);
                                    Preferences.setData(mCOntext, AudioUrl, Preferences.KEY_RADIO_URL);
                                    Preferences.setData(mCOntext,AudioTitle, Preferences.KEY_RADIO_NAME);
                                    HomeActivity.isPlayAudio = true;
                                    HomeActivity.imgLive.setVisibility(View.INVISIBLE);
                                    HomeActivity.letsPlayAudio(AudioUrl,true);

                                    break;

                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mCOntext, mCOntext.getResources().getString(R.string.noaudiofound), Toast.LENGTH_LONG).show();

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mCOntext, mCOntext.getResources().getString(R.string.noaudiofound), Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void onErrorResponse(VolleyError error, String tag_json) {
        // Every failed request, whether a play or an add, shows the same short toast. The row's
        // button that was switched to added stays that way until the next bind.
        Toast.makeText(mCOntext, mCOntext.getResources().getString(R.string.noaudiofound), Toast.LENGTH_SHORT).show();
    }


    class DownloadVideo extends AsyncTask<Void, Integer, String> {
        ProgressDialog mPdialog;
        /**
         * Later responses can overwrite the adapter's fields while this task runs. These final
         * copies keep this download's URL, id and duration together.
         */
        final String mUrl = AudioUrl, mId = brghtCoveID;
        final int mDuration = Duration;
        String mPath = "";

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(Void... arg0) {
            Log.d("DoINBackGround", "On doInBackground...");
            // The target file is chosen before the transfer, so mPath is set even when
            // downloadFile then throws.
            File mFile = Utils.getOutputMediaFile(1);
            Utils.printData("getOutputMediaFile", mFile.getPath());
            mPath = mFile.getPath();
            try {
                Utils.downloadFile(mUrl , mFile);
            } catch (Exception e) {
                e.printStackTrace();
                // "2" marks a failed transfer. onPostExecute acts only on "1", so a failure shows
                // nothing and leaves the stored path as it was.
                return "2";
            }
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("1")) {
                // Writes the path and duration to the row with this id through updatePath. The
                // duration is stored as text, which the play button later parses with parseInt.
                PodcastChild mPodcastChild = new PodcastChild(mCOntext);
                mPodcastChild.setPath(mPath);
                mPodcastChild.setDuration("" + mDuration);
                mPodcastChild.setBrighcoveId(mId);
                mPodcastChild.open();
                mPodcastChild.updatePath(mPodcastChild);
                mPodcastChild.close();
                AlertManager.showAlertDialog(mCOntext, "Éxito", "Descarga con éxito");

            }


        }


        @Override
        protected void onProgressUpdate(Integer... values) {
        }


    }

    /**
     * The caller need not open mPodcastChild first. This method opens it and leaves it open, and
     * the play handler reopens and closes it after its next update.
     */
    public void setDefaultPlayButton(PodcastChild mPodcastChild) {

        mPodcastChild.setIsPlayButtonVisible(1);
        mPodcastChild.open();
        mPodcastChild.updateDefaultButtn(mPodcastChild);
    }
}
