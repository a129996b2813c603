package com.sydavo.bluradio.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydavo.bluradio.utils.Constants;

import static com.sydavo.bluradio.utils.Preferences.KEY_ALARM_INTERVAL;
import static com.sydavo.bluradio.utils.Preferences.KEY_SET_ALARM_TIME;
import static com.sydavo.bluradio.utils.Preferences.getLongData;
import static com.sydavo.bluradio.utils.Preferences.setLongData;

/**
 * After a reboot or similar broadcast, schedules the stored alarm time again, moved forward by
 * whole intervals when it has passed.
 */
public class AutoStartAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /* reschedule only when an alarm time is stored (non-zero)
        * */
        if (getLongData(context, KEY_SET_ALARM_TIME) != 0) {
            setAlarm(context);
        }
    }

    private void setAlarm(Context mcontext) {
        try {
            // A passed time is advanced by whole intervals, since AlarmManager fires past RTC
            // times immediately.
            long setAlarmTime = getLongData(mcontext,KEY_SET_ALARM_TIME);
            while (setAlarmTime < System.currentTimeMillis())
                setAlarmTime += KEY_ALARM_INTERVAL;
            // The new time is stored first, because the schedule call below reads it back.
            setLongData(mcontext, setAlarmTime,KEY_SET_ALARM_TIME);

            Intent intent = new Intent(mcontext, AlarmReceiver.class);
            intent.setAction("Despertados");
            // The same action and request code as AlarmReceiver, so this replaces that pending
            // alarm rather than adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mcontext,
                    Constants.ALARM_ONE, intent, 0);

            AlarmManager alarmManager = (AlarmManager)mcontext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, getLongData(mcontext, KEY_SET_ALARM_TIME), pendingIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
