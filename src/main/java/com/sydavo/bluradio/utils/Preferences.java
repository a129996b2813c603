package com.sydavo.bluradio.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the "BluPreferences" file. Setters take the value before the key.
 */
public class Preferences {

    /**
     * True while the user wants audio playing; kept in memory only.
     */
    public static boolean isPlay;

    public static final String KEY_RADIO_URL = "KEY_RADIO_URL";
    public static final String KEY_RADIO_NAME = "KEY_RADIO_NAME";
    public static final String KEY_RADIO_CHANNEL = "KEY_RADIO_CHANNEL";
    public static final String KEY_CURRENT_STATION_NAME = "KEY_CURRENT_STATION_NAME";
    public static final String KEY_CURRENT_STATION_URL = "KEY_CURRENT_STATION_URL";
    public static final String KEY_CURRENT_RADIO_CHANNEL = "KEY_CURRENT_RADIO_CHANNEL";
    public static final String KEY_DURATION = "KEY_DURATION";
    public static final String KEY_RADIO_PROGRESS_TIME = "KEY_RADIO_PROGRESS_TIME";
    public static final String KEY_PLAY_PAUSE_MANAGE = "KEY_PLAY_PAUSE_MANAGE";
    public static final String KEY_CURRENT_PLAY_PAUSE_MANAGE = "KEY_CURRENT_PLAY_PAUSE_MANAGE";
    public static final String KEY_NID_NOT_NULL = "KEY_NID_NOT_NULL";
    public static final String KEY_PARENT_PODCAST_ID = "KEY_PARENT_PODCAST_ID";
    public static final String KEY_ADAPTER_POSITION = "KEY_ADAPTER_POSITION";
    public static final String KEY_POSITION = "KEY_POSITION";
    public static final String KEY_ALARM_RADIO_URL = "KEY_ALARM_RADIO_URL";
    public static final String KEY_ALARM_RADIO_NAME = "KEY_ALARM_RADIO_NAME";
    public static final String KEY_ALARM_RADIO_DIAL = "KEY_ALARM_RADIO_DIAL";
    public static final String KEY_ALARM_ACTIVE = "KEY_ALARM_ACTIVE";
    public static final String KEY_CHECK_APP_OPEN = "KEY_CHECK_APP_OPEN";
    public static final String KEY_SET_ALARM_TIME = "KEY_SET_ALARM_TIME";
    public static final String KEY_SLEEP_TIME = "KEY_SLEEP_TIME";
    /**
     * Media bridge base URL; Constants.GETTING_MEDIA_URL() reads it under this name.
     */
    public static final String KEY_URL_MS_BRIDGE = "urlMsBridgeService";
    /**
     * GeoQ environment (server base URL) of the app's GeoQ connection; R.string.geoq_environment when empty.
     */
    public static final String KEY_GEOQ_ENVIRONMENT = "geoqEnvironment";

    /**
     * Not a key: the time in ms between two firings of the wake-up alarm (one day).
     */
    public static final long KEY_ALARM_INTERVAL = AlarmManager.INTERVAL_DAY;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BluPreferences", Context.MODE_PRIVATE);
    }

    public static void setData(Context context, String value, String key) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getData(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setIntData(Context context, int value, String key) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * -1 when nothing is stored.
     */
    public static int getIntData(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static void setLongData(Context context, long value, String key) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLongData(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    public static void setBooleanData(Context context, boolean value, String key) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanData(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }
}
