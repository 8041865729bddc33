/*
 * Schedules alarm wake-ups as broadcast PendingIntents whose request code is the alarm id, so each
 * new schedule for an id replaces the previous one. computeNextAlarm does most of the work. It
 * cancels the old intent and uses a saved repeat-force time if one is still ahead. Otherwise it
 * places the trigger at the alarm's hour and minute, advancing by insistence intervals or by days,
 * skipping unselected weekdays and anything before the finish time, and finally moving the trigger
 * earlier by a careful-minutes offset. scheduleAlarm and snoozeAlarm write database values that
 * later computeNextAlarm calls read back.
 */
package earth.rasull.forestgrass.alarmclock;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.data.DatabaseHelper;
import app.util.AlarmManagerHelper;
import earth.rasull.forestgrass.alarmclock.broadcast.AlarmClockShowActivityBroadcast;
import earth.rasull.forestgrass.alarmclock.model.Alarm;

import java.util.Calendar;

public class AlarmScheduler {

    public static void scheduleAlarm(Context context, Alarm alarm) {
        // Cancelling first clears the old trigger before a new one is set from now.
        cancelAlarmIntent(context, alarm.getAlarmId());
        Calendar aCal = Calendar.getInstance();
        aCal.add(Calendar.MINUTE, alarm.getInsistencePeriod());
        // Storing the time as repeat-force lets a later computeNextAlarm call reuse exactly this
        // trigger, as long as it is still ahead and after the finish time.
        saveNextTrigger(context, alarm.getAlarmId(), aCal.getTimeInMillis());
        setSystemAlarm(context, alarm.getAlarmId(), aCal.getTimeInMillis());
    }

    public static void cancelAlarmIntent(Context context, int alarmId) {
        // The intent matches setSystemAlarm's receiver, action and request code; extras play no
        // part in PendingIntent matching, so the lookup finds the scheduled intent even though
        // this one has no alarmClockId.
        Intent intent = new Intent(context, AlarmClockShowActivityBroadcast.class);
        intent.setAction(AlarmClockShowActivityBroadcast.INTENT_SHOW_CLOCK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarmId, intent, 0);
        AlarmManagerHelper.cancelAlarm(context, pendingIntent);
    }

    public static final String INTENT_UPDATE_ALARM_STATE =
            "example.devstudio.alarmclock.broadcast.UPDATE_ALARM_STATE";

    /** @return true when next alarm time found in future */
    private static boolean advanceByInterval(Alarm alarm, Calendar calendar, long currentTime, long nextAlarm) {
        // Finds the first repeat at or after currentTime and moves the calendar by that many
        // intervals. Example: the alarm was at 7:00, it is now 7:12, period 5, amount 3. Repeat 1
        // (7:05) and repeat 2 (7:10) are past, repeat 3 (7:15) is not, so 15 minutes are added and
        // true is returned. If the amount is 0 or every repeat is past, the calendar is untouched
        // and the result is false.
        boolean timeFound = false;
        int interval = alarm.getInsistencePeriod();
        int periodMillis = alarm.getInsistencePeriod() * 60 * 1000;
        int rep = 0;
        while (rep < alarm.getInsistenceAmount()) {
            rep++;
            if (nextAlarm + (periodMillis * rep) >= currentTime) {
                calendar.add(Calendar.MINUTE, (interval * rep));
                timeFound = true;
                break;
            }
        }

        return timeFound;
    }

    public static void sendUpdateBroadcast(Context context) {
        // MainActivity's receiver listens for this action and calls handleBack on its alarm list
        // page.
        Intent broadcastIntent = new Intent(INTENT_UPDATE_ALARM_STATE);
        context.sendBroadcast(broadcastIntent);
    }

    public static Alarm reloadAlarm(Context context, int alarmId) {
        DatabaseHelper db = new DatabaseHelper(context);
        Alarm alarm = db.getAlarmSettings(alarmId);
        // The helper is closed before computeNextAlarm, which may open its own helper through
        // setAlarmEnabled.
        db.close();
        computeNextAlarm(context, alarm, false);
        return alarm;
    }

