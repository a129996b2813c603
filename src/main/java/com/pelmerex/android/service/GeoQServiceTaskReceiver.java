package com.pelmerex.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The broadcast receiver which starts the GeoQServiceTask service when it is received.
 */
public class GeoQServiceTaskReceiver extends BroadcastReceiver {

    /**
     * Every intent delivered here starts GeoQServiceTask; its action and extras are not examined.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Log", "Running BroadcastReceiver");

        Intent service = new Intent(context, GeoQServiceTask.class);
        context.startService(service);
    }
}
