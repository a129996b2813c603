// Stand-in for Google's GoogleCloudMessaging (play-services-gcm is not served): register gives this install's registration id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Returns the registration id of this install, made once and kept in its preferences.
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
        String registrationId = preferences.getString("registrationId", null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            preferences.edit().putString("registrationId", registrationId).apply();
        }
        return registrationId;
    }

}
