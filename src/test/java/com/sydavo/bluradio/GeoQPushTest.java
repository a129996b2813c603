package com.sydavo.bluradio;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelmerex.GeoQSDK;
import com.pelmerex.IGeoQSDKEventListener;
import com.pelmerex.push.AndroidImage;
import com.pelmerex.push.AndroidVideoPlayer;
import com.pelmerex.push.AndroidWebView;
import com.pelmerex.push.MediaPlayerActivity;
import com.pelmerex.push.PushNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import geoq.com.geoqsdk.R;
import soa.api.user.User_InfoService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soa.api.GeoQServiceCallsTest.call;

/** GeoQ pushes reaching the running app through GCM, and the app opened from a push's notification. */
@RunWith(RobolectricTestRunner.class)
public class GeoQPushTest {

    private static final String TARGET = "https://www.station.example/";

    private Application app;

    @Before
    public void launch() throws Exception {
        AppHost.launch();
        app = RuntimeEnvironment.getApplication();
    }

    /** A GeoQ push of this type: every kind of source, the target and, if given, a text. */
    private static Bundle push(String type, String body) {
        Bundle data = new Bundle();
        data.putString("gType", type);
        data.putString("gTarget", TARGET);
        data.putString("gSourceVideo", AppHost.base + "/stream/video.mp4");
        data.putString("gSourceImagePortrait", AppHost.base + "/img/portrait.png");
        data.putString("gSourceImageLandscape", AppHost.base + "/img/landscape.png");
        data.putString("gSourceAudio", AppHost.base + "/stream/audio.mp3");
        data.putString("gSource", TARGET + "envivo");
        if (body != null) {
            Bundle notification = new Bundle();
            notification.putString("body", body);
            data.putBundle("notification", notification);
        }
        return data;
    }

    /** Delivers a push as GCM does: the app's listener service gets the message's data and handles it. */
    private static void deliver(Bundle data) {
        PushNotification service = Robolectric.buildService(PushNotification.class, new Intent().putExtras(data))
                .create().startCommand(0, 1).get();
        AppHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Taps the posted notification: the app opens with the push it carries. */
    private void tap() throws Exception {
        AppHost.launch(shadowOf(posted().contentIntent).getSavedIntent().getExtras());
    }

    /** The next activity the app starts. */
    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        AppHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The notification the app shows. */
    private Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachPushOpensTheScreenOfItsTypeWhichClosesAfterFiveSecondsAndOpensTheTargetOnTap() throws Exception {
        // The app's start gave the GeoQ server this install's GCM registration id as the device's push token.
        String registrationId = GoogleCloudMessaging.getInstance(app).register(app.getString(com.sydavo.bluradio.R.string.gcm_sender_id));
        SharedPreferences geoQ = app.getSharedPreferences("GeoQ", 0);
        AppHost.waitFor(() -> geoQ.getString("_notificationToken" + NotificacionesTest.CONNECTION, null) != null);
        User_InfoService.ParametersOut account = call(l -> User_InfoService.NewInstance.getInputData()
                .setResourceId(geoQ.getString("_accountId" + NotificacionesTest.CONNECTION, null))
                .execute(GeoQSDK.getInstance().getConfig(NotificacionesTest.CONNECTION).getAuth(), l));
        assertEquals(registrationId, account.getMessage().getData().getMobileToken());

        Object[][] screens = {
                {"video", "gSourceVideo", AndroidVideoPlayer.class, R.id.videoView},
                {"image", "gSourceImagePortrait", AndroidImage.class, R.id.imageView},
                {"audio", "gSourceAudio", MediaPlayerActivity.class, R.id.imageView},
                {"web", "gSource", AndroidWebView.class, R.id.webView}};
        for (Object[] screen : screens) {
            Bundle data = push((String) screen[0], null);
            deliver(data);
            assertNull(shadowOf(app).getNextStartedActivity()); // only the tap opens it
            tap();
            Intent opened = nextStarted();
            assertEquals(((Class<?>) screen[2]).getName(), opened.getComponent().getClassName());
            assertEquals(data.getString((String) screen[1]), opened.getStringExtra((String) screen[1]));
            assertEquals(TARGET, opened.getStringExtra("gTarget"));

            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[2], opened).setup().get();
            View close = activity.findViewById(R.id.buttonClose);
            assertEquals(View.INVISIBLE, close.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(View.VISIBLE, close.getVisibility());
            View content = activity.findViewById((Integer) screen[3]);
            content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            content.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(Uri.parse(TARGET), nextStarted().getData());
            close.performClick();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity()); // the browser only once for the tap
        }
    }

    @Test
    public void anAudioPushWhoseSourceCannotBePreparedStillOpensItsScreen() {
        Bundle data = push("audio", null);
        ShadowMediaPlayer.addException(DataSource.toDataSource(data.getString("gSourceAudio")), new IOException("unsupported format"));
        Activity activity = Robolectric.buildActivity(MediaPlayerActivity.class, new Intent().putExtras(data)).setup().get();
        activity.findViewById(R.id.buttonClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPushIsPostedAsANotificationWhoseTapOpensTheAppWhichEmitsThePushAndOpensItsScreen() throws Exception {
        deliver(push("image", "Nuevo episodio de Mañanas Blu"));
        assertNull(shadowOf(app).getNextStartedActivity());
        Notification posted = posted();
        assertEquals("Nuevo episodio de Mañanas Blu", posted.tickerText.toString());
        List<Bundle> pushes = new ArrayList<>();
        GeoQSDK.getInstance().addListener(new IGeoQSDKEventListener() {
            public void locationChangeEvent(String latitude, String longitude) {
            }

            public void dataEvent(String name, String data) {
            }

            public void pushEvent(Bundle data) {
                pushes.add(data);
            }
        });

        tap();
        assertEquals("image", pushes.get(0).getString("gType"));
        assertSame(posted, posted()); // not posted again
        Intent opened = nextStarted();
        assertEquals(AndroidImage.class.getName(), opened.getComponent().getClassName());
        assertEquals(AppHost.base + "/img/portrait.png", opened.getStringExtra("gSourceImagePortrait"));
    }

    @Test
    public void aTextPushIsShownAndTheNextPushWithoutTextKeepsNoneOfIt() {
        deliver(push("text", "Gol de Colombia"));
        AppHost.waitFor(() -> "Gol de Colombia".equals(ShadowToast.getTextOfLatestToast()));
        deliver(push("image", null));
        assertNull(posted().tickerText);
    }
}
