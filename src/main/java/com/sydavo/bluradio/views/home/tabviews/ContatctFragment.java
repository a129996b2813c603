/*
 * Contact screen with four social icons, a back button and a header. Each icon opens a link taken
 * from string resources with an ACTION_VIEW intent. The Facebook icon goes through
 * getFacebookIntent, which rewrites the link for the Facebook app when that app is installed and
 * enabled. The back button and the header return home, and the back key does the same after hiding
 * HomeActivity's static letsshare view.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.AppController;

public class ContatctFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        init(view);
        ((HomeActivity)getActivity()).setRadioPlayerVIewFragment();
        // Focus is required for the view's key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Both the down and up events of one press reach this branch; only the down event
                // acts.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if( event.getAction() == KeyEvent.ACTION_DOWN )
                    {
                        // Of the three ways back to the home screen, only the back-key path hides
                        // the static letsshare view.
                        HomeActivity.letsshare.setVisibility(View.GONE);
                        Utils.ReplaceToHomeFragment(getActivity());
                    }
                    // Returning true for the up event as well consumes the whole press, so the
                    // activity never runs its own back handling for it.
                    return true;
                }
                return false;

            }
        } );
        return view;
    }

    // Opens the page in the Facebook app when it is installed and enabled
    public Intent getFacebookIntent(String url){

        PackageManager pm = getContext().getPackageManager();
        Uri uri = Uri.parse(url);
        try
        {
            // When the app is not installed, getApplicationInfo throws NameNotFoundException; the
            // empty catch then keeps the plain web uri. A disabled app also keeps the plain uri.
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled)
            {
                // The page address is appended unencoded after "href=" in the app's facewebmodal
                // scheme.
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch(PackageManager.NameNotFoundException ignored) {}

        // The same view action serves both cases, so the Facebook app or a browser handles the
        // link depending on which uri was chosen.
        return new Intent(Intent.ACTION_VIEW, uri);
    }


    public void init(View view){
        Button btnBack = (Button)view.findViewById(R.id.btnBack);
        ImageView facebook= (ImageView) view.findViewById(R.id.facebook);
        ImageView twitter= (ImageView) view.findViewById(R.id.twitter);
        ImageView instagram= (ImageView) view.findViewById(R.id.instagram);
        ImageView gplus= (ImageView) view.findViewById(R.id.gplus);

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no installed app can open
                // the link, and none of these listeners catches it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.instagram))));

            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.twitter))));

            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other icons, this one goes through getFacebookIntent, so it can open
                // inside the Facebook app.
                startActivity(getFacebookIntent(getResources().getString(R.string.facebook)));
            }
        });
        gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.gplus))));
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });
        TextView headerText = (TextView)view.findViewById(R.id.headerText);
        Utils.setMontserratRegular(AppController.getContext(), headerText);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.ReplaceToHomeFragment(getActivity());
            }
        });
    }
}
