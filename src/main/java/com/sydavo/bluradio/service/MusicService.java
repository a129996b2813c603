package com.sydavo.bluradio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * An empty service; the sleep screen stops it before opening. Playback is in
 * AudioPlayCompactService.
 */
public class MusicService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
