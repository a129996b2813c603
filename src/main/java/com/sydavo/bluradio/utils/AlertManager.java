package com.sydavo.bluradio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AlertManager {

    /**
     * Posted to the main looper, so worker threads may call it.
     */
    public static void showToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A dialog needs an Activity window; with any other context the message is shown as a toast.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        if (!(context instanceof Activity)) {
            showToast(context, message);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
