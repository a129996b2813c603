package com.sydavo.bluradio.views.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelmerex.GeoQSDK;
import com.pelmerex.database.LocalDatabaseWithSharedPreferences;
import com.pelmerex.push.GCMClientManager;
import com.sydavo.bluradio.R;
import com.sydavo.bluradio.adapter.StationListAdapter;
import com.sydavo.bluradio.models.StationListModel;
import com.sydavo.bluradio.radioPlayer.AudioPlayCompactService;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.tabviews.AlarmaFragment;
import com.sydavo.bluradio.views.home.tabviews.ContatctFragment;
import com.sydavo.bluradio.views.home.tabviews.DetailVIewFragment;
import com.sydavo.bluradio.views.home.tabviews.Emiros;
import com.sydavo.bluradio.views.home.tabviews.HomeFragment;
import com.sydavo.bluradio.views.home.tabviews.MyPodcastFragment;
import com.sydavo.bluradio.views.home.tabviews.NoticiasFragment;
import com.sydavo.bluradio.views.home.tabviews.Notificaciones;
import com.sydavo.bluradio.views.home.tabviews.PodcastFragmentNew;
import com.sydavo.bluradio.views.home.tabviews.ProgramacionFragment;
import com.sydavo.bluradio.views.home.tabviews.ProgramasDetailFragment;
import com.sydavo.bluradio.views.home.tabviews.ProgramasFragment;
import com.sydavo.bluradio.volley.ApiRequest;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.IApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher activity: drawer, fragment container, player bar and station drop-down. Fragments, the
 * player service and the receivers reach the bar through the statics below, so every static method
 * is null-safe and the views stay assigned for the life of the process.
 */
public class HomeActivity extends AppCompatActivity implements NavigationDrawerCallbacks, IApiResponse {

