/*
 * Shows a full-screen image fetched from a pushed URL and opens the push's target link when the
 * image is tapped. onCreate reads both image URLs and "gTarget" from the launching intent. It
 * picks one URL by the orientation at creation time and gives it to a DownloadImageTask, which
 * fetches and decodes it off the main thread and sets it on the ImageView when done. A Handler
 * post reveals the close button after finishTime seconds, and cancelActivity finishes the screen.
 */
package com.pelmerex.push;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import geoq.com.geoqsdk.R;

import java.io.InputStream;
import java.net.URL;

public class AndroidImage extends Activity {

    String urlImg;
    String urlImgLand;
    String urlTarget;

    ImageView imageView;
    /**
     * Seconds before the close button is made visible; postDelayed gets finishTime*1000, so 5
     * gives 5000 ms.
     */
    int finishTime=5;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_image);
        Button buttonClose = (Button) findViewById(R.id.buttonClose);

        mHandler = new Handler();
        // The Handler is created on the main thread here, so the runnable also runs there and may
        // touch the button directly.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonClose.setVisibility(View.VISIBLE);
            }
        }, finishTime*1000);

        getWindow().setFormat(PixelFormat.UNKNOWN);
        imageView = (ImageView) findViewById(R.id.imageView);

        Intent myIntent = getIntent(); // gets the previously created intent
        String urlImgAux = myIntent.getStringExtra("gSourceImagePortrait");
        String urlImgLandAux = myIntent.getStringExtra("gSourceImageLandscape");
        urlTarget = myIntent.getStringExtra("gTarget");

        // Orientation is read once; any value other than landscape or portrait starts no download
        // and leaves the view as the layout sets it.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            new DownloadImageTask(imageView,true).execute(urlImgLandAux);
        }
        else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT){
            new DownloadImageTask(imageView,false).execute(urlImgAux);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Uri uriUrl = Uri.parse(urlTarget);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });
    }

    public void cancelActivity (View view) {
        finish();
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        Boolean isLand;

        public DownloadImageTask(ImageView bmImage, Boolean isLand) {
            this.bmImage = bmImage;
            this.isLand = isLand;
        }

        /**
         * Only urls[0] is used; any failure while opening or decoding is logged, and the method
         * returns null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bm = null;
            InputStream in = null;
            try {
                in = new URL(urldisplay).openStream();
                bm = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            } finally {
                // Closing runs whether decoding succeeded or failed; an error on close is dropped
                // because the result is already settled.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return bm;
        }

        /**
         * Runs on the UI thread; a null result clears the view's image.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bmImage.setImageBitmap(result);
        }
    }


}
