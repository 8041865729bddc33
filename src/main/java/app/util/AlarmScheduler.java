package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Schedules alarms via AlarmManager with the best API level available.
 */
public class AlarmScheduler {

    /**
     * Schedules the alarm at the given trigger time.
     */
    public static void scheduleAlarm(Context context, long alarmTime, PendingIntent alarmSender) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int sdkApi = Build.VERSION.SDK_INT;
        if (sdkApi >= Build.VERSION_CODES.LOLLIPOP) {
            // setAlarmClock takes wall-clock time, while the branches below use
            // ELAPSED_REALTIME_WAKEUP, so the same alarmTime is read on a different time base
            // depending on the API level.
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime, alarmSender), alarmSender);
        } else if (sdkApi >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, alarmSender);
        } else {
            // Before KitKat set was already exact; from KitKat it may be deferred, hence setExact
            // above.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, alarmSender);
        }
    }

    public static void cancelAlarm(Context context, PendingIntent alarmSender) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmSender);
    }
}
