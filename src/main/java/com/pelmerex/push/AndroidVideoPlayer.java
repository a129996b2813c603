package com.pelmerex.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

import geoq.com.geoqsdk.R;

/**
 * Plays the video of a push (extra gSourceVideo) full screen; a tap opens gTarget in the browser.
 */
public class AndroidVideoPlayer extends Activity {

    String urlTarget;
    VideoView videoView;
    int finishTime=5;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);
        Button buttonClose = (Button) findViewById(R.id.buttonClose);

        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonClose.setVisibility(View.VISIBLE);
            }
        }, finishTime*1000);

        getWindow().setFormat(PixelFormat.UNKNOWN);

        Intent myIntent = getIntent(); // gets the previously created intent
        urlTarget = myIntent.getStringExtra("gTarget");
        String urlVideo = myIntent.getStringExtra("gSourceVideo");

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(urlVideo));
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                Uri uriUrl = Uri.parse(urlTarget);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                videoView.stopPlayback();
                startActivity(launchBrowser);
                return true;
            }
        });
        videoView.start();
    }

    public void cancelActivity (View view) {
        videoView.stopPlayback();
        finish();
    }

}
