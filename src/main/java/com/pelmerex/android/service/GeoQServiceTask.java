package com.pelmerex.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.Configuration;
import com.pelmerex.Error;
import com.pelmerex.GeoQSDK;

import soa.api.user.location.UserLocation_UpdateLocationService;

/**
 * The SDK's location tracking service. GeoQSDK.startTrackingService starts it with the connection's
 * extras, which it keeps; GeoQServiceTaskReceiver (its check, every checking time of the connection)
 * and GeoQTrackerService (after a reboot) start it without extras, and it goes on with the kept ones.
 * It follows the device's location with the connection's tracking profile, and hands each location to
 * the SDK's listeners, to GeoQBroadcastReceiver subclasses and to the GeoQ server. It stops, and
 * forgets its extras, once GeoQSDK.stopTrackingService() has been called or the battery is below the
 * minimum level.
 */
public class GeoQServiceTask extends Service implements LocationListener {

    protected String apikey = null;
    protected int minBatteryLevel = 0;
    protected int locationType = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences preferences = getSharedPreferences("GeoQServiceTask", MODE_PRIVATE);
        if (intent != null && intent.hasExtra(GeoQSDK.GEOQ_APIKEY)) {
            preferences.edit().putString(GeoQSDK.GEOQ_APIKEY, intent.getStringExtra(GeoQSDK.GEOQ_APIKEY))
                    .putInt(GeoQSDK.MIN_BATTERY_LEVEL, intent.getIntExtra(GeoQSDK.MIN_BATTERY_LEVEL, 0))
                    .putInt(GeoQSDK.LOCATION_TYPE, intent.getIntExtra(GeoQSDK.LOCATION_TYPE, 0)).apply();
        }
        apikey = preferences.getString(GeoQSDK.GEOQ_APIKEY, null);
        minBatteryLevel = preferences.getInt(GeoQSDK.MIN_BATTERY_LEVEL, 0);
        locationType = preferences.getInt(GeoQSDK.LOCATION_TYPE, 0);
        if (stopIfDone()) {
            return START_NOT_STICKY;
        }
        Configuration config = GeoQSDK.getInstance().getConfig(apikey);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(locationType);
        // Asked again at each start, so a profile the server has given meanwhile applies.
        locationManager().requestLocationUpdates(config.getTrackingProfile().getMinUpdateTime(),
                config.getTrackingProfile().getMinDistance(), criteria, this, null);
        if (config.getCheckingTime() > 0) {
            alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + config.getCheckingTime(), check());
        }
        return START_STICKY;
    }

    /**
     * Stops the service when there is nothing to track, stopTrackingService() has been called or the
     * battery is below the minimum level.
     */
    private boolean stopIfDone() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean low = battery != null && battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) * 100
                < minBatteryLevel * battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (apikey == null || low || GeoQSDK.getInstance().isTrackingServiceReadyToStop()) {
            getSharedPreferences("GeoQServiceTask", MODE_PRIVATE).edit().clear().apply();
            stopSelf();
            return true;
        }
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (stopIfDone()) {
            return;
        }
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        GeoQSDK.getInstance().emitLocationChangeEvent(latitude, longitude);
        sendBroadcast(new Intent(GeoQBroadcastReceiver.ACTION_LOCATION_CHANGED).setPackage(getPackageName())
                .putExtra("com.crz.geoq.LOCATION", location));
        Configuration config = GeoQSDK.getInstance().getConfig(apikey);
        UserLocation_UpdateLocationService.NewInstance.getInputData().setResourceId(config.getDeviceId())
                .setLatitude(latitude).setLongitude(longitude).execute(config.getAuth(), new AsyncCallbackListener() {

                    @Override
                    public void onSuccess(Object res) {
                    }

                    @Override
                    public void onError(Error error) {
                    }
                });
    }

    // Abstract in LocationListener before API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        locationManager().removeUpdates(this);
        alarmManager().cancel(check());
        super.onDestroy();
    }

    private LocationManager locationManager() {
        return (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    /** The check: a broadcast to GeoQServiceTaskReceiver, which starts this service again. */
    private PendingIntent check() {
        return PendingIntent.getBroadcast(this, 0, new Intent(this, GeoQServiceTaskReceiver.class), 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
