/*
 * Wraps one private SharedPreferences file for string, int and boolean values, keyed by the
 * constants below. Every call looks the file up again through the stored Context.
 */
package com.pelmeria.latinmusic.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /*
    * This class is to manage application preferences
    *
    * */

    public static final String DEVICE_IP = "device_ip";
    public static final String FAVORITES_LIST = "favorites_list";
    public static final String HOME_VIEW = "home_view";
    public static final String RADIO_PLAYING = "radio_playing";
    public static final String NOTIFICATION_CANCELLED = "notification_cancelled";
    private Context context;
    /**
     * All instances share this file name, so values written through one Preferences object are
     * seen by any other.
     */
    private static final String MY_PREFS_NAME = "COM.BABYRADIO";


    public Preferences(Context ctx) {
        this.context = ctx;
    }

    public void setString(String key, String str) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, str);
        // apply updates the in-memory values at once and writes to disk in the background, so no
        // failure is reported here.
        editor.apply();
    }

    public String getString(String key) {
        // Returns null for a key that was never set.
        return context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public void setInt(String key, int num) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, num);
        editor.apply();
    }

    public int getInt(String key) {
        // An unset key reads as 1, which can't be told apart from a stored 1.
        return context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getInt(key, 1);
    }

    public void setBool(String key, boolean bool) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, bool);
        editor.apply();
    }

    public boolean getBool(String key) {
        // An unset key reads as false.
        return context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
