package com.sydavo.bluradio.radioPlayer;

import android.os.RemoteException;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Owns the life of the player notification. The service draws the notification itself
 * (customStatusBarNotification, id 2) on every state change; this class takes it down when the
 * service ends, because it is posted with FLAG_NO_CLEAR.
 */
public class MediaNotificationManager {

    /**
     * The id AudioPlayCompactService posts its notification under.
     */
    private static final int NOTIFICATION_ID = 2;

    private final AudioPlayCompactService mService;

    public MediaNotificationManager(AudioPlayCompactService service) throws RemoteException {
        mService = service;
    }

    /**
     * Nothing is posted yet: the service posts the notification when playback first changes state.
     */
    public void startNotification() {
    }

    public void stopNotification() {
        NotificationManagerCompat.from(mService).cancel(NOTIFICATION_ID);
    }
}
