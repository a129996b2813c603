/*
 * Pauses the radio when a call rings or is answered, and on return to idle resumes it only if it
 * was recorded as playing. The isPlayRadio flag on HomeActivity carries that fact between
 * broadcasts.
 */
package com.sydavo.bluradio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;

import com.sydavo.bluradio.views.home.HomeActivity;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (HomeActivity.mMediaController != null){
            // The flag is recorded before the call state is checked: ringing while playing sets it
            // to true, and the later IDLE resumes and clears it. It is set only here and cleared
            // only on IDLE.
            if (HomeActivity.mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                HomeActivity.isPlayRadio = true;
            }
        }

        if ((intent.getStringExtra("state")).
                equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            HomeActivity.letsPauseAudio();
        } else if ((intent.getStringExtra("state")).
                equals(TelephonyManager.EXTRA_STATE_IDLE)){
            if (HomeActivity.isPlayRadio)
                HomeActivity.letsResumeAudio();
             HomeActivity.isPlayRadio = false;
        } else if ((intent.getStringExtra("state")).
                equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
            HomeActivity.letsPauseAudio();
        }
    }
}
