package com.pelmerex.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import geoq.com.geoqsdk.R;

/**
 * Shows the web page of a push (extra gSource) full screen; the page scrolls, and a tap opens gTarget in the browser.
 */
public class AndroidWebView extends Activity {

    String urlTarget;
    WebView webView;
    int finishTime=5;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_web_view);
        Button buttonClose = (Button) findViewById(R.id.buttonClose);

        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonClose.setVisibility(View.VISIBLE);
            }
        }, finishTime*1000);

        Intent myIntent = getIntent(); // gets the previously created intent
        urlTarget = myIntent.getStringExtra("gTarget");
        String urlWeb = myIntent.getStringExtra("gSource");

        webView = (WebView) findViewById(R.id.webView);
        // Keeps the page's redirects inside this view instead of the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(urlWeb);

        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Uri uriUrl = Uri.parse(urlTarget);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                return true;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return tapDetector.onTouchEvent(event);
            }
        });
    }

    public void cancelActivity (View view) {
        finish();
    }

}
