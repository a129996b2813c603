/*
 * Receives messages through the GCM listener service and passes those with a non-empty "gType" to
 * PushChecker with post set to true, printing any exception.
 */
package com.pelmerex.push;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class PushNotification extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            if (PushChecker.getInstance().isGeoQNotification(data)) {
                PushChecker.getInstance().launchNotification(getApplicationContext(), data, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
