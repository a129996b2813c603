/*
 * Holds app-wide settings as public static fields: refresh values, two shared playback flags, the
 * base addresses of the remote content services, and two alarm identifiers. Any class can read or
 * reassign these fields, and every reader in the process sees the change. An instance built with a
 * Context reads the media bridge address from the private "BluPreferences" store. The static
 * getDate turns a timestamp into a short Spanish day, month and time label.
 */
package com.sydavo.bluradio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

    public static int REFRESH_RADIO_PROGRESS = 6000;
    public static int REFRESH_TIME = 20;
    /**
     * These flags are boxed Booleans and start as false; because they are static, every screen
     * reads and writes the same two values.
     */
    public static Boolean IsRadioPlaying = false;
    public static Boolean IsRadioPaused = false;

    //Service urls
    public static String GETTING_TAB = "http://admin.station.example/app-secciones";
    /**
     * Ends in an empty, percent-encoded args[1] query parameter, so callers append its value
     * straight onto the string.
     */
    public static String GET_CONTENT = "http://admin.station.example/rest/app/views/contents_service.json?display_id=page_2&limit=10&args%5B0%5D=all&args%5B1%5D=";
    public static String GETTING_STATION_LIST = "https://s3-us-west-1.amazonaws.com/app.station.example/app_main/senal-vivo";
    public static String GETTING_PROGRAMAS_LIST = "https://s3-us-west-1.amazonaws.com/app.station.example/app_main/programas";
    public static String GETTING_STORY_LIST_HOMEVIEW = "http://admin.station.example/app-destacados/all/all/all";
    /**
     * Ends in a slash, so callers append a path segment to it.
     */
    public static String GETTING_PROGRAMDETAIL = "http://admin.station.example/app-destacados/";
    public static String GETTING_MEDIA_URL = "";
    public static String GETTING_MEDIA_TOKEN = "https://s3-us-west-1.amazonaws.com/app.station.example/app_token.json";
    public static String GETTING_DETAIL = "http://admin.station.example/rest/node/entity_node/";
    /**
     * Its leading ".json" completes a path built from GETTING_DETAIL plus an identifier, and the
     * fields parameter lists the node fields requested.
     */
    public static String GETTING_DETAIL2 = ".json?fields=title,nid,type,body,created,field_image,field_lead,field_section,field_author,field_audio_brightcove,field_program,field_video_brightcove,field_video_embed,field_video_web,field_audio_embed,field_audio_mediastream,field_mediastream";
    public static String GETTING_PROGRAMACION = "https://s3-us-west-1.amazonaws.com/app.station.example/app_main/programacion2";
    public static String GETTING_PROGRAMACION0 = "https://s3-us-west-1.amazonaws.com/app.station.example/app_main/programacion";

    public static String PODCAST_LIST = "http://admin.station.example/podcast/app-main";

    //Constants
    public static int ALARM_ONE = 1;
    public static int ALARM_TWO = 2;

    /**
     * Held only so the instance method below can open shared preferences.
     */
    Context context;

    public Constants(Context context) {
        this.context = context;
    }

    /**
     * An instance method may share a name with the static field GETTING_MEDIA_URL; this one reads
     * the stored preference and ignores the field.
     */
    public String GETTING_MEDIA_URL() {
        SharedPreferences preferences = context.getSharedPreferences("BluPreferences", Context.MODE_PRIVATE);
        // getString returns the empty default when "urlMsBridgeService" has never been saved.
        String media_url = preferences.getString("urlMsBridgeService", "");
        return media_url;
    }

    // Formats the time in Spanish and shortens the month name
    public static String getDate(long milliSeconds) {
        String date = "";
        // A new formatter is built on each call, so callers never share one SimpleDateFormat
        // instance. The es-MX pattern gives full lowercase month names: a time of 14:30 on the 5th
        // of August formats as "05 agosto 14:30".
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM HH:mm", new Locale("es", "MX"));
        // The date is formatted again in each test, and only one month name can appear in a
        // result, so the order of the branches does not change the outcome. In the example, "05
        // agosto 14:30" becomes "05 Ago 14:30".
        if (formatter.format(milliSeconds).contains("agosto")) {
            date = formatter.format(milliSeconds).replace("agosto", "Ago");
            return date;
        } else if (formatter.format(milliSeconds).contains("enero")) {

            date = formatter.format(milliSeconds).replace("enero", "Ene");
            return date;
        } else if (formatter.format(milliSeconds).contains("febrero")) {

            date = formatter.format(milliSeconds).replace("febrero", "Feb");
            return date;
        } else if (formatter.format(milliSeconds).contains("marzo")) {

            date = formatter.format(milliSeconds).replace("marzo", "Mar");
            return date;
        } else if (formatter.format(milliSeconds).contains("abril")) {

            date = formatter.format(milliSeconds).replace("abril", "Abr");
            return date;
        } else if (formatter.format(milliSeconds).contains("junio")) {

            date = formatter.format(milliSeconds).replace("junio", "Jun");
            return date;
        } else if (formatter.format(milliSeconds).contains("julio")) {

            date = formatter.format(milliSeconds).replace("julio", "Jul");
            return date;
        } else if (formatter.format(milliSeconds).contains("septiembre")) {

            date = formatter.format(milliSeconds).replace("septiembre", "Sep");
            return date;
        } else if (formatter.format(milliSeconds).contains("octubre")) {

            date = formatter.format(milliSeconds).replace("octubre", "Oct");
            return date;
        } else if (formatter.format(milliSeconds).contains("noviembre")) {

            date = formatter.format(milliSeconds).replace("noviembre", "Nov");
            return date;
        } else if (formatter.format(milliSeconds).contains("diciembre")) {

            date = formatter.format(milliSeconds).replace("diciembre", "Dic");
            return date;
        } else if (formatter.format(milliSeconds).contains("mayo")) {

            date = formatter.format(milliSeconds).replace("mayo", "May");
            return date;
        }
        // Reached only when no listed month name appears in the formatted text; the full output is
        // then returned unchanged.
        return date = formatter.format(milliSeconds);

    }

}
