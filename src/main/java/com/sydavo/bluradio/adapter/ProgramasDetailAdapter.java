/*
 * Shows a list of program episodes as cards with a title, a thumbnail and play/pause icons.
 * Tapping a card opens a detail fragment. Tapping play either resumes the episode last resolved or
 * starts a two-step lookup: the holder requests the episode detail, takes the first mediastream
 * id, then requests the media data and hands the stream URL to HomeActivity. Play state is shared
 * through the static Preferences.isPlay flag and stored preference keys (KEY_NID_NOT_NULL,
 * KEY_POSITION, KEY_PLAY_PAUSE_MANAGE), and onBindViewHolder reads them to choose each row's icon,
 * so handlers change state and then call notifyDataSetChanged. Request tags carry the row position
 * and nid so the response handler knows which row it serves.
 */
package com.sydavo.bluradio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.models.HomeStoryModel;
import com.sydavo.bluradio.radioPlayer.AudioPlayCompactService;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.DetailVIewFragment;
import com.sydavo.bluradio.views.home.tabviews.ProgramasDetailFragment;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.IApiResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The holder is an inner, non-static class, so it reads and writes this adapter's context,
 * constants, AudioUrl and Duration directly.
 */
public class ProgramasDetailAdapter extends RecyclerView.Adapter<ProgramasDetailAdapter.DataObjectHolder> {
    private String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * This list is static, so every new adapter replaces the list that all instances read. The
     * response handlers index into the list that was shown when play was tapped.
     */
    public static List<HomeStoryModel> list = new ArrayList<>();
    /**
     * The screen-level title passed in by the fragment, sent as "title" to the detail view for
     * every row rather than the row's own title.
     */
    String AudioTitle;
    /**
     * Set only by a successful media response; until then it holds "", and the resume and pause
     * handlers pass whatever value it has to HomeActivity.
     */
    String AudioUrl="";
    int Duration=0;
    /**
     * Index of the last row whose stream URL was resolved; it stays -1 until the first success and
     * is shared by all adapter instances.
     */
    public static int mypostion = -1;
    /**
     * Created in webCall, so it is only non-null after a play tap has started a lookup on this
     * adapter.
     */
    Constants constants;
    Context context;
    ProgramasDetailFragment mFragment;

