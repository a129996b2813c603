/*
 * Broadcast receiver that answers any intent delivered to it by showing a fixed long toast and
 * doing nothing else.
 */
package com.sydavo.bluradio.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MusicReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Onreciver", Toast.LENGTH_LONG).show();
    }
}
