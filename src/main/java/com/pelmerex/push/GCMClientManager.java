package com.pelmerex.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets the GCM registration id of this install for a Google project.
 */
public class GCMClientManager {

    private static final String PROPERTY_REG_ID = "registration_id";

    private final Activity activity;
    private final String projectNumber;

    public GCMClientManager(Activity activity, String projectNumber) {
        this.activity = activity;
        this.projectNumber = projectNumber;
    }

    /**
     * Hands the registration id to the handler: the stored one as not new, or else a new one got from
     * GCM off the main thread and stored. A failed registration is logged and the handler is not called.
     */
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final SharedPreferences preferences = activity.getSharedPreferences("GCMClientManager", Context.MODE_PRIVATE);
        String registrationId = preferences.getString(PROPERTY_REG_ID + projectNumber, null);
        if (registrationId != null) {
            handler.onSuccess(registrationId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(activity).register(projectNumber);
                } catch (IOException e) {
                    Log.e("GeoQ", "GCM registration failed: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String registrationId) {
                if (registrationId != null) {
                    preferences.edit().putString(PROPERTY_REG_ID + projectNumber, registrationId).apply();
                    handler.onSuccess(registrationId, true);
                }
            }
        }.execute();
    }

    public static abstract class RegistrationCompletedHandler {

        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

    }

}
