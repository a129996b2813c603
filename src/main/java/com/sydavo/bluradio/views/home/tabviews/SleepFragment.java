/*
 * Lets the user pick a sleep-timer duration in hours and minutes, then schedule or cancel a
 * one-shot broadcast to AlarmReceiver after that time. onCreateView restores the last saved
 * duration from Preferences into the two labels and the static counters, and routes every button
 * click to onClick. The up and down arrows change a counter and its label together. setAlarm reads
 * the labels back, saves them, and schedules the alarm at the current time plus the duration.
 * setAlarm and cancelAlarm build the same PendingIntent, so cancelling finds the alarm that was
 * set.
 */
package com.sydavo.bluradio.views.home.tabviews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavo.bluradio.R;
import com.sydavo.bluradio.broadcast.AlarmReceiver;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.utils.Utils;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.AppController;

import java.util.Calendar;

public class SleepFragment extends Fragment implements View.OnClickListener {
    ImageView uphour, upmin, lowhour, lowmin;
    TextView lblmin, lblhour;
    /**
     * Static, so the picked values are shared by every instance of this fragment; onCreateView
     * overwrites them from Preferences each time it runs.
     */
    static int lblhourValue;
    static int lblminValue;
    TextView headerText;
    Button deactivate, activate;
    Button btnBack;
    /**
     * Set by setAlarm; cancelAlarm looks it up itself when this instance never scheduled an alarm.
     */
    AlarmManager alarmManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep, container, false);
        init(view);
        ((HomeActivity) getActivity()).setRadioPlayerVIewFragment();
        // The saved format is "h:m" without padding: "1:5" is split and parsed to 1 and 5, then
        // shown as "01" and "05". With no saved value the labels show 00:00.
        if (Preferences.getData(getActivity(), Preferences.KEY_SLEEP_TIME).equals("")) {
            lblhourValue = 0;
            lblminValue = 0;
            lblhour.setText("00");
            lblmin.setText("00");
        } else {
            String[] separated = Preferences.getData(getActivity(), Preferences.KEY_SLEEP_TIME).split(":");
            lblhourValue = Integer.parseInt(separated[0]);
            lblminValue = Integer.parseInt(separated[1]);
            if (lblhourValue < 10) {
                lblhour.setText("0" + lblhourValue);
            } else {
                lblhour.setText("" + lblhourValue);
            }
            if (lblminValue < 10) {
                lblmin.setText("0" + lblminValue);
            } else {
                lblmin.setText("" + lblminValue);
            }
        }
        /**
         * for setting timer
         */
        uphour.setOnClickListener(this);
        upmin.setOnClickListener(this);
        lowhour.setOnClickListener(this);
        lowmin.setOnClickListener(this);
        headerText.setOnClickListener(this);
        deactivate.setOnClickListener(this);
        activate.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        Utils.setMontserratRegular(AppController.getContext(), headerText);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    HomeActivity.letsshare.setVisibility(View.GONE);
                    // Flag 1 pops the entry named "BackToAlarm" and every entry above it. The
                    // hardware back key also hides HomeActivity.letsshare, which the header and
                    // back button do not.
                    getActivity().getSupportFragmentManager().popBackStack("BackToAlarm", 1);
                    return true;
                }

                return false;
            }
        } );

        return view;
    }

    public void init(View view) {
        uphour = (ImageView) view.findViewById(R.id.uphour);
        upmin = (ImageView) view.findViewById(R.id.upmin);
        lowhour = (ImageView) view.findViewById(R.id.lowhour);
        lowmin = (ImageView) view.findViewById(R.id.lowmin);
        lblmin = (TextView) view.findViewById(R.id.lblmin);
        lblhour = (TextView) view.findViewById(R.id.lblhour);
        headerText = (TextView) view.findViewById(R.id.headerText);

        deactivate = (Button) view.findViewById(R.id.deactivate);
        activate = (Button) view.findViewById(R.id.activate);
        btnBack = (Button) view.findViewById(R.id.btnBack);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.headerText: {
                getActivity().getSupportFragmentManager().popBackStack("BackToAlarm", 1);
                break;
            }
            case R.id.btnBack: {
                getActivity().getSupportFragmentManager().popBackStack("BackToAlarm", 1);

                break;
            }
            case R.id.upmin: {
                setIncreatmentMin();
                break;
            }
            case R.id.uphour: {
                setIncreatmentHour();
                break;
            }
            case R.id.lowmin: {
                setDecreatmentMin();
                break;
            }
            case R.id.lowhour: {
                setDecreatmentHour();
                break;
            }
            // Only the pending alarm is cancelled; the saved duration stays, so the pickers show
            // it next time.
            case R.id.deactivate: {
                cancelAlarm();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.deactivatedsleep), Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.activate: {
                // Clears the activity's static flag before scheduling the new sleep alarm.
                HomeActivity.isAlarmCalledDSleep = false;
                setAlarm();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.activatedsleep), Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * for incrementing hour & min
     */
    public void setIncreatmentHour() {
        // The hour never rises above 23.
        if (lblhourValue == -1) {
            lblhourValue = 0;
        }
        if (lblhourValue < 23) {
            lblhourValue++;
            if (lblhourValue < 10) {
                lblhour.setText("0" + lblhourValue);
            } else {
                lblhour.setText("" + lblhourValue);
            }
        }

    }

    public void setIncreatmentMin() {
        // Minutes stop at 59 and do not carry into the hour, so a press at 59 does nothing.
        if (lblminValue < 59) {
            lblminValue++;
            if (lblminValue < 10) {
                lblmin.setText("0" + lblminValue);
            } else {
                lblmin.setText("" + lblminValue);
            }
        }
    }

    public void setDecreatmentHour() {
        // Stops at zero and does not wrap around to 23.
        if (lblhourValue > 0) {
            lblhourValue--;
            if (lblhourValue < 10) {
                lblhour.setText("0" + lblhourValue);
            } else {
                lblhour.setText("" + lblhourValue);
            }
        }
    }

    public void setDecreatmentMin() {
        if (lblminValue > 0) {
            lblminValue--;
            // The <= 9 test matches the < 10 test used elsewhere; both pad single digits with a
            // leading zero.
            if (lblminValue <= 9) {
                lblmin.setText("0" + lblminValue);
            } else {
                lblmin.setText("" + lblminValue);
            }
        }
    }

    private void setAlarm() {
        try {
            // The labels are read here rather than the counters; the arrow handlers keep the two
            // in step.
            lblhourValue = Integer.parseInt(lblhour.getText().toString().trim());
            lblminValue = Integer.parseInt(lblmin.getText().toString().trim());
            // Saved before scheduling, so the chosen duration is kept even if a step below throws.
            Preferences.setData(getActivity(), lblhourValue + ":" + lblminValue, Preferences.KEY_SLEEP_TIME);
            Calendar cal = Calendar.getInstance();
            int currentMinutes = cal.get(Calendar.MINUTE);
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
            int currentSecond = cal.get(Calendar.SECOND);
            // Adds the duration to the current clock fields and relies on Calendar's lenient
            // normalising. At 22:50:10 with 1 h 20 min picked, hour 23 and minute 70 become
            // 00:10:10 the next day.
            int alarmMinutes = lblminValue + currentMinutes;
            int alarmHour = lblhourValue + currentHour;
            Calendar alarm = Calendar.getInstance();
            alarm.set(Calendar.HOUR_OF_DAY, alarmHour);
            alarm.set(Calendar.MINUTE, alarmMinutes);
            alarm.set(Calendar.SECOND, currentSecond);
            long alarmMillis = alarm.getTimeInMillis();
            Intent intent = new Intent(getActivity(), AlarmReceiver.class);
            intent.setAction("Sleep");
            // Request code ALARM_TWO plus the action "Sleep" identify this PendingIntent. A second
            // activation gets the same one, so AlarmManager.set replaces the earlier alarm instead
            // of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), Constants.ALARM_TWO, intent, 0);
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device. A 00:00 duration yields the
            // current time, so the alarm fires right away.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmMillis, pendingIntent);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * for cancel the alarm
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        // must match the intent used in setAlarm for the cancel to find it
        intent.setAction("Sleep");
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), Constants.ALARM_TWO, intent, 0);
        // Null when this instance never called setAlarm, for example after the screen was
        // reopened.
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        }
        if (alarmManager != null) {
            alarmManager.cancel(sender);
        }
    }
}
