package com.pelmerex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.pelmerex.android.service.GeoQBroadcastReceiver;
import com.pelmerex.android.service.GeoQServiceTask;
import com.pelmerex.android.service.GeoQServiceTaskReceiver;
import com.pelmerex.android.service.GeoQTrackerService;
import com.pelmerex.database.LocalDatabaseWithSharedPreferences;
import com.pelmerex.push.GCMClientManager;
import com.sydavo.bluradio.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import geoqserver.GeoQServer;
import soa.api.user.User_InfoService;
import soa.api.user.location.UserLocation_ActiveProfileService;
import soa.api.user.location.UserLocation_UpdateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soa.api.GeoQServiceCallsTest.call;

/**
 * The device's side of GeoQ: push registration, location tracking and the geolocation prompts, on a
 * device registered with the GeoQ stand-in as an app registers it (initDevice).
 */
@RunWith(RobolectricTestRunner.class)
public class GeoQTrackingTest {

    private final GeoQSDK sdk = GeoQSDK.getInstance();

    private Application app;

    private Activity activity;

    private ILocalDatabase database;

    private LocationManager locationManager;

    private GeoQServer server;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        database = new LocalDatabaseWithSharedPreferences(app.getSharedPreferences("GeoQ", Context.MODE_PRIVATE));
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        server = GeoQServer.start();
        // The SDK of a new process: no connections yet (the SDK is one per process, and other tests open theirs).
        sdk.getConnectionNames().clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the app's GeoQ connection as an app does (initDevice) and waits until the device is registered. */
    private Configuration startDevice() throws Exception {
        sdk.setEnvironment(server.baseUrl(), GeoQServer.APIKEY).initDevice("bluradio", GeoQServer.APIKEY, database,
                "android-1", "Robolectric", "15", null);
        AppHost.waitFor(() -> database.readData("_accountId" + GeoQServer.APIKEY) != null);
        return sdk.getConfig(GeoQServer.APIKEY);
    }

    /** Runs the service the app started last, as the system does. */
    private <T extends Service> ServiceController<T> run(Class<T> service) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    @Test
    public void aNewRegistrationIdIsKeptAndSentToTheServerOnceTheDeviceIsRegistered() throws Exception {
        Configuration config = startDevice();
        sdk.checkRegistrationWithGCM(activity, "461839");
        AppHost.waitFor(() -> database.readData("_notificationToken" + GeoQServer.APIKEY) != null);
        String id = database.readData("_notificationToken" + GeoQServer.APIKEY);
        User_InfoService.ParametersOut info = call(listener -> User_InfoService.NewInstance.getInputData()
                .setResourceId(config.getDeviceId()).execute(config.getAuth(), listener));
        assertEquals(id, info.getMessage().getData().getMobileToken());

        List<Object> again = new ArrayList<>();
        new GCMClientManager(activity, "461839").registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                again.add(registrationId);
                again.add(isNewRegistration);
            }
        });
        assertEquals(List.of(id, false), again);
    }

    @Test
    public void trackingFollowsTheDeviceWithTheServersProfileAndHandsOnEachLocationUntilStopped() throws Exception {
        Configuration config = startDevice();
        // the device's tracking profile on the server, which initDevice reads at the next start
        call(listener -> UserLocation_UpdateService.NewInstance.getInputData().setResourceId(config.getDeviceId())
                .setExtra("[{\"name\":\"profileMinUpdateTime\",\"value\":\"60000\"},{\"name\":\"profileMinDistance\","
                        + "\"value\":\"25.5\"},{\"name\":\"profilePeriodicTaskTime\",\"value\":\"300\"}]")
                .execute(config.getAuth(), listener));
        startDevice();
        // logged in as the device again (the first start may have read the profile already)
        AppHost.waitFor(() -> config.getAuth().getUserType() == 3 && config.getCheckingTime() == 300000);
        List<String> events = new ArrayList<>();
        sdk.addListener(new IGeoQSDKEventListener() {
            public void locationChangeEvent(String latitude, String longitude) {
                events.add(latitude + "," + longitude);
            }

            public void dataEvent(String name, String data) {
            }

            public void pushEvent(Bundle data) {
            }
        });
        List<Location> broadcast = new ArrayList<>();
        app.registerReceiver(new GeoQBroadcastReceiver() {
            public void onLocationChanged(Context context, Location location) {
                broadcast.add(location);
            }
        }, new IntentFilter(GeoQBroadcastReceiver.ACTION_LOCATION_CHANGED));

        sdk.startTrackingService(activity);
        ServiceController<GeoQServiceTask> service = run(GeoQServiceTask.class);
        long started = SystemClock.elapsedRealtime();
        LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(60000, request.getIntervalMillis());
        assertEquals(25.5f, request.getMinUpdateDistanceMeters(), 0);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(4.6097);
        location.setLongitude(-74.0817);
        shadowOf(locationManager).simulateLocation(location);
        AppHost.waitFor(() -> broadcast.size() == 1);
        assertEquals(-74.0817, broadcast.get(0).getLongitude(), 0);
        assertEquals(List.of("4.6097,-74.0817"), events);
        AppHost.waitFor(() -> "4.6097".equals(((UserLocation_ActiveProfileService.ParametersOut) call(listener ->
                UserLocation_ActiveProfileService.NewInstance.getInputData().execute(config.getAuth(), listener)))
                .getMessage().getData().getLatitude()));

        // stopped: the service stops at its next check, which comes after the checking time
        sdk.stopTrackingService();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm check = alarms.peekNextScheduledAlarm();
        assertEquals(started + 300000, check.getTriggerAtMs());
        alarms.fireAlarm(check);
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void trackingStartedAgainRunsAfterAStopAndAfterARebootUntilTheBatteryIsLow() throws Exception {
        startDevice();
        sdk.startTrackingService(activity);
        ServiceController<GeoQServiceTask> first = run(GeoQServiceTask.class);
        sdk.stopTrackingService();
        app.sendBroadcast(new Intent(app, GeoQServiceTaskReceiver.class));
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        first.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        first.destroy();

        sdk.startTrackingService(activity);
        ServiceController<GeoQServiceTask> second = run(GeoQServiceTask.class);
        assertFalse(shadowOf(second.get()).isStoppedBySelf());
        second.destroy();
        // after a reboot the tracker service starts it with the extras it kept
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        run(GeoQTrackerService.class);
        ServiceController<GeoQServiceTask> rebooted = run(GeoQServiceTask.class);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 14)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(locationManager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        AppHost.waitFor(() -> shadowOf(rebooted.get()).isStoppedBySelf());
    }

    @Test
    public void geolocationPromptsShowWhenLocationIsOffOrNotYetAllowedAndKeepTheAnswer() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        sdk.askUserIfWantToBeTrackForFirstTime(activity, "¿Quieres alertas según tu ubicación?", "Sí", "No");
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Quieres alertas según tu ubicación?", shadowOf(asked).getMessage().toString());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", activity.getPreferences(Context.MODE_PRIVATE).getString("_allowTracking", null));
        sdk.askUserIfWantToBeTrackForFirstTime(activity, "¿Quieres alertas según tu ubicación?", "Sí", "No");
        sdk.checkGeolocationActive(activity, "Activa la ubicación", "Configurar", "Cancelar", false);
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        sdk.checkGeolocationActive(activity, "Activa la ubicación", "Configurar", "Cancelar", true);
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        sdk.checkGeolocationActive(activity, "Activa la ubicación", "Configurar", "Cancelar", false);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(asked, settings);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", activity.getPreferences(Context.MODE_PRIVATE).getString("_allowTracking", null));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
