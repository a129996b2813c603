package com.pelmerex.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelmerex.GeoQSDK;

/**
 * The SDK's location tracking service. GeoQSDK.startTrackingService starts it with the connection's
 * extras; GeoQServiceTaskReceiver and GeoQTrackerService start it without extras, and it keeps the last ones.
 * It stops once GeoQSDK.stopTrackingService() has been called.
 */
public class GeoQServiceTask extends Service {

    protected String api = null;
    protected String apikey = null;
    // GeoQSDK puts the unique device id under GOOGLE_PROJECT_ID.
    protected String uniqueDeviceId = null;
    protected int minBatteryLevel = 0;
    protected int locationType = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(GeoQSDK.GEOQ_APIKEY)) {
            api = intent.getStringExtra(GeoQSDK.GEOQ_API);
            apikey = intent.getStringExtra(GeoQSDK.GEOQ_APIKEY);
            uniqueDeviceId = intent.getStringExtra(GeoQSDK.GOOGLE_PROJECT_ID);
            minBatteryLevel = intent.getIntExtra(GeoQSDK.MIN_BATTERY_LEVEL, minBatteryLevel);
            locationType = intent.getIntExtra(GeoQSDK.LOCATION_TYPE, locationType);
        }
        if (GeoQSDK.getInstance().isTrackingServiceReadyToStop()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
