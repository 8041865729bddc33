/*
 * Static helpers that turn an alarm's settings into times and text. formatDuration renders a span
 * using localized day, hour, minute and second templates. getMillisUntilAlarm finds the next
 * moment allowed by the alarm's time and weekday flags. applyDefaultCarefulSettings fills gaps in
 * careful mode. The controller's saveAlarm calls getMillisUntilAlarm first and
 * applyDefaultCarefulSettings second, before writing the alarm.
 */
package earth.rasull.forestgrass.alarmclock.model;

import android.content.Context;

import app.util.EmptyChecks;
import app.util.ListJoiner;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmUtils {
    /**
     * Splits the span into whole days, hours and minutes and lists each nonzero part in that
     * order. Seconds appear only when no larger part does. Example: 90061000 ms is 90061 s, which
     * gives 1 day, 1 hour and 1 minute, and the final 1 second is dropped. 45000 ms gives only 45
     * seconds, and anything under one second gives an empty string.
     */
    public static String formatDuration(Context context, long millis) {
        String result = "";

        long seconds = millis / 1000;

        List<String> resultItems = new ArrayList();

        int days = (int) seconds / (24 * 3600);
        String amount = context.getString(R.string.daysAmount);
        if (days > 0) {
            amount = amount.replace("{0}", String.valueOf(days));
            resultItems.add(amount);
        }

        seconds -= days * 24 * 3600;

        int hours = (int) seconds / 3600;

        amount = context.getString(R.string.hoursAmount);
        if (hours > 0) {
            amount = amount.replace("{0}", String.valueOf(hours));
            resultItems.add(amount);
        }

        seconds -= hours * 3600;

        int minutes = (int) seconds / 60;
        amount = context.getString(R.string.minutesAmount);
        if (minutes > 0) {
            amount = amount.replace("{0}", String.valueOf(minutes));
            resultItems.add(amount);
        }

        seconds -= minutes * 60;

        amount = context.getString(R.string.secondsAmount);
        if (seconds > 0&&resultItems.size() == 0) {
            amount = amount.replace("{0}", String.valueOf(seconds));
            resultItems.add(amount);
        }

        result = ListJoiner.join(resultItems, " ");

        return result;
    }

    /**
     * Sets today's date to the alarm time with seconds zeroed, and moves it to tomorrow if that
     * moment is not in the future. With repeat days, it then steps forward one day at a time until
     * the flag at DAY_OF_WEEK - 1 is set, taking at most seven steps. Example: at 08:00 on a
     * Wednesday, a 07:00 alarm set only on index 1 moves to Thursday first. It then walks through
     * Friday, Saturday and Sunday to Monday, and returns the span until Monday 07:00.
     */
    public static long getMillisUntilAlarm(Alarm item) {
        long result = 0;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, item.getHour());
        calendar.set(Calendar.MINUTE, item.getMinute());
        calendar.set(Calendar.SECOND, 0);

        long momentNow = Calendar.getInstance().getTime().getTime();
        long momentAlarm = calendar.getTime().getTime();

        if (momentAlarm <= momentNow) {
            calendar.add(Calendar.DATE, 1);
        }

        if (item.hasRepeatDays()) {
            boolean found = false;
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

            for (int i = 0;i < 7;i++) {
                if (item.getDayOfWeek(weekDay - 1) == 1) {
                    found = true;
                }

                if (! found) {
                    calendar.add(Calendar.DATE, 1);
                    weekDay = (weekDay + 1) > 7 ? 1 : (weekDay + 1);
                } else {
                    break;
                }
            }
        }

        momentAlarm = calendar.getTime().getTime();

        result = momentAlarm - momentNow;

        return result;
    }

    /**
     * Does nothing when careful mode is off; otherwise forces the first period to at least 1
     * minute and fills empty sound types 3 and 1, and type 2 while the second signal is on, with
     * app sounds.
     */
    public static void applyDefaultCarefulSettings(Context context, AlarmWithSounds alarm) {
        if (alarm.getCarefulOn() == 0) {
            return;
        }
        int firstPeriod = alarm.getCarefulFirstPeriodLength();
        // A first lead of zero or less becomes 1, and firstPeriod keeps the raised value for the
        // comparison below.
        if (firstPeriod < 1) {
            alarm.setCarefulFirstPeriodLength(1);
            firstPeriod = 1;
        }

        if (EmptyChecks.isEmptyList(alarm.getSoundsOfType(3))) {
            alarm.replaceSoundsOfType(
                    Arrays.asList(SoundLoader.getAppSound(context, 8)),
                    3
            );
        }

        if (EmptyChecks.isEmptyList(alarm.getSoundsOfType(1))) {
            alarm.replaceSoundsOfType(
                    Arrays.asList(SoundLoader.getAppSound(context, 5)),
                    1
            );
        }

        if (alarm.getCarefulSecondOn() == 0) {
            return;
        }
        int secondPeriod = alarm.getCarefulSecondPeriodLength();
        // With equal leads, the second signal is switched off and no type 2 sound is filled in.
        // Because firstPeriod already holds the raised value, a first lead of 0 with a second lead
        // of 1 also ends here.
        if (secondPeriod == firstPeriod) {
            alarm.setCarefulSecondOn(0);
            return;
        }
        // The second careful signal gets the first app sound when it has none.
        if (EmptyChecks.isEmptyList(alarm.getSoundsOfType(2))) {
            alarm.replaceSoundsOfType(
                    Arrays.asList(SoundLoader.getAppSound(context, 0)),
                    2
            );
        }
    }
}
