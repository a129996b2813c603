package com.sydavo.bluradio.radioPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.sydavo.bluradio.views.home.HomeActivity;

/**
 * Receives media buttons while the session is inactive and hands them to the session through the
 * activity's controller; without a controller there is no session to hand them to.
 */
public class RemoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null && HomeActivity.mMediaController != null) {
            HomeActivity.mMediaController.dispatchMediaButtonEvent(keyEvent);
        }
    }
}
