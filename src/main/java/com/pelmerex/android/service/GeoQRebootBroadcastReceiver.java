package com.pelmerex.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The broadcast receiver which starts the tracker service when it is received.
 */
public class GeoQRebootBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every intent delivered here starts the tracker service; the intent's action is not checked.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("GeoQ", "GeoQLog GeoQRebootBroadcastReceiver.onReceive()");

        Intent service = new Intent(context, GeoQTrackerService.class);
        context.startService(service);
    }
}
