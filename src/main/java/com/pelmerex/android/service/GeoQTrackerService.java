package com.pelmerex.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The tracker service GeoQRebootBroadcastReceiver starts: it hands over to GeoQServiceTask, so one
 * tracking service runs.
 */
public class GeoQTrackerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, GeoQServiceTask.class));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
