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
        // Every helper here uses the same preferences file name.
        SharedPreferences prefs = context.getSharedPreferences("MeadowAlarmClockPref", Context.MODE_PRIVATE);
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
        SharedPreferences prefs = context.getSharedPreferences("MeadowAlarmClockPref", Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Stores an integer preference value.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("MeadowAlarmClockPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously and blocks the caller until the file is saved.
        editor.commit();
    }

    /**
     * Stores a string preference value.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("MeadowAlarmClockPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
