/*
 * Handles two broadcast actions. "Despertados" reads the first stored alarm row; if it is active,
 * it books the next firing and, when today's day flag is "1", plays the alarm station. "Sleep"
 * tells AudioPlayCompactService to pause with isALarmActive false. The station, URLs and alarm
 * time pass between this receiver, the player and HomeActivity through Preferences.
 */
package com.sydavo.bluradio.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydavo.bluradio.database.SetAlarmManager;
import com.sydavo.bluradio.radioPlayer.AudioPlayCompactService;
import com.sydavo.bluradio.utils.Constants;
import com.sydavo.bluradio.utils.Preferences;
import com.sydavo.bluradio.views.home.HomeActivity;
import com.sydavo.bluradio.volley.AppController;
import com.sydavo.bluradio.volley.CheckConnection;

import java.util.ArrayList;
import java.util.Calendar;

import static com.sydavo.bluradio.utils.Preferences.KEY_ALARM_ACTIVE;
import static com.sydavo.bluradio.utils.Preferences.KEY_ALARM_RADIO_DIAL;
import static com.sydavo.bluradio.utils.Preferences.KEY_ALARM_RADIO_NAME;
import static com.sydavo.bluradio.utils.Preferences.KEY_ALARM_RADIO_URL;
import static com.sydavo.bluradio.utils.Preferences.getBooleanData;
import static com.sydavo.bluradio.utils.Preferences.getData;
import static com.sydavo.bluradio.utils.Preferences.setBooleanData;
import static com.sydavo.bluradio.utils.Preferences.setData;
import static com.sydavo.bluradio.volley.AppController.getContext;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // This action string must match the one set on the PendingIntent in setAlarm() and in
        // AutoStartAlarm.
        if (intent.getAction().equals("Despertados")) {

            SetAlarmManager mAlarmManager = new SetAlarmManager(context);
            // The database is opened before the query runs.
            mAlarmManager.open();

            // Only row 0 is used. With no rows nothing happens, and no next alarm is booked, so
            // the chain of alarms stops.
            ArrayList<SetAlarmManager> getListOfSetAlarm = mAlarmManager.getListOfSetAlarm("");
            if (getListOfSetAlarm.size() > 0) {
                getListOfSetAlarm.get(0).getPkId();
                String getSunday = getListOfSetAlarm.get(0).getTxtSunday();
                String getMonday = getListOfSetAlarm.get(0).getTxtMonday();
                String getTuesday = getListOfSetAlarm.get(0).getTxtTuesday();
                String getWednesday = getListOfSetAlarm.get(0).getTxtWednesday();
                String getThursday = getListOfSetAlarm.get(0).getTxtThursday();
                String getFriday = getListOfSetAlarm.get(0).getTxtFriday();
                String getSaturday = getListOfSetAlarm.get(0).getTxtSaturday();
                getListOfSetAlarm.get(0).getTxtTime();
                // Only the value 1 counts as active; any other value skips both rescheduling and
                // playback, which also ends the chain.
                int getIsActivate = getListOfSetAlarm.get(0).getIsActivate();


                if (getIsActivate == 1) {
                    // An active alarm is set again for the next day on every firing, chosen day or not.
                    setAlarm();
                    // The weekday comes from the device's default calendar at firing time.
                    // Example: on Calendar.MONDAY the Monday text is trimmed, so "1" or " 1 "
                    // plays and "0" does not.
                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_WEEK);

                    // If today's flag is off, playRadio() is not called.
                    switch (day) {
                        case Calendar.SUNDAY:
                            if (getSunday.toString().trim().equals("1"))
                            playRadio(context);
                            break;
                        case Calendar.MONDAY:
                            if (getMonday.toString().trim().equals("1"))
                                playRadio(context);
                            break;
                        case Calendar.TUESDAY:
                            if (getTuesday.toString().trim().equals("1"))
                                playRadio(context);
                            break;
                        case Calendar.WEDNESDAY:
                            if (getWednesday.toString().trim().equals("1"))
                                playRadio(context);
                            break;
                        case Calendar.THURSDAY:
                            if (getThursday.toString().trim().equals("1"))
                                playRadio(context);
                            break;
                        case Calendar.FRIDAY:
                            if (getFriday.toString().trim().equals("1"))
                                playRadio(context);
                            break;
                        case Calendar.SATURDAY:
                            if (getSaturday.toString().trim().equals("1"))
                                playRadio(context);
                            break;
                    }
                }

            }
        }

        // This is a separate if, not an else. It ignores case here, while "Despertados" must match
        // exactly.
        if (intent.getAction().equalsIgnoreCase("Sleep")) {

            // Pausing goes straight to the service through the application context; the false
            // extra marks it as not an alarm-driven action.
            Intent service1 = new Intent(AppController.getContext(), AudioPlayCompactService.class);
            service1.setAction("pause");
            service1.putExtra("isALarmActive", false);
            AppController.getContext().startService(service1);

        }
    }

    /**
     * Copies the alarm station into the radio and current station keys (the live player plays and
     * shows the current station), then plays it when online and a radio URL is stored.
     */
    public void playRadio(Context mCOntext) {
        // All six copies happen before the network check, so the alarm station becomes the current
        // station even when nothing plays.
        setData(getContext(), getData(getContext(), KEY_ALARM_RADIO_URL), Preferences.KEY_RADIO_URL);
        setData(getContext(), getData(getContext(), KEY_ALARM_RADIO_NAME), Preferences.KEY_RADIO_NAME);
        setData(getContext(), getData(getContext(), KEY_ALARM_RADIO_DIAL), Preferences.KEY_RADIO_CHANNEL);
        setData(getContext(), getData(getContext(), KEY_ALARM_RADIO_URL), Preferences.KEY_CURRENT_STATION_URL);
        setData(getContext(), getData(getContext(), KEY_ALARM_RADIO_NAME), Preferences.KEY_CURRENT_STATION_NAME);
        setData(getContext(), getData(getContext(), KEY_ALARM_RADIO_DIAL), Preferences.KEY_CURRENT_RADIO_CHANNEL);
        // The empty check reads KEY_RADIO_URL, which was just copied from the alarm URL, so an
        // alarm with no stored URL plays nothing.
        if (CheckConnection.isNetworkAvailable(mCOntext) && !getData(mCOntext, Preferences.KEY_RADIO_URL).equals("")) {
            // If the app is not open, HomeActivity is launched instead of telling the service to
            // play; KEY_ALARM_ACTIVE tells it to play the alarm station.
            if (!getBooleanData(getContext(), Preferences.KEY_CHECK_APP_OPEN)) {
                setBooleanData(getContext(), true, KEY_ALARM_ACTIVE);
                Intent service1 = new Intent(AppController.getContext(), HomeActivity.class);
                service1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppController.getContext().startActivity(service1);
            } else {
                Intent service1 = new Intent(AppController.getContext(), AudioPlayCompactService.class);
                service1.putExtra("isALarmActive", true);
                service1.setAction("play");
                AppController.getContext().startService(service1);
            }
        }
    }

    /**
     * Replaces the pending "Despertados" alarm for request code ALARM_ONE. The next trigger is the
     * stored time T plus KEY_ALARM_INTERVAL, stored as the new T.
     */
    private void setAlarm() {
        try {
            Intent intent = new Intent(AppController.getContext(), AlarmReceiver.class);
            intent.setAction("Despertados");
            // Request code ALARM_ONE and the same action make this PendingIntent match the one
            // booked earlier, so cancel() removes that alarm before it is replaced.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppController.getContext(),
                    Constants.ALARM_ONE, intent, 0);

            AlarmManager alarmManager = (AlarmManager) AppController.getContext().getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pendingIntent);

            // Example: with a stored T of 1000 and an interval of 500, the new T is 1500. Exactly
            // one interval is added, so if T plus the interval is still in the past, the RTC alarm
            // fires at once.
            Preferences.setLongData(AppController.getContext(), Preferences.getLongData(AppController.getContext(), Preferences.KEY_SET_ALARM_TIME) + Preferences.KEY_ALARM_INTERVAL, Preferences.KEY_SET_ALARM_TIME);
            alarmManager.set(AlarmManager.RTC_WAKEUP, Preferences.getLongData(AppController.getContext(), Preferences.KEY_SET_ALARM_TIME), pendingIntent);

        } catch (Exception e) {
            // On any exception the trace is printed and no next alarm is booked.
            e.printStackTrace();
        }

    }
}
