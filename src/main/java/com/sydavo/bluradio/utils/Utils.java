package com.sydavo.bluradio.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.TextView;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.views.home.tabviews.HomeFragment;
import com.sydavo.bluradio.volley.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    private static Typeface montserratRegular, montserratBold, montserratSemiBold;

    public static void setMontserratRegular(Context context, TextView textView) {
        if (montserratRegular == null)
            montserratRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
        textView.setTypeface(montserratRegular);
    }

    public static void setMontserratBold(Context context, TextView textView) {
        if (montserratBold == null)
            montserratBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.ttf");
        textView.setTypeface(montserratBold);
    }

    public static void setMontserratSemiBold(Context context, TextView textView) {
        if (montserratSemiBold == null)
            montserratSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf");
        textView.setTypeface(montserratSemiBold);
    }

    /**
     * Clears the back stack and shows Inicio in R.id.container. Calling it again does nothing
     * more: popBackStackImmediate first runs the pending replace, so the HomeFragment is found.
     */
    public static void ReplaceToHomeFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (!(fragmentManager.findFragmentById(R.id.container) instanceof HomeFragment)) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, HomeFragment.newInstance(0, ""))
                    .commitAllowingStateLoss();
        }
    }

    public static void printData(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * A new audio file in the app's external music folder (the callers pass type 1).
     */
    public static File getOutputMediaFile(int type) {
        File directory = AppController.getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return new File(directory, "AUD_" + DateOprations.getCurrentDate("yyyyMMddHHmmssSSS") + ".mp3");
    }

    public static void downloadFile(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
