package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Schedules alarms via AlarmManager with the best API level available.
 */
public class AlarmManagerHelper {

    /**
     * Schedules the alarm at the given trigger time.
     */
    public static void scheduleAlarm(Context context, long alarmTime, PendingIntent alarmSender) {
        // alarmTime is milliseconds since the epoch on every path.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int sdkApi = Build.VERSION.SDK_INT;
        // From Lollipop, alarmSender also serves as the show intent the system opens from its
        // alarm-clock icon.
        if (sdkApi >= Build.VERSION_CODES.LOLLIPOP) {
            // setAlarmClock takes wall-clock time, as RTC_WAKEUP does in the branches below.
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime, alarmSender), alarmSender);
        } else if (sdkApi >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmSender);
        } else {
            // Before KitKat set was already exact; from KitKat it may be deferred, hence setExact
            // above.
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmSender);
        }
    }

    /**
     * Only alarms whose PendingIntent equals alarmSender are removed. Others stay scheduled.
     */
    public static void cancelAlarm(Context context, PendingIntent alarmSender) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmSender);
    }
}