    /**
     * Assigning the static list here means getItemCount and every handler use the list of the most
     * recently built adapter.
     */
    public ProgramasDetailAdapter(List<HomeStoryModel> getlist,Context context,ProgramasDetailFragment mFragment,
                                  String AudioTitle) {
        list = getlist;
        this.context = context;
        this.mFragment = mFragment;
        this.AudioTitle = AudioTitle;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_programas_detail, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }
    @Override
    public void onBindViewHolder(final DataObjectHolder holder,  final int position) {
        // Icon choice: while playing, the row whose nid matches KEY_NID_NOT_NULL shows pause.
        // Otherwise, the row whose index equals KEY_POSITION shows pause, then isPlay is set true
        // and KEY_POSITION is overwritten with 999999 so that match happens once. Example: play on
        // row 3 stores 3 and redraws; binding row 3 shows pause and flips isPlay true.
        if(Preferences.isPlay){
            if (Preferences.getData(context, Preferences.KEY_NID_NOT_NULL)
                    .equals(list.get(position).getNid())){
                holder.imgPlay.setVisibility(View.GONE);
                holder.imgPause.setVisibility(View.VISIBLE);
            }else{
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.imgPause.setVisibility(View.GONE);
            }
        }else {
            if (Preferences.getIntData(AppController.getContext(), Preferences.KEY_POSITION) == position) {
                holder.imgPlay.setVisibility(View.GONE);
                holder.imgPause.setVisibility(View.VISIBLE);

                Preferences.isPlay = true;
                Preferences.setIntData(context, 999999, Preferences.KEY_POSITION);
            }else{
                holder.imgPlay.setVisibility(View.VISIBLE);
                holder.imgPause.setVisibility(View.GONE);
            }
        }
        holder.txtTitle.setText(list.get(position).getNode_title());
        Utils.setMontserratRegular(AppController.getContext(),holder.txtTitle);

        // Holders are recycled, so a pending load for the previous row is cancelled and the old
        // image cleared before this row's thumbnail loads.
        Picasso.with(context).cancelRequest(holder.videoThumb);
        holder.videoThumb.setImageDrawable(null);
        try {
            // The image field is a JSON string holding "src". If parsing fails or src is empty,
            // the thumbnail is left empty.
            JSONObject mJsonObj = new JSONObject(list.get(position).getImagen());
            if(!mJsonObj.getString("src").equals("")){
                Picasso.with(context)
                        .load(mJsonObj.getString("src"))
                        .into(holder.videoThumb);
            }
        } catch (Exception e) {

        }
        // The listener captures position when bound and reads the static list at click time. It
        // opens a DetailVIewFragment in R.id.container on the back stack; with no fragment or
        // fragment manager the tap does nothing.
        holder.linearMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.hideStationList();
                Fragment fragment = new DetailVIewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Nid",list.get(position).getNid());
                bundle.putString("title", AudioTitle);
                bundle.putString("img",list.get(position).getImagen());
                bundle.putString("type",list.get(position).getType());
                bundle.putString("isImageUrl","0");
                bundle.putInt("clickposition", position);
                fragment.setArguments(bundle);

                if (mFragment != null) {
                    FragmentManager fragmentManager = mFragment.getFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, fragment)
                                .addToBackStack("BackToPreviousFragment")
                                .commitAllowingStateLoss();
                    }
                }


            }
        });

        // Play tap. If this row's nid is the one last resolved, playback resumes with the current
        // AudioUrl and no request. Otherwise, the row is marked as loading (isPlay false,
        // KEY_POSITION set to this index), redrawn so it shows pause, and the detail lookup
        // starts.
        holder.imgPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeActivity.hideStationList();

                // The parent podcast id is cleared on every play tap, before either branch runs.
                Preferences.setData(AppController.getContext(),"", Preferences.KEY_PARENT_PODCAST_ID);
                if(Preferences.getData(context, Preferences.KEY_NID_NOT_NULL).equals(list.get(position).getNid())){
                    Preferences.setData(context,list.get(position).getNode_title(),
                            Preferences.KEY_RADIO_NAME);
                    Preferences.isPlay = true;
                    HomeActivity.letsPlayAudio(AudioUrl, false);
                    Preferences.setData(context, list.get(position).getNid(),
                            Preferences.KEY_PLAY_PAUSE_MANAGE);
                }else{
                    AudioPlayCompactService.isMediaCompleted = false;
                    Preferences.isPlay = false;
                    Preferences.setIntData(context, position, Preferences.KEY_POSITION);
                    notifyDataSetChanged();
                    holder.webCall(list.get(position).getNid(),position);
                }
            }
        });

        // Pause tap. It clears the loading position with the 999999 sentinel, moves
        // KEY_PLAY_PAUSE_MANAGE into KEY_CURRENT_PLAY_PAUSE_MANAGE, and then empties it. The same
        // HomeActivity method used to resume is called with false; what that does is up to
        // HomeActivity.
        holder.imgPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Preferences.isPlay = false;
                Preferences.setIntData(context, 999999, Preferences.KEY_POSITION);
                Preferences.setData(context, list.get(position).getNode_title(),
                        Preferences.KEY_RADIO_NAME);
                Preferences.setData(AppController.getContext(),
                        Preferences.getData(AppController.getContext(),
                                Preferences.KEY_PLAY_PAUSE_MANAGE),
                        Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE);
                Preferences.setData(AppController.getContext(), "",
                        Preferences.KEY_PLAY_PAUSE_MANAGE);
                Preferences.setData(context, AudioUrl,
                        Preferences.KEY_RADIO_URL);
                HomeActivity.isPlayAudio = true;
                HomeActivity.letsPlayAudio(AudioUrl, false);

                notifyDataSetChanged();
            }
        });



    }


    /**
     * The count follows the static list, so it reflects whichever adapter was constructed last.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each holder acts as both the view cache and the callback for its own ApiRequest, so
     * responses come back to the holder that issued the request.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements IApiResponse {
        TextView txtTitle;
        ImageView imgPlay,imgPause;
        LinearLayout linearMaster;
        protected ImageView videoThumb;

        /**
         * This initializer runs when the holder is constructed and uses the outer adapter's
         * context.
         */
        ApiRequest apiRequest = new ApiRequest(context, this);
        String json_tag;
        String getClickNid,getClickPosition;
        List<HomeStoryModel> clickList;
        ProgressBar loading_programas;


        public DataObjectHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.title);
            videoThumb = (ImageView) itemView.findViewById(R.id.videoThumb);
            imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
            imgPause = (ImageView) itemView.findViewById(R.id.imgPause);
            loading_programas = (ProgressBar) itemView.findViewById(R.id.loading_programas);
            linearMaster = (LinearLayout) itemView.findViewById(R.id.linearMaster);
        }

        /**
         * The detail URL is built by concatenation. The tag packs the detail constant, position
         * and nid joined by "~"; for example, nid "123" at position 4 gives GETTING_DETAIL +
         * "~4~123". clickList keeps a reference to the list that was current at tap time.
         */
        public void webCall(String Nid,int position){
            constants = new Constants(context);
            clickList = list;
            apiRequest.callApiRequest(Constants.GETTING_DETAIL + Nid + Constants.GETTING_DETAIL2,
                    Constants.GETTING_DETAIL + "~"+position+"~"+Nid, 0);
        }

        @Override
        public void onResultReceived(String response, String tag_json_obj) {
            if(response != null && !response.equals("")) {
                try {
                    // A detail tag splits into three parts. The media request is tagged with the
                    // bare media constant, which gives one part, so getClickPosition and
                    // getClickNid keep the values stored from the detail response on this same
                    // holder.
                    String[] GETTING_DETAIL = tag_json_obj.split("~");
                    if(GETTING_DETAIL.length > 1) {
                        json_tag = GETTING_DETAIL[0];
                        getClickPosition = GETTING_DETAIL[1];
                        getClickNid = GETTING_DETAIL[2];
                    } else {
                        json_tag = GETTING_DETAIL[0];
                    }
                    if (json_tag.equals(Constants.GETTING_DETAIL)) {

                        try {
                            JSONObject resultObj = new JSONObject(response.toString());
                            // Any non-audio type skips the media lookup, pauses playback, redraws
                            // and shows the no-audio toast.
                            String Type = resultObj.getString("type");
                            if (Type.equalsIgnoreCase("audio")) {
                                String getMediaStreamData = resultObj.getString("field_audio_mediastream");
                                JSONObject getBrightCoveObj = new JSONObject(getMediaStreamData);
                                if (getBrightCoveObj.has("und")) {
                                    JSONArray fetchBrightCoveId = new JSONArray(getBrightCoveObj.getString("und"));
                                    // If the "und" array is empty, or the type is audio but "und"
                                    // is missing, no further request is made and the no-audio
                                    // handling below runs.
                                    if (fetchBrightCoveId.length() > 0) {
                                        // Only the first "und" entry is used. Its "_id" is sent to
                                        // the media endpoint, and the response is tagged with the
                                        // media constant so the second branch below handles it.
                                        JSONObject brightCoveJson = fetchBrightCoveId.getJSONObject(0);
                                        String mediastream_id = brightCoveJson.getString("_id");
                                        apiRequest.callApiRequest(constants.GETTING_MEDIA_URL() + "?id=" + mediastream_id,
                                                constants.GETTING_MEDIA_URL(), 0);
                                    } else {
                                        // Throwing here sends control to the catch below, so a
                                        // missing stream id is handled in the same way as a parse
                                        // error.
                                        throw new JSONException("und");
                                    }
                                } else {
                                    throw new JSONException("und");
                                }
                            }else{
                                Preferences.isPlay = false;
                                HomeActivity.letsPauseAudio();

                                notifyDataSetChanged();
                                Toast.makeText(context, context.getResources().getString(R.string.noaudiofound),
                                        Toast.LENGTH_LONG).show();

                            }
                        }catch (Exception e) {
                            // Any failure while reading the detail response pauses audio, redraws
                            // the rows and shows the no-audio toast.
                            Preferences.isPlay = false;
                            HomeActivity.letsPauseAudio();

                            e.printStackTrace();
                            notifyDataSetChanged();
                            Toast.makeText(context, context.getResources().getString(R.string.noaudiofound),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    // This is a separate if, not an else, and is checked after the detail branch.
                    // Only a tag equal to the media constant reaches it.
                    if (json_tag.equals(constants.GETTING_MEDIA_URL())) {
                        try{
                            JSONObject resultObj = new JSONObject(response.toString());
                            // If the response has no "data", nothing happens: no toast, no redraw,
                            // and the state set on the play tap stays as it is.
                            if (resultObj.has("data")) {
                                String data = resultObj.getString("data");
                                JSONObject objectData = new JSONObject(data);
                                JSONArray getAudioDataArray =
                                        new JSONArray(objectData.getString("meta"));
                                // The stream URL is taken from the second "meta" entry (index 1).
                                // With fewer than two entries this throws and the catch shows the
                                // toast.
                                JSONObject mediastreamAudioJson = getAudioDataArray.getJSONObject(1);
                                AudioUrl = mediastreamAudioJson.getString("url");
                                // The duration is read in seconds and stored in milliseconds;
                                // "245" becomes 245000.
                                Duration = (Integer.parseInt(objectData.getString("duration")))*1000;

                                // Every row's image is reset to the play drawable and only the
                                // clicked row is set to pause, indexing the list that was captured
                                // at tap time.
                                for(int k=0;k<clickList.size();k++){
                                    clickList.get(k).setiSplayImaeShow(R.drawable.btn_play_video);
                                }
                                clickList.get(Integer.parseInt(getClickPosition)).setiSplayImaeShow(R.drawable.btn_pause);
                                mypostion = Integer.parseInt(getClickPosition);
                                Preferences.setData(context,clickList.get(mypostion).getNode_title(),
                                        Preferences.KEY_RADIO_NAME);

                                //setting global duration
                                if(Integer.MAX_VALUE < Duration){
                                    Preferences.setIntData(context, Integer.MAX_VALUE,
                                            Preferences.KEY_DURATION);
                                }else {
                                    Preferences.setIntData(context, Duration,
                                            Preferences.KEY_DURATION);
                                }
                                //analytics call
                                AppController.getInstance().trackEvent("Play","Audio",Preferences.getData(context,Preferences.KEY_RADIO_NAME));

                                Preferences.isPlay = true;
                                Preferences.setData(context, AudioUrl,
                                        Preferences.KEY_RADIO_URL);
                                // The live indicator is hidden while on-demand audio plays.
                                HomeActivity.imgLive.setVisibility(View.INVISIBLE);
                                //store the clicked item's nid for play/pause management
                                Preferences.setData(context, getClickNid,
                                        Preferences.KEY_PLAY_PAUSE_MANAGE);
                                // KEY_NID_NOT_NULL is the value that onBindViewHolder and the play
                                // handler compare row nids against, so after this step this row
                                // counts as the playing one.
                                Preferences.setData(context, getClickNid,
                                        Preferences.KEY_NID_NOT_NULL);
                                HomeActivity.isPlayAudio = true;
                                // A freshly resolved URL is passed with true, while the resume and
                                // pause handlers pass false.
                                HomeActivity.letsPlayAudio(AudioUrl, true);

                                notifyDataSetChanged();
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                            Toast.makeText(context, context.getResources().getString(R.string.noaudiofound),
                                    Toast.LENGTH_LONG).show();
                            notifyDataSetChanged();
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.noaudiofound),
                            Toast.LENGTH_LONG).show();
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error, String tag_json) {
            // The error toast appears for every failed request.
            Toast.makeText(context, context.getResources().getString(R.string.noaudiofound),
                    Toast.LENGTH_LONG).show();
            // The rows are redrawn from the stored state; neither isPlay nor the stored position
            // and nid keys are changed here.
            notifyDataSetChanged();
        }
    }

}
