/*
 * Turns a GeoQ push payload into either a posted notification or a direct launch of the screen
 * that matches its "gType". isGeoQNotification accepts a bundle whose "gType" is non-empty.
 * launchNotification then checks type and target and builds a notification whose tap reopens the
 * app with the payload. It either posts that notification or opens the video, image, audio or web
 * activity, or shows a toast for text. The single shared instance keeps type, target and body in
 * fields that every call overwrites, and both methods swallow all exceptions.
 */
package com.pelmerex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelmerex.GeoQSDK;

import geoq.com.geoqsdk.R;

public class PushChecker {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static PushChecker instance = new PushChecker();

    private String type = null;
    private String target = null;
    private String body = null;

    private PushChecker() {
    }

    public static PushChecker getInstance() {
        return instance;
    }
    /**
     * A null bundle yields false, because the exception is caught and res stays false.
     */
    public boolean isGeoQNotification(Bundle data) {
        boolean res = false;
        try {
            String type = data.getString("gType");
            if (type != null && !type.equals("")) res = true;
        } catch (Exception e) {
        }

        return res;
    }

    public void launchNotification(Context context, Bundle data, boolean post) {

        try {
            type = data.getString("gType");
            target = data.getString("gTarget");
            Bundle notificationb = data.getBundle("notification");
            // Reset so that a payload without a "notification" bundle doesn't reuse the previous
            // call's body.
            body = null;
            if (notificationb != null) {
                body = notificationb.getString("body");
            }
            String gSourceVideo = data.getString("gSourceVideo");
            String gSourceImagePortrait = data.getString("gSourceImagePortrait");
            String gSourceImageLandscape = data.getString("gSourceImageLandscape");
            String gSourceAudio = data.getString("gSourceAudio");
            String gSource = data.getString("gSource");

            // Only text may omit the target. Type "image" with target "" returns, type "text" with
            // target null continues, and type "" returns because it isn't "text".
            if (type == null || type.equals("") || target == null || target.equals("")) {
                if(type == null){
                    return;
                } else  if(!"text".equals(type)){
                    return;
                }
            }

            Notification notification;
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Launcher icon, body as ticker text (possibly null) and the current time as the
            // timestamp.
            notification = new Notification(R.drawable.ic_launcher, body, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Opaque green LED, on for 300 ms and off for 1000 ms in each blink cycle.
            notification.ledARGB = 0xFF00FF00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;

            // these flags relate to notification 'sounds' etc..
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
            // Posted when the push arrives, not when the app is opened from it. A tap opens the app
            // with the push, which GeoQSDK.checkGeoQNotification hands on, so a media push opens
            // its screen only then.
            notification.contentIntent = PendingIntent.getActivity(context, 0, context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName()).putExtras(data), PendingIntent.FLAG_UPDATE_CURRENT);
            if (post) {
                // The fixed id 1 makes each new push replace the one still shown.
                nm.notify(1, notification);
                // A text push goes on to show its toast as well; every other type stops here once
                // posted.
                if (!type.equals("text")) return;
            }

            if (type.equals("video")){

                Intent intent = new Intent(context, AndroidVideoPlayer.class);
                // Required because the start comes from the application context rather than from
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gSourceVideo", gSourceVideo);
                intent.putExtra("gTarget", target);
                context.getApplicationContext().startActivity(intent);

            }else if (type.equals("image")){

                Intent intent = new Intent(context, AndroidImage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gSourceImagePortrait", gSourceImagePortrait);
                intent.putExtra("gSourceImageLandscape", gSourceImageLandscape);
                intent.putExtra("gTarget", target);
                context.getApplicationContext().startActivity(intent);

            }else if (type.equals("audio")){

                Intent intent = new Intent(context, MediaPlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gSourceAudio", gSourceAudio);
                intent.putExtra("gSourceImagePortrait", gSourceImagePortrait);
                intent.putExtra("gSourceImageLandscape", gSourceImageLandscape);
                intent.putExtra("gTarget", target);
                context.getApplicationContext().startActivity(intent);

            }else if (type.equals("web")){

                Intent intent = new Intent(context, AndroidWebView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gSource", gSource);
                intent.putExtra("gTarget", target);
                context.getApplicationContext().startActivity(intent);

            }

            else if (type.equals("text")){
                // Posting to the SDK's main activity puts the toast on its UI thread, so this
                // method can be called from a non-UI thread.
                GeoQSDK.getInstance().getMainActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // body is read when the runnable runs, so a later launchNotification call
                        // made before then shows the newer text.
                        Toast.makeText(GeoQSDK.getInstance().getMainActivity(),body, Toast.LENGTH_LONG).show();
                    }
                });
            }

        } catch (Exception e) {
        }
    }
}
