/*
 * Shows one content item (audio, gallery or article) by its nid and drives the shared audio player
 * from it. onCreateView reads the item's arguments, shows its header image, wires the buttons and
 * sends a detail request. onResultReceived fills the title, date and description, builds a gallery
 * list or, for audio, sends a second request whose answer sets AudioUrl and Duration. playAudioNow
 * and the pause handler read and write Preferences keys and HomeActivity statics, which together
 * record which nid is playing or paused. Play has a real URL only after both responses have
 * arrived.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.adapter.GalleryAdapter;
import com.sydavo.bluradio.models.GallertModel;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.IApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailVIewFragment extends Fragment implements IApiResponse, View.OnClickListener {
    RecyclerView recylcerListData;
    ImageView imgUserdefault;
    LinearLayout linearDescription;
    /**
     * Taken from the app singleton once, when the fragment object is built; imgUser loads its URL
     * through it.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    NetworkImageView imgUser;
    TextView title;
    TextView headerText;
    TextView description;
    /**
     * Static, so each new detail view's init overwrites them, and code outside this instance
     * reaches the buttons of the most recently created view.
     */
    public static ImageView btn_play, btn_pause;
    ApiRequest apiRequest;
    /**
     * Nid of the shown item, from the arguments; it is spliced into the detail URL and compared
     * with stored Preferences nids to decide which of play or pause to show.
     */
    String Nid = "";
    String Type = "";
    String BrightCoveId = "";
    String AudioUrl = "";
    String url_front = "";
    /**
     * Length in milliseconds, set from the media response's seconds; it stays 0 until that
     * response arrives.
     */
    int Duration = 0;
    /**
     * List position the item was opened from; the pause handler stores it and playAudioNow
     * compares it to tell a resume from a fresh start.
     */
    int clickposition = -1;
    TextView settimestamp;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Text and link handed to the share sheet; the title comes from the detail response, and the
     * link comes first from the image argument, later from url_front.
     */
    String setSharingTitle = "";
    String setSharingImageUrl = "";
    LinearLayout titleMaster;

    GalleryAdapter mGalleryAdapter;
    ArrayList<GallertModel> mGalleryList = new ArrayList<>();
    Constants constants;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detail_view, container, false);
        // The share button lives in HomeActivity and shows only while a detail view is up; every
        // back path hides it again and onResume shows it.
        HomeActivity.letsshare.setVisibility(View.VISIBLE);
        constants = new Constants(getActivity().getApplicationContext());
        init(view);

        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();

        // Horizontal list, used only for gallery images; nested scrolling is off so it does not
        // join nested scrolling with its parent.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recylcerListData.setLayoutManager(llm);
        recylcerListData.setNestedScrollingEnabled(false);

        Bundle mBundle = getArguments();
        if (mBundle != null) {
            headerText.setText(mBundle.getString("title"));
            Utils.setMontserratRegular(AppController.getContext(), headerText);
            Nid = mBundle.getString("Nid");
            // getInt gives 0 when the key is absent, replacing the field's -1 default.
            clickposition = mBundle.getInt("clickposition");
            url_front = mBundle.getString("url_front");
            Type = mBundle.getString("type");
            // Getting image urls
            try {
                // isImageUrl "1" means img is a plain URL; otherwise img is JSON with a src field.
                // A missing isImageUrl or malformed JSON lands in the catch and shows the default
                // image.
                if (mBundle.getString("isImageUrl").equals("1")) {
                    imgUserdefault.setVisibility(View.GONE);
                    imgUser.setVisibility(View.VISIBLE);
                    // Full width and a fixed height of 420 pixels, applied only once a real image
                    // is shown.
                    imgUser.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, 420));
                    imgUser.setImageUrl(mBundle.getString("img"), imageLoader);
                    setSharingImageUrl = mBundle.getString("img");
                } else {
                    JSONObject mJsonObj = new JSONObject(mBundle.getString("img"));
                    if (!mJsonObj.getString("src").equals("")) {
                        imgUserdefault.setVisibility(View.GONE);
                        imgUser.setVisibility(View.VISIBLE);
                        imgUser.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, 420));
                        setSharingImageUrl = mJsonObj.getString("src");
                        imgUser.setImageUrl(mJsonObj.getString("src"), imageLoader);
                    } else {
                        // An empty src leaves the sharing URL empty, so shareTextUrl would fall
                        // back to the bundled logo until the detail response overwrites it.
                        setSharingImageUrl = mJsonObj.getString("src");
                        imgUserdefault.setVisibility(View.VISIBLE);
                        imgUser.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                imgUserdefault.setVisibility(View.VISIBLE);
                imgUser.setVisibility(View.GONE);
            }
        }

        apiRequest = new ApiRequest(getActivity(), this);
        // Nid sits between the two URL parts; the first part doubles as the tag, which
        // onResultReceived matches to route the answer.
        apiRequest.callApiRequest(Constants.GETTING_DETAIL + Nid + Constants.GETTING_DETAIL2, Constants.GETTING_DETAIL, Request.Method.GET);

        // If this nid was the last one played or paused, start with pause showing; the audio
        // branch of onResultReceived later corrects this against Preferences.isPlay.
        if (Preferences.getData(AppController.getContext(), Preferences.KEY_NID_NOT_NULL).equals(Nid)) {
            btn_play.setVisibility(View.GONE);
            btn_pause.setVisibility(View.VISIBLE);
        }

        // Clicking on the image hides the station list
        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.hideStationList();
            }
        });

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudioNow();
            }
        });

        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferences.isPlay = false;
                // The playing nid is copied into the current key before it is cleared:
                // playAudioNow later compares that copy with Nid to detect a resume, so reversing
                // this line and the clearing line would lose it.
                Preferences.setData(AppController.getContext(), Preferences.getData(AppController.getContext(), Preferences.KEY_PLAY_PAUSE_MANAGE), Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE);
                Preferences.setData(AppController.getContext(), Nid, Preferences.KEY_NID_NOT_NULL);
                // Stores the position so playAudioNow can tell a resume of this item from a new
                // start.
                Preferences.setIntData(AppController.getContext(), clickposition, Preferences.KEY_ADAPTER_POSITION);
                Preferences.setData(AppController.getContext(), "", Preferences.KEY_PLAY_PAUSE_MANAGE);
                btn_pause.setVisibility(View.GONE);
                btn_play.setVisibility(View.VISIBLE);
                // Hands the URL to HomeActivity with false; playAudioNow passes true for a fresh
                // start.
                HomeActivity.letsPlayAudio(AudioUrl, false);
            }
        });

        // The visibilities just set are captured and, when a radio URL is stored, reapplied
        // unchanged; with none stored, both buttons become invisible instead.
        int VisPause = btn_pause.getVisibility();
        int vsiplay = btn_play.getVisibility();
        if (Preferences.getData(AppController.getContext(), Preferences.KEY_RADIO_URL).isEmpty()) {
            btn_pause.setVisibility(View.INVISIBLE);
            btn_play.setVisibility(View.INVISIBLE);
        } else {
            btn_play.setVisibility(vsiplay);
            btn_pause.setVisibility(VisPause);
        }

        // The root view must hold focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps one press, which sends both down and up, from
                // popping twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    HomeActivity.letsshare.setVisibility(View.GONE);
                    HomeActivity.hideStationList();
                    if (HomeActivity.isFromHomeScreen) {
                        ((HomeActivity) getActivity()).setRadioPlayerVIewHome();
                    }
                    // Pops every entry down to and including the one named BackToPreviousFragment,
                    // returning to the screen that opened this detail.
                    getActivity().getSupportFragmentManager().popBackStack("BackToPreviousFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Starts or resumes this item: it swaps the buttons, marks audio as playing, stores the title
     * as radio name, the duration and Nid, refreshes HomeActivity's list, then calls letsPlayAudio
     * with a flag chosen from the stored pause state. AudioUrl is still "" if the media response
     * has not arrived.
     */
    public void playAudioNow() {
        Preferences.isPlay = true;
        Preferences.setData(AppController.getContext(), "", Preferences.KEY_PARENT_PODCAST_ID);
        btn_pause.setVisibility(View.VISIBLE);
        btn_play.setVisibility(View.GONE);
        HomeActivity.isPlayAudio = true;
        HomeActivity.imgLive.setVisibility(View.INVISIBLE);
        Preferences.setData(getActivity(), title.getText().toString(), Preferences.KEY_RADIO_NAME);
        Preferences.setData(getActivity(), "", Preferences.KEY_RADIO_CHANNEL);
        if (Integer.MAX_VALUE < Duration) {
            Preferences.setIntData(getActivity(), Integer.MAX_VALUE, Preferences.KEY_DURATION);
        } else {
            Preferences.setIntData(getActivity(), Duration, Preferences.KEY_DURATION);
        }
        // Both keys now hold Nid: KEY_PLAY_PAUSE_MANAGE marks what is playing and is cleared on
        // pause, while KEY_NID_NOT_NULL marks the last item touched and survives a pause.
        Preferences.setData(AppController.getContext(), Nid, Preferences.KEY_PLAY_PAUSE_MANAGE);
        Preferences.setData(AppController.getContext(), Nid, Preferences.KEY_NID_NOT_NULL);
        HomeActivity.refreshList();

        // The stored position is written only by the pause handler. If it matches clickposition and
        // the paused nid is this Nid, this item was paused here earlier, so it calls with false and
        // refreshes the program detail adapter. Details opened from Inicio or Noticias all have
        // position 0, so the nid tells them apart.
        if (Preferences.getIntData(AppController.getContext(), Preferences.KEY_ADAPTER_POSITION) == -1) {
            // A stored position of -1 skips the resume check, and true is passed as for any fresh
            // start.
            HomeActivity.letsPlayAudio(AudioUrl, true);
        } else {
            // For example, pausing the item at position 2 stores 2 and its nid; pressing play here
            // again finds both matching and resumes with false, while another item at position 2
            // with a different nid starts fresh with true.
            if (Preferences.getIntData(AppController.getContext(), Preferences.KEY_ADAPTER_POSITION) == clickposition
                    && Preferences.getData(AppController.getContext(), Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE).equals(Nid)) {
                HomeActivity.letsPlayAudio(AudioUrl, false);
                HomeActivity.refreshProgramDetailAdapteronPause();
            } else {
                HomeActivity.letsPlayAudio(AudioUrl, true);
            }
        }
    }

    /**
     * Binds views and click handlers; it must run before anything else in onCreateView touches
     * these fields. It also rebinds the static play and pause buttons and HomeActivity's share
     * button to this instance.
     */
    public void init(View view) {
        recylcerListData = (RecyclerView) view.findViewById(R.id.recylcerListData);
        imgUserdefault = (ImageView) view.findViewById(R.id.imgUserdefault);
        linearDescription = (LinearLayout) view.findViewById(R.id.linearDescription);
        // Taps on the description or title area go to onClick, which hides the station list.
        linearDescription.setOnClickListener(this);
        titleMaster = (LinearLayout) view.findViewById(R.id.titleMaster);
        titleMaster.setOnClickListener(this);
        headerText = (TextView) view.findViewById(R.id.headerText);
        description = (TextView) view.findViewById(R.id.description);
        title = (TextView) view.findViewById(R.id.title);
        settimestamp = (TextView) view.findViewById(R.id.timestamp);
        imgUser = (NetworkImageView) view.findViewById(R.id.imgUser);
        btn_play = (ImageView) view.findViewById(R.id.btn_play);
        btn_pause = (ImageView) view.findViewById(R.id.btn_pause);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);

        // Header clicked for back to previous screen
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.hideStationList();
                HomeActivity.letsshare.setVisibility(View.GONE);
                if (HomeActivity.isFromHomeScreen) {
                    ((HomeActivity) getActivity()).setRadioPlayerVIewHome();
                }
                // Same exit as the back key and btnBack: hide share and station list, restore the
                // home player view when opened from home, then pop the back stack.
                getActivity().getSupportFragmentManager().popBackStack("BackToPreviousFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        Button btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isFromHomeScreen) {
                    ((HomeActivity) getActivity()).setRadioPlayerVIewHome();
                }
                HomeActivity.letsshare.setVisibility(View.GONE);
                HomeActivity.hideStationList();
                getActivity().getSupportFragmentManager().popBackStack("BackToPreviousFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        // The share button is shared, so the latest detail view's listener replaces any earlier
        // one.
        HomeActivity.letsshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextUrl();
            }
        });
    }

    /**
     * Builds a send intent from setSharingTitle and setSharingImageUrl. With no URL it attaches
     * the bundled logo_programas drawable as a JPEG stream plus the title; with a URL it sends
     * plain text made of the title, a blank line, then the link.
     */
    private void shareTextUrl() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Marks the chosen app's screen to be cleared when the task is reset from the launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, "BluRadio");
        if (setSharingImageUrl.equals("")) {
            Utils.printData("setSharingImageUrl", setSharingImageUrl);
            Uri imageUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/drawable/logo_programas");
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_TEXT, setSharingTitle );
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, setSharingTitle + "\n\n" + setSharingImageUrl);
        }

        // The chooser makes the user pick the receiving app on every share.
        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * Routes each response by its tag: the detail tag fills the view, the media tag sets AudioUrl
     * and Duration. Null or empty responses are ignored, and errors inside are caught and logged
     * without reaching the user.
     */
    @Override
    public void onResultReceived(String response, String tag_json_obj) {
        if (response != null && !response.equals("")) {
            try {
                if (tag_json_obj.equals(Constants.GETTING_DETAIL)) {
                    try {
                        JSONObject resultObj = new JSONObject(response.toString());
                        // created is in seconds; multiplying by 1000 gives the milliseconds
                        // getDate takes, e.g. "60" becomes 60000.
                        long mytimestamp = Long.parseLong(resultObj.getString("created")) * 1000;
                        setSharingTitle = resultObj.getString("title");
                        title.setText(resultObj.getString("title"));
                        // Overwrites the image URL from the arguments, so shares from this point
                        // on carry url_front.
                        setSharingImageUrl = resultObj.getString("url_front");
                        Utils.setMontserratRegular(AppController.getContext(), title);
                        settimestamp.setText(Constants.getDate(mytimestamp));
                        Utils.setMontserratRegular(AppController.getContext(), settimestamp);

                        // body is JSON text whose und array holds the HTML in its first entry; a
                        // missing or malformed body leaves the description as it was.
                        try {
                            String getDescription = resultObj.getString("body");
                            JSONObject getDescrptonObj = new JSONObject(getDescription);
                            JSONArray fetchDetailData = new JSONArray(getDescrptonObj.getString("und"));
                            if (fetchDetailData.length() > 0) {
                                JSONObject descJson = fetchDetailData.getJSONObject(0);
                                description.setText(Html.fromHtml(descJson.getString("value")));
                                // Lets links inside the HTML open on tap.
                                description.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        } catch (Exception ex) {
                        }

                        // Type comes from the arguments and is matched ignoring case; the gallery
                        // list is cleared first so a repeat response does not add duplicates.
                        if (Type.equalsIgnoreCase("gallery")) {
                            btn_play.setVisibility(View.GONE);
                            mGalleryList.clear();
                            try {
                                // "field_image" is shaped as {"und":[{"src": url}, ...]}, one image per entry.
                                JSONArray fetchImages = new JSONArray(new JSONObject(resultObj.getString("field_image")).getString("und"));
                                for (int i = 0; i < fetchImages.length(); i++) {
                                    GallertModel mGalleryModel = new GallertModel();
                                    mGalleryModel.setImageUrl(fetchImages.getJSONObject(i).getString("src"));
                                    mGalleryList.add(mGalleryModel);
                                }
                            } catch (Exception ex) {
                            }
                            // A new adapter is set even when parsing failed, showing whatever
                            // images were added before the failure, possibly none.
                            mGalleryAdapter = new GalleryAdapter(mGalleryList, getActivity());
                            recylcerListData.setAdapter(mGalleryAdapter);
                        }

                        if (Type.equalsIgnoreCase("article")) {
                            btn_pause.setVisibility(View.GONE);
                            btn_play.setVisibility(View.GONE);
                        }

                        // Two stored nids are checked: the first is set only while playing, the
                        // second survives a pause. With either matching, Preferences.isPlay picks
                        // pause or play; an unrelated item shows play.
                        if (Type.equalsIgnoreCase("audio")) {
                            if (Preferences.getData(getActivity(), Preferences.KEY_PLAY_PAUSE_MANAGE).equals(Nid)) {
                                if (Preferences.isPlay) { // This is for check radio is playing or not
                                    btn_pause.setVisibility(View.VISIBLE);
                                    btn_play.setVisibility(View.GONE);
                                } else {
                                    btn_pause.setVisibility(View.GONE);
                                    btn_play.setVisibility(View.VISIBLE);
                                }
                            } else if (Preferences.getData(getActivity(), Preferences.KEY_NID_NOT_NULL).equals(Nid)) {
                                if (Preferences.isPlay) {
                                    btn_pause.setVisibility(View.VISIBLE);
                                    btn_play.setVisibility(View.GONE);
                                } else {
                                    btn_pause.setVisibility(View.GONE);
                                    btn_play.setVisibility(View.VISIBLE);
                                }
                            } else {
                                btn_pause.setVisibility(View.GONE);
                                btn_play.setVisibility(View.VISIBLE);
                            }

                            try {
                                String getMediaStreamData = resultObj.getString("field_audio_mediastream");
                                JSONObject getBrightCoveObj = new JSONObject(getMediaStreamData);

                                // Without und nothing is requested and the buttons stay as set
                                // above; an empty und or any parse error hides both, since there
                                // is nothing to play.
                                if (getBrightCoveObj.has("und")) {
                                    JSONArray fetchBrightCoveId = new JSONArray(getBrightCoveObj.getString("und"));
                                    if (fetchBrightCoveId.length() > 0) {
                                        JSONObject brightCoveJson = fetchBrightCoveId.getJSONObject(0);
                                        String mediastream_id = brightCoveJson.getString("_id");
                                        // The id becomes a query parameter; the base URL doubles
                                        // as the tag for the media branch below.
                                        apiRequest.callApiRequest((constants.GETTING_MEDIA_URL() + "?id=" + mediastream_id), constants.GETTING_MEDIA_URL(), Request.Method.GET);
                                    } else {
                                        btn_pause.setVisibility(View.GONE);
                                        btn_play.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception exc) {
                                btn_pause.setVisibility(View.GONE);
                                btn_play.setVisibility(View.GONE);
                            }
                        }

                        // The server's own type also hides both buttons for articles, even if the
                        // argument said otherwise.
                        if (resultObj.getString("type").equals("article")) {
                            btn_pause.setVisibility(View.GONE);
                            btn_play.setVisibility(View.GONE);
                        }
                    } catch (Exception ec) {
                        // When parsing fails, an audio item still gets a usable button based on
                        // the stored playing nid.
                        if (Type.equalsIgnoreCase("audio")) {
                            if (Preferences.getData(getActivity(), Preferences.KEY_PLAY_PAUSE_MANAGE).equals(Nid)) {
                                btn_pause.setVisibility(View.VISIBLE);
                                btn_play.setVisibility(View.GONE);
                            } else {
                                btn_pause.setVisibility(View.GONE);
                                btn_play.setVisibility(View.VISIBLE);
                            }
                        }
                        ec.printStackTrace();
                    }
                }

                // Not an else: each tag is checked on its own.
                if (tag_json_obj.equals(constants.GETTING_MEDIA_URL())) {
                    try {
                        JSONObject resultObj = new JSONObject(response.toString());
                        if (resultObj.has("data")) {
                            String data = resultObj.getString("data");
                            JSONObject objectData = new JSONObject(data);
                            JSONArray getAudioDataArray = new JSONArray(objectData.getString("meta"));
                            // The second entry of meta, index 1, supplies the audio URL; fewer
                            // than two entries throws into the catch.
                            JSONObject mediastreamAudioJson = getAudioDataArray.getJSONObject(1);
                            AudioUrl = mediastreamAudioJson.getString("url");
                            // duration is in seconds, e.g. "185" gives 185000 ms, which
                            // playAudioNow later stores.
                            Duration = Integer.parseInt(objectData.getString("duration")) * 1000;
                        }
                        // An empty URL, including the case where data is absent, hides both
                        // buttons.
                        if (AudioUrl.equals("")) {
                            btn_play.setVisibility(View.GONE);
                            btn_pause.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        // A parse failure hides only play; pause keeps its current state.
                        btn_play.setVisibility(View.GONE);
                        ex.printStackTrace();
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
    public void onClick(View v) {
        // Each listed id hides the station list.
        switch (v.getId()) {
            case R.id.recyclerview:
                HomeActivity.hideStationList();
                break;
            case R.id.linearDescription:
                HomeActivity.hideStationList();
                break;
            case R.id.titleMaster:
                HomeActivity.hideStationList();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows the share button on return, since leaving by any back path hides it.
        HomeActivity.letsshare.setVisibility(View.VISIBLE);
    }
}