    public static View letsshare, imgLive;
    public static ImageView imgPauseHome;
    public static TextView stationName, lblFm;
    public static SeekBar seekBar1Home, seekBar1;
    public static Handler myHandler;
    public static MediaControllerCompat mMediaController;
    // isPlayAudio: true for on-demand audio, false for live radio.
    public static boolean isPlayAudio, isFromHomeScreen, isStationListVisible, isPlayRadio,
            isAudioFullyBuffered, isPlayBackManage, isAlarmCalledDSleep, isAlarmCalledDespertados;
    static RecyclerView stationListRecycler;
    static View playerHome, playerFragment, imgPlayHome, imgPlayBar, imgPauseBar, progressHome, progressBar;
    DrawerLayout drawerLayout;

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                mMediaController = new MediaControllerCompat(HomeActivity.this,
                        ((AudioPlayCompactService.ServiceBinder) binder).getService().getMediaSessionToken());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Opened by the wake-up alarm (AlarmReceiver): play the stored station once.
            if (Preferences.getBooleanData(HomeActivity.this, Preferences.KEY_ALARM_ACTIVE)) {
                Preferences.setBooleanData(HomeActivity.this, false, Preferences.KEY_ALARM_ACTIVE);
                Preferences.isPlay = true;
                letsPlay(Preferences.getData(HomeActivity.this, Preferences.KEY_RADIO_URL));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating also creates the drawer fragment, whose adapter HomeFragment.onResume needs.
        setContentView(R.layout.activity_home);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        letsshare = findViewById(R.id.letsshare);
        imgLive = findViewById(R.id.imgLive);
        stationName = (TextView) findViewById(R.id.stationName);
        lblFm = (TextView) findViewById(R.id.lblFm);
        stationListRecycler = (RecyclerView) findViewById(R.id.stationListRecycler);
        stationListRecycler.setLayoutManager(new LinearLayoutManager(this));
        playerHome = findViewById(R.id.playerHome);
        playerFragment = findViewById(R.id.playerFragment);
        imgPlayHome = findViewById(R.id.imgPlayHome);
        imgPauseHome = (ImageView) findViewById(R.id.imgPauseHome);
        imgPlayBar = findViewById(R.id.imgPlayBar);
        imgPauseBar = findViewById(R.id.imgPauseBar);
        progressHome = findViewById(R.id.progressHome);
        progressBar = findViewById(R.id.progressBar);
        seekBar1Home = (SeekBar) findViewById(R.id.seekBar1Home);
        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        if (myHandler == null)
            myHandler = new Handler();
        showStation();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnMenu:
                        drawerLayout.openDrawer(GravityCompat.START);
                        break;
                    case R.id.stationName:
                        isStationListVisible = stationListRecycler.getVisibility() != View.VISIBLE;
                        stationListRecycler.setVisibility(isStationListVisible ? View.VISIBLE : View.GONE);
                        break;
                    case R.id.imgPlayHome:
                    case R.id.imgPlayBar:
                        playButton();
                        break;
                    default:
                        pauseButton();
                }
            }
        };
        findViewById(R.id.btnMenu).setOnClickListener(listener);
        stationName.setOnClickListener(listener);
        imgPlayHome.setOnClickListener(listener);
        imgPlayBar.setOnClickListener(listener);
        imgPauseHome.setOnClickListener(listener);
        imgPauseBar.setOnClickListener(listener);

        Preferences.setBooleanData(this, true, Preferences.KEY_CHECK_APP_OPEN);
        initGeoQ();
        Intent intent = new Intent(this, AudioPlayCompactService.class);
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        ApiRequest apiRequest = new ApiRequest(this, this);
        apiRequest.callApiRequest(Constants.GETTING_MEDIA_TOKEN, Constants.GETTING_MEDIA_TOKEN, Request.Method.GET);
        apiRequest.callApiRequest(Constants.GETTING_STATION_LIST, Constants.GETTING_STATION_LIST, Request.Method.GET);

        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, HomeFragment.newInstance(0, "")).commit();
    }

    /**
     * Opens the app's GeoQ connection on the environment its setting names, gets this install's GCM
     * registration id and registers this device on it in the background with that id as its push
     * token, then hands the SDK a push the app was opened from. initDevice names the connection
     * after the apikey, the name Notificaciones reads, and sends the token when none is kept.
     */
    void initGeoQ() {
        String environment = Preferences.getData(this, Preferences.KEY_GEOQ_ENVIRONMENT);
        try {
            GeoQSDK.getInstance()
                    .setEnvironment(environment.isEmpty() ? getString(R.string.geoq_environment) : environment, "YOUR_GEOQ_APP_KEY");
            new GCMClientManager(this, getString(R.string.gcm_sender_id)).registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
                @Override
                public void onSuccess(String registrationId, boolean isNewRegistration) {
                    try {
                        GeoQSDK.getInstance().initDevice(getString(R.string.geoq_api), "YOUR_GEOQ_APP_KEY",
                                new LocalDatabaseWithSharedPreferences(getSharedPreferences("GeoQ", MODE_PRIVATE)),
                                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                                Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE, registrationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Opened from a GeoQ push: its listeners get the push and its screen opens.
            GeoQSDK.getInstance().checkGeoQNotification(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Preferences.setBooleanData(this, false, Preferences.KEY_CHECK_APP_OPEN);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void onResultReceived(String response, String tag) {
        try {
            if (tag.equals(Constants.GETTING_MEDIA_TOKEN)) {
                Preferences.setData(this, new JSONObject(response).getString("urlMsBridgeService"), Preferences.KEY_URL_MS_BRIDGE);
            } else {
                JSONArray stations = new JSONObject(response).getJSONArray("live_signal");
                ArrayList<StationListModel> rows = new ArrayList<>();
                rows.add(new StationListModel("---" + getString(R.string.select) + "---"));
                for (int i = 0; i < stations.length(); i++) {
                    JSONObject region = new JSONObject(stations.getJSONObject(i).getString("region"));
                    StationListModel model = new StationListModel();
                    model.setStationName(region.getString("name"));
                    model.setFMname(region.getString("dial"));
                    model.setSignal(region.getString("signal"));
                    rows.add(model);
                }
                stationListRecycler.setAdapter(new StationListAdapter(rows, this, lblFm, stationName, stationListRecycler));
                // First start: the first station becomes the current one.
                if (Preferences.getData(this, Preferences.KEY_CURRENT_STATION_URL).isEmpty() && rows.size() > 1) {
                    StationListModel first = rows.get(1);
                    Preferences.setData(this, first.getSignal(), Preferences.KEY_RADIO_URL);
                    Preferences.setData(this, first.getStationName(), Preferences.KEY_RADIO_NAME);
                    Preferences.setData(this, first.getFMname(), Preferences.KEY_RADIO_CHANNEL);
                    Preferences.setData(this, first.getSignal(), Preferences.KEY_CURRENT_STATION_URL);
                    Preferences.setData(this, first.getStationName(), Preferences.KEY_CURRENT_STATION_NAME);
                    Preferences.setData(this, first.getFMname(), Preferences.KEY_CURRENT_RADIO_CHANNEL);
                    Preferences.setIntData(this, 0, Preferences.KEY_DURATION);
                    showStation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
    }

    @Override
    public void onNavigationDrawerItemSelected(int statin, int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        letsshare.setVisibility(View.GONE);
        hideStationList();
        isFromHomeScreen = position == 0;
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = HomeFragment.newInstance(0, "");
                break;
            case 1:
                fragment = new NoticiasFragment();
                break;
            case 2:
                fragment = new ProgramasFragment();
                break;
            case 3:
                fragment = new ProgramacionFragment();
                break;
            case 4:
                fragment = new Emiros();
                break;
            case 5:
                fragment = new PodcastFragmentNew();
                break;
            case 6:
                fragment = new MyPodcastFragment();
                break;
            case 7:
                fragment = new AlarmaFragment();
                break;
            case 9:
                fragment = new Notificaciones();
                break;
            default:
                fragment = new ContatctFragment();
        }
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    /**
     * Fragments see BACK only while their root view has focus; this covers the other cases.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (stationListRecycler.getVisibility() == View.VISIBLE) {
            hideStationList();
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            letsshare.setVisibility(View.GONE);
            if (isFromHomeScreen)
                setRadioPlayerVIewHome();
            fragmentManager.popBackStack();
        } else if (!(fragmentManager.findFragmentById(R.id.container) instanceof HomeFragment)) {
            letsshare.setVisibility(View.GONE);
            Utils.ReplaceToHomeFragment(this);
        } else {
            ((HomeFragment) fragmentManager.findFragmentById(R.id.container)).AskOption().show();
        }
    }

    public void setRadioPlayerVIewHome() {
        playerHome.setVisibility(View.VISIBLE);
        playerFragment.setVisibility(View.GONE);
        isFromHomeScreen = true;
    }

    public void setRadioPlayerVIewFragment() {
        playerFragment.setVisibility(View.VISIBLE);
        playerHome.setVisibility(View.GONE);
    }

    void playButton() {
        Preferences.isPlay = true;
        if (mMediaController != null) {
            if (isPlayAudio) {
                Preferences.setData(this, Preferences.getData(this, Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE), Preferences.KEY_PLAY_PAUSE_MANAGE);
                mMediaController.getTransportControls().play();
            } else if (mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE) {
                letsPlay(Preferences.getData(this, Preferences.KEY_CURRENT_STATION_URL));
            } else {
                mMediaController.getTransportControls().play();
            }
        }
        refreshList();
    }

    /**
     * On-demand audio is paused; live radio is stopped and reloaded on the next play.
     */
    void pauseButton() {
        Preferences.isPlay = false;
        Preferences.setData(this, Preferences.getData(this, Preferences.KEY_PLAY_PAUSE_MANAGE), Preferences.KEY_CURRENT_PLAY_PAUSE_MANAGE);
        Preferences.setData(this, "", Preferences.KEY_PLAY_PAUSE_MANAGE);
        if (mMediaController != null) {
            if (isPlayAudio)
                mMediaController.getTransportControls().pause();
            else
                mMediaController.getTransportControls().stop();
        }
        showPlayButton();
        refreshList();
    }

    static void showStation() {
        Context context = AppController.getContext();
        if (stationName != null) {
            stationName.setText(Html.fromHtml(Preferences.getData(context, Preferences.KEY_CURRENT_STATION_NAME)));
            lblFm.setText(Preferences.getData(context, Preferences.KEY_CURRENT_RADIO_CHANNEL));
        }
    }

    static void setVisibility(int visibility, View... views) {
        for (View view : views)
            if (view != null)
                view.setVisibility(visibility);
    }

    public static void hideStationList() {
        setVisibility(View.GONE, stationListRecycler);
        isStationListVisible = false;
    }

    /**
     * isNewSource true loads url from scratch; false resumes or pauses the current source
     * according to Preferences.isPlay (url is then ignored).
     */
    public static void letsPlayAudio(String url, boolean isNewSource) {
        if (!isNewSource) {
            if (Preferences.isPlay) {
                if (mMediaController != null)
                    mMediaController.getTransportControls().play();
                showPauseButton();
            } else {
                if (mMediaController != null)
                    mMediaController.getTransportControls().pause();
                showPlayButton();
            }
        } else if (url == null || url.isEmpty() || mMediaController == null) {
            showPlayButton();
        } else {
            isAudioFullyBuffered = false;
            setVisibility(View.GONE, imgPlayHome, imgPauseHome, imgPlayBar, imgPauseBar);
            setVisibility(View.VISIBLE, progressHome, progressBar);
            mMediaController.getTransportControls().playFromUri(Uri.parse(url), null);
        }
    }

    /**
     * Restarts live radio from stationUrl, restoring the current station's name and dial.
     */
    public static void letsPlay(String stationUrl) {
        if (stationUrl == null || stationUrl.isEmpty())
            return;
        Context context = AppController.getContext();
        isPlayAudio = false;
        Preferences.setIntData(context, 0, Preferences.KEY_DURATION);
        Preferences.setData(context, stationUrl, Preferences.KEY_RADIO_URL);
        Preferences.setData(context, Preferences.getData(context, Preferences.KEY_CURRENT_STATION_NAME), Preferences.KEY_RADIO_NAME);
        Preferences.setData(context, Preferences.getData(context, Preferences.KEY_CURRENT_RADIO_CHANNEL), Preferences.KEY_RADIO_CHANNEL);
        showStation();
        setVisibility(View.VISIBLE, imgLive);
        letsPlayAudio(stationUrl, true);
    }

    public static void letsPauseAudio() {
        Preferences.isPlay = false;
        if (mMediaController != null)
            mMediaController.getTransportControls().pause();
        showPlayButton();
        refreshList();
    }

    public static void letsResumeAudio() {
        Preferences.isPlay = true;
        if (mMediaController != null)
            mMediaController.getTransportControls().play();
        showPauseButton();
    }

    /**
     * Redraws the lists whose rows show play/pause from Preferences.
     */
    public static void refreshList() {
        refreshProgramDetailAdapteronPause();
        if (PodcastFragmentNew.mAdapterNew != null)
            PodcastFragmentNew.mAdapterNew.notifyDataSetChanged();
        if (MyPodcastFragment.mAdapter != null)
            MyPodcastFragment.mAdapter.notifyDataSetChanged();
    }

    public static void refreshProgramDetailAdapteronPause() {
        if (ProgramasDetailFragment.programasDetailAdapter != null)
            ProgramasDetailFragment.programasDetailAdapter.notifyDataSetChanged();
    }

    public static void resetButtonInDetailView() {
        if (DetailVIewFragment.btn_play != null) {
            DetailVIewFragment.btn_play.setVisibility(View.VISIBLE);
            DetailVIewFragment.btn_pause.setVisibility(View.GONE);
        }
    }

    public static void hideProgressBar() {
        setVisibility(View.GONE, progressHome, progressBar);
    }

    public static void showPlayButton() {
        setVisibility(View.VISIBLE, imgPlayHome, imgPlayBar);
        setVisibility(View.GONE, imgPauseHome, imgPauseBar);
    }

    public static void showPauseButton() {
        setVisibility(View.VISIBLE, imgPauseHome, imgPauseBar);
        setVisibility(View.GONE, imgPlayHome, imgPlayBar);
    }

    public static void defaultProgressBar() {
        for (SeekBar seekBar : new SeekBar[]{seekBar1Home, seekBar1}) {
            if (seekBar != null) {
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                seekBar.setMax(Constants.REFRESH_RADIO_PROGRESS * 1000);
            }
        }
    }
}
