package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small helpers around the app's preferences file.
 */
public class PrefsUtils {

    /**
     * Reads an integer preference, returning the default when it is missing.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        String prefName = "MeadowAlarmClockPref";
        // Mode 0 is MODE_PRIVATE; every helper here uses the same preferences file name.
        SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
        // The contains check is redundant with the default argument of getInt, but a key stored
        // with another type still throws ClassCastException.
        if (prefs.contains(key)) {
            return prefs.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Reads a string preference, returning the default when it is missing.
     */
    public static String getString(Context context, String key, String defaultValue) {
        String prefName = "MeadowAlarmClockPref";
        SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
        if (prefs.contains(key)) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Stores an integer preference value.
     */
    public static void putInt(Context context, String key, int value) {
        String prefName = "MeadowAlarmClockPref";
        SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously and blocks the caller until the file is saved.
        editor.commit();
    }

    /**
     * Stores a string preference value.
     */
    public static void putString(Context context, String key, String value) {
        String prefName = "MeadowAlarmClockPref";
        SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
