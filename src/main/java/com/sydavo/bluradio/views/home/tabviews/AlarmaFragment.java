/*
 * Alarm menu screen with back, wake-up and sleep buttons. On creation it inflates the layout,
 * looks up the views, asks HomeActivity to set up its radio player view, and routes clicks to
 * onClick. The back key, the back button and the header all return to the home screen. The wake-up
 * button stacks DespertadorFragment over this screen; the sleep button first stops MusicService
 * and then stacks SleepFragment the same way.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.service.MusicService;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.AppController;

public class AlarmaFragment extends Fragment implements View.OnClickListener {

    Button btnBack;
    Button despertador;
    Button sleep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        // init must run first, because it fills the button fields used in the next lines.
        init(view);
        ((HomeActivity)getActivity()).setRadioPlayerVIewFragment();
        // This replaces the anonymous listener init set on btnBack, so back clicks go through
        // onClick below; both paths lead home.
        btnBack.setOnClickListener(this);
        despertador.setOnClickListener(this);
        sleep.setOnClickListener(this);

        // The view has to be focusable and focused to receive the back key in its key listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the down event of a back press acts; the matching up event returns false
                // and is left unconsumed.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN )
                {
                    Utils.ReplaceToHomeFragment(getActivity());
                    return true;
                }
                return false;
            }
        } );
        return view;
    }

    public void init(View view){
        btnBack = (Button) view.findViewById(R.id.btnBack);
        despertador = (Button) view.findViewById(R.id.despertador);
        sleep = (Button) view.findViewById(R.id.sleep);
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
    @Override
    public void onClick(View v) {

        // For a support fragment, this is the manager that holds this fragment.
        FragmentManager fragmentManager = getFragmentManager();
        switch (v.getId()) {
            case R.id.btnBack:
                Utils.ReplaceToHomeFragment(getActivity());
                break;
            case R.id.despertador:
                Fragment fragment = new DespertadorFragment();
                // add, not replace, keeps this screen underneath, and the back-stack entry
                // "BackToAlarm" lets a back press pop back to it.
                fragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("BackToAlarm").commit();
                break;
            case R.id.sleep:
                // The service is stopped before the sleep screen is shown.
                getActivity().stopService(new Intent(getActivity(), MusicService.class));
                Fragment fragment2 = new SleepFragment();
                fragmentManager.beginTransaction().add(R.id.container, fragment2).addToBackStack("BackToAlarm").commit();
                break;
        }
    }
}
