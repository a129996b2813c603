package com.pelmerex.android.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * The broadcast receiver which receives location updates.
 */
public abstract class GeoQBroadcastReceiver extends WakefulBroadcastReceiver {
    public static final String ACTION_LOCATION_CHANGED = "com.crz.geoq.action.LOCATION_CHANGED";

    /**
     * Any other action is ignored. The location is read from the "com.crz.geoq.LOCATION" extra and
     * is null when that extra is absent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (ACTION_LOCATION_CHANGED.equals(action)) {
            onLocationChanged(context, (Location) intent.getParcelableExtra("com.crz.geoq.LOCATION"));
        }
    }

    /**
     * This method is invoked when an intent with action ACTION_LOCATION_CHANGED is received.
     * @param context The context
     * @param location The new location
     */
    public abstract void onLocationChanged(Context context, Location location);

}