    public static void computeNextAlarm(Context context, Alarm alarm, boolean nextAfterNow) {
        if (alarm == null)
            return;

        // The cancel runs before the active check, so deactivating an alarm and recomputing
        // removes its pending trigger.
        cancelAlarmIntent(context, alarm.getAlarmId());
        if (alarm.isActive() != 1)
            return;

        final long disabledTime = alarm.getFinish();

        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTime().getTime();
        // The extra second makes a trigger at the current instant count as past, so a just-fired
        // alarm is not rescheduled for the same moment.
        long computeTime = nextAfterNow ? currentTime + 1000 : currentTime;

        long nextTime = 0;
        long repeatForce = alarm.getRepeatForce();
        // A forced repeat time wins only if it is not before computeTime and is after the finish
        // time. It is not cleared here, so it keeps winning until it passes.
        if (repeatForce >= computeTime && repeatForce > disabledTime) {
            setSystemAlarm(context, alarm.getAlarmId(), repeatForce);
            return;
        }

        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        calendar.set(Calendar.MINUTE, alarm.getMinute());
        calendar.set(Calendar.SECOND, 0);

        nextTime = calendar.getTime().getTime();
        boolean timeFound = false;
        // If today's time has already passed, insistence repeats are tried, but only when the
        // finish time is also behind. Otherwise the trigger moves to the same time tomorrow.
        if (nextTime <= computeTime) {
            if (disabledTime < computeTime)
                timeFound = advanceByInterval(alarm, calendar, computeTime, nextTime);

            if (!timeFound)
                calendar.add(Calendar.DATE, 1);
        }

        if (!timeFound) {
            if (alarm.hasRepeatDays()) {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so getDayOfWeek receives
                // indexes 0 to 6, starting at Sunday.
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                boolean repeatForDay = alarm.getDayOfWeek(dayOfWeek - 1) == 1;

                // Steps forward one day at a time, wrapping Saturday back to Sunday. The loop ends
                // only on a selected weekday whose trigger is not before the finish time.
                while (!repeatForDay || disabledTime > calendar.getTime().getTime()) {
                    calendar.add(Calendar.DATE, 1);
                    dayOfWeek++;
                    if (dayOfWeek > 7) {
                        dayOfWeek = 1;
                    }
                    repeatForDay = alarm.getDayOfWeek(dayOfWeek - 1) == 1;
                }
            } else {
                // A one-shot alarm whose finish time is still ahead is marked inactive in the
                // database, yet the system alarm below is still set.
                if (disabledTime > calendar.getTime().getTime())
                    setAlarmEnabled(context, alarm.getAlarmId(), false);
            }

            int beforeRange = alarm.getCarefulMinutesBefore(computeTime, calendar.getTime().getTime());
            // Example: with a 7:00 trigger and beforeRange 20, the trigger becomes 6:40.
            if (beforeRange > 0)
                calendar.add(Calendar.MINUTE, beforeRange * -1);
        }

        nextTime = calendar.getTimeInMillis();
        setSystemAlarm(context, alarm.getAlarmId(), nextTime);
    }

    public static void setAlarmEnabled(Context context, int alarmId, boolean enabled) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.setAlarmActive(alarmId, enabled);
        db.close();
    }

    public static long snoozeAlarm(Context context, int alarmId) {
        Calendar nextTime = Calendar.getInstance();
        // Snooze pushes the finish time six hours ahead. reloadAlarm then recomputes, so no
        // trigger lands before that time.
        nextTime.add(Calendar.HOUR, 6);
        long nextLong = nextTime.getTime().getTime();
        DatabaseHelper db = new DatabaseHelper(context);
        db.setAlarmFinish(alarmId, nextLong);
        db.close();
        reloadAlarm(context, alarmId);
        return nextLong;
    }

    private static void saveNextTrigger(Context context, int alarmId, long nextTrigger) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.setAlarmRepeatForce(alarmId, nextTrigger);
        db.close();
    }

    private static void setSystemAlarm(Context context, int alarmId, long nextTime) {
        Intent alarmIntent = new Intent(context, AlarmClockShowActivityBroadcast.class);
        alarmIntent.setAction(AlarmClockShowActivityBroadcast.INTENT_SHOW_CLOCK);
        alarmIntent.putExtra("alarmClockId", alarmId);

        // FLAG_UPDATE_CURRENT swaps the extras into any existing matching PendingIntent, so the
        // alarmClockId stays current for that request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar alarmTime = Calendar.getInstance();
        // This calendar is used only to format the log line.
        alarmTime.setTimeInMillis(nextTime);

        AlarmManagerHelper.scheduleAlarm(context, nextTime, pendingIntent);
        Log.i("AFFIRM_ALARM_CLOCK", "alarm set: "
                + " d: " + alarmTime.get(Calendar.DAY_OF_MONTH)
                + " h: " + alarmTime.get(Calendar.HOUR_OF_DAY)
                + " m: " + alarmTime.get(Calendar.MINUTE));
    }
}
