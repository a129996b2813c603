package com.sydavo.bluradio;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.sydavo.bluradio.radioPlayer.AudioPlayCompactService;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.views.home.tabviews.DetailVIewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live radio and the player: stations, controls, notification, media buttons, calls, exit. */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest {
    HomeActivity activity;
    MediaPlayer player;

    @Before
    public void open() throws Exception {
        activity = AppHost.launch();
        player = ReflectionHelpers.getField(AppHost.service, "mMediaPlayer");
        // As a device's player: a call in the wrong state is an error, not a silent success.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    @Test
    public void emisorasRowPlaysTheStation() {
        RecyclerView list = screen(4).findViewById(R.id.stationListRecycler);
        AppHost.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.linearMaster).performClick();
        playing("/stream/medellin");
        assertEquals("Medellín 101.7 FM", HomeActivity.stationName.getText() + " " + HomeActivity.lblFm.getText());
        assertEquals(View.VISIBLE, HomeActivity.imgLive.getVisibility());
        assertEquals(Arrays.asList("Medellín", "101.7 FM"), AppHost.texts(notification()));
    }

    @Test
    public void dropDownPlaysAStationButNotThePlaceholderNorOffline() {
        RecyclerView list = dropDown();
        list.getChildAt(0).findViewById(R.id.stationName).performClick();
        assertEquals(View.GONE, list.getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dropDown().getChildAt(2).findViewById(R.id.relChild).performClick();
        assertEquals("Sin conexión a Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dropDown().getChildAt(2).findViewById(R.id.relChild).performClick();
        playing("/stream/medellin");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Medellín 101.7 FM", HomeActivity.stationName.getText() + " " + HomeActivity.lblFm.getText());
        assertEquals(Arrays.asList("Medellín", "101.7 FM"), AppHost.texts(notification()));
    }

    @Test
    public void liveIsStoppedAndReloadedFromBarNotificationAndMediaButtons() {
        activity.findViewById(R.id.imgPlayHome).performClick();
        playing("/stream/bogota");
        activity.findViewById(R.id.imgPauseHome).performClick();
        stopped();
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        playing("/stream/bogota");
        tapNotification(R.id.actionpause);
        stopped();
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        playing("/stream/bogota");
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        stopped();
        tapNotification(R.id.actionplay);
        playing("/stream/bogota");
    }

    @Test
    public void aStationThatFailsToPrepareStopsAndPlaysOnTheNextTap() {
        // The stream never gets ready (say the network is down) and the player reports an error.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, -1));
        activity.findViewById(R.id.imgPlayHome).performClick();
        AppHost.waitFor(() -> state() == PlaybackStateCompat.STATE_CONNECTING);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        stopped();
        assertEquals(View.GONE, activity.findViewById(R.id.progressHome).getVisibility());
        ContentServer.registerStreams();
        activity.findViewById(R.id.imgPlayHome).performClick();
        playing("/stream/bogota");
    }

    @Test
    public void lockScreenPlayAfterLiveWasStoppedReloadsTheStation() {
        activity.findViewById(R.id.imgPlayHome).performClick();
        playing("/stream/bogota");
        activity.findViewById(R.id.imgPauseHome).performClick();
        stopped();
        HomeActivity.mMediaController.getTransportControls().play();
        playing("/stream/bogota");
    }

    @Test
    public void onDemandAudioIsPausedAndResumedWhereItWas() {
        playPodcast();
        tapNotification(R.id.actionpause);
        int at = paused();
        tapNotification(R.id.actionplay);
        resumed(at);
        activity.findViewById(R.id.imgPauseBar).performClick();
        at = paused();
        activity.findViewById(R.id.imgPlayBar).performClick();
        resumed(at);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        at = paused();
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        resumed(at);
    }

    @Test
    public void seekBarsFollowOnDemandAudioAndDraggingSeeks() {
        playPodcast();
        SeekBar bar = HomeActivity.seekBar1;
        AppHost.waitFor(() -> bar.getProgress() > 1000);
        assertEquals(150000, bar.getMax());
        assertTrue(Math.abs(player.getCurrentPosition() - bar.getProgress()) <= 100);
        assertEquals(bar.getProgress(), HomeActivity.seekBar1Home.getProgress());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 4f, y, 0));
        int to = bar.getProgress();
        assertTrue(to > 20000);
        assertEquals(to, HomeActivity.seekBar1Home.getProgress());
        AppHost.waitFor(() -> player.getCurrentPosition() >= to);
    }

    @Test
    public void whenOnDemandAudioEndsTheLiveStationComesBackWithNameAndDial() {
        dropDown().getChildAt(3).findViewById(R.id.stationName).performClick();
        playing("/stream/cali");
        // A story's audio: its detail blanks the dial (KEY_RADIO_CHANNEL) while it plays.
        RecyclerView stories = activity.findViewById(R.id.newslistView);
        AppHost.waitFor(() -> stories.getChildCount() > 0);
        stories.getChildAt(0).performClick();
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DetailVIewFragment
                && !ReflectionHelpers.<String>getField(activity.getSupportFragmentManager().findFragmentById(R.id.container), "AudioUrl").isEmpty());
        DetailVIewFragment.btn_play.performClick();
        playing("/audio/ms101.mp3");
        assertEquals(View.INVISIBLE, HomeActivity.imgLive.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        playing("/stream/cali");
        assertFalse(HomeActivity.isPlayAudio);
        assertEquals(View.VISIBLE, HomeActivity.imgLive.getVisibility());
        assertEquals("Cali 98.5 FM", HomeActivity.stationName.getText() + " " + HomeActivity.lblFm.getText());
        assertEquals(Arrays.asList("Cali", "98.5 FM"), AppHost.texts(notification()));
    }

    @Test
    public void aPhoneCallPausesAndThenResumes() {
        activity.findViewById(R.id.imgPlayHome).performClick();
        playing("/stream/bogota");
        call(TelephonyManager.EXTRA_STATE_RINGING);
        int at = paused();
        assertEquals(Arrays.asList("Bogotá", "93.4 FM"), AppHost.texts(notification()));
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        resumed(at);
    }

    @Test
    public void exitDialogOnInicioStopsTheServiceAndClosesTheApp() {
        activity.findViewById(R.id.imgPlayHome).performClick();
        playing("/stream/bogota");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(AudioPlayCompactService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // As the system does: the finished activity goes, unbinding the stopped service, which then goes.
        AppHost.controller.pause().stop().destroy();
        AppHost.service.onDestroy();
        assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
    }

    View screen(int drawerEntry) {
        ListView drawer = activity.findViewById(R.id.drawerList);
        drawer.performItemClick(drawer.getChildAt(drawerEntry), drawerEntry, drawerEntry);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Opens the player's station drop-down from the station name. */
    RecyclerView dropDown() {
        RecyclerView list = activity.findViewById(R.id.stationListRecycler);
        HomeActivity.stationName.performClick();
        AppHost.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 5);
        assertEquals("---Seleccionar---", AppHost.texts(list.getChildAt(0)).get(0));
        return list;
    }

    void playPodcast() {
        ExpandableListView list = screen(5).findViewById(R.id.recyclerview);
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        AppHost.waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.btn_play) != null);
        list.getChildAt(1).findViewById(R.id.btn_play).performClick();
        playing("/audio/pc4101.mp3");
        assertTrue(HomeActivity.isPlayAudio);
        AppHost.waitFor(() -> player.getCurrentPosition() > 1000);
    }

    void playing(String path) {
        AppHost.waitFor(() -> player.isPlaying() && shadowOf(player).getDataSource().equals(DataSource.toDataSource(AppHost.base + path)));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(View.VISIBLE, HomeActivity.imgPauseHome.getVisibility());
    }

    void stopped() {
        AppHost.waitFor(() -> state() == PlaybackStateCompat.STATE_NONE);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, HomeActivity.imgPauseHome.getVisibility());
    }

    int paused() {
        AppHost.waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, HomeActivity.imgPauseHome.getVisibility());
        return player.getCurrentPosition();
    }

    /** Playing again from where it paused, not reloaded from the start. */
    void resumed(int at) {
        AppHost.waitFor(() -> player.isPlaying());
        assertTrue(player.getCurrentPosition() >= at);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(View.VISIBLE, HomeActivity.imgPauseHome.getVisibility());
    }

    int state() {
        return HomeActivity.mMediaController.getPlaybackState().getState();
    }

    /** The service's notification as the status bar draws it. */
    View notification() {
        Context app = activity.getApplicationContext();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2).contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a notification button; the system hands the service its start intent. */
    void tapNotification(int button) {
        View view = notification().findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        Intent intent;
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (intent.getAction() != null) {
                AppHost.service.onStartCommand(intent, 0, 1);
            }
        }
    }

    void mediaButton(int keyCode) {
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    void call(String state) {
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
