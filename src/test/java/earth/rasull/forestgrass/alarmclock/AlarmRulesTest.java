package earth.rasull.forestgrass.alarmclock;

import android.app.Application;

import app.data.DatabaseHelper;

import earth.rasull.forestgrass.alarmclock.model.Alarm;
import earth.rasull.forestgrass.alarmclock.model.AlarmUtils;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static earth.rasull.forestgrass.alarmclock.AlarmJobsTest.assertMinute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the alarm jobs rest on: when the system alarm goes off next, snooze and finish, the
 * careful phase that rings, the default sounds and the delay the toast tells.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    /**
     * Prefix of the default sound URIs; the tests append the sound's number.
     */
    private static final String SOUND = "android.resource://earth.rasull.forestgrass.affirmator/raw/sound_";

    private Application app;
    private TimeZone zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Keeps the minute offsets used below on today's date. The replaced zone is kept for
        // tearDown.
        zone = AppTestSupport.useMiddayTimeZone();
    }

    @After
    public void tearDown() {
        // The default zone is process-wide, so later tests would otherwise run in the midday zone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void nextTriggerFollowsDaysAndCarefulLeadTimes() {
        // Ticked only for the day after tomorrow: that day, the longer lead time (7 minutes) first.
        Alarm alarm = alarm(60);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // Calendar counts Sunday as 1 to Saturday as 7, while the alarm's day index runs 0 to 6,
        // as in the loop further down.
        alarm.setDayOfWeek(day.get(Calendar.DAY_OF_WEEK) - 1, 1);
        // Two days on, one hour later, seven minutes earlier for the longer lead.
        assertMinute(at(60, 2, -7), trigger(alarm));
        // Five minutes ahead only the 3-minute lead fits; two minutes ahead none does.
        assertMinute(at(5, 0, -3), trigger(alarm(5)));
        // Neither the 7-minute nor the 3-minute lead fits into 2 minutes, so no shift.
        assertMinute(at(2, 0, 0), trigger(alarm(2)));
        // Without careful signals the alarm itself is the trigger.
        alarm = alarm(60);
        alarm.setCarefulOn(0);
        assertMinute(at(60, 0, 0), trigger(alarm));
    }

    @Test
    public void pastTimeRingsAgainWithinInsistenceElseTomorrow() {
        // 12 minutes ago, repeated 3 times every 5 minutes: the third repeat is still ahead.
        assertMinute(at(-12, 0, 15), trigger(alarm(-12)));
        // 30 minutes ago every repeat has passed: tomorrow, 7 minutes early.
        assertMinute(at(-30, 1, -7), trigger(alarm(-30)));
    }

    @Test
    public void carefulPhaseAtRingTime() {
        // The phase depends on minutes left: 7 gives phase 1, 3 gives phase 2 and 0 gives phase 3.
        // A plain alarm is always phase 3.
        assertEquals(1, alarm(7).getCarefulPhase());
        assertEquals(2, alarm(3).getCarefulPhase());
        assertEquals(3, alarm(0).getCarefulPhase());
        Alarm plain = alarm(7);
        plain.setCarefulOn(0);
        assertEquals(3, plain.getCarefulPhase());
    }

    @Test
    public void snoozeWinsUntilFinishPutsTheAlarmOffForSixHours() {
        AlarmWithSounds alarm = new AlarmWithSounds(alarm(60));
        for (int day = 0; day < 7; day++) {
            alarm.setDayOfWeek(day, 1);
        }
        // The alarm is stored before its id is read; reloadAlarm below is given only that id.
        new DatabaseHelper(app).insertAlarm(alarm);
        int id = alarm.getAlarmId();

        // Snooze: back in the repeat period, and kept when the alarm is scheduled again.
        AlarmScheduler.scheduleAlarm(app, alarm);
        long snooze = scheduled(id);
        // The 5-second tolerance covers the time between this call and the scheduler's own clock
        // read.
        assertEquals(at(5, 0, 0), snooze, 5000);
        AlarmScheduler.reloadAlarm(app, id);
        // Exact equality: a reload must keep the snooze time, not recompute it.
        assertEquals(snooze, scheduled(id));
        // Finish: nothing rings in the next six hours, so today's ring moves to tomorrow.
        long finish = AlarmScheduler.snoozeAlarm(app, id);
        // 6 * 60 = 360 minutes from now.
        assertEquals(at(6 * 60, 0, 0), finish, 5000);
        // Tomorrow at the alarm's time, less the 7-minute first lead.
        assertMinute(at(60, 1, -7), scheduled(id));
    }

    @Test
    public void soundDefaultsPerVolumeType() {
        // The defaults the database gives new alarms: type 3 sound_9, type 1 sound_6, type 2 sound_1.
        AlarmWithSounds alarm = new AlarmWithSounds();
        // Starts from an empty list so that every sound present afterwards was added by the
        // defaults.
        alarm.setSounds(new ArrayList<>());
        AlarmUtils.applyDefaultCarefulSettings(app, alarm);
        assertEquals(SOUND + 9, alarm.getSoundsOfType(3).get(0).getValue());
        assertEquals(SOUND + 6, alarm.getSoundsOfType(1).get(0).getValue());
        assertEquals(SOUND + 1, alarm.getSoundsOfType(2).get(0).getValue());
        // Equal lead times would ring together: the second signal is switched off, with no sound.
        alarm = new AlarmWithSounds();
        alarm.setSounds(new ArrayList<>());
        // 7 equals the first signal's 7-minute lead seen in the trigger test.
        alarm.setCarefulSecondPeriodLength(7);
        AlarmUtils.applyDefaultCarefulSettings(app, alarm);
        assertEquals(0, alarm.getCarefulSecondOn());
        assertTrue(alarm.getSoundsOfType(2).isEmpty());
        // Without careful signals nothing is filled.
        alarm = new AlarmWithSounds();
        alarm.setSounds(new ArrayList<>());
        alarm.setCarefulOn(0);
        AlarmUtils.applyDefaultCarefulSettings(app, alarm);
        assertTrue(alarm.getSounds().isEmpty());
    }

    @Test
    public void delayInTheToast() {
        // 90061000 ms = 86400000 + 3600000 + 60000 + 1000, that is 1 d 1 h 1 min 1 s. The second
        // is left out once larger units show.
        assertEquals("1 d. 1 h. 1 min.", AlarmUtils.formatDuration(app, 90061000L));
        assertEquals("45 s.", AlarmUtils.formatDuration(app, 45000L));
        // 7200500 ms is 2 h and 500 ms. Zero minutes and the part below a second are not shown.
        assertEquals("2 h.", AlarmUtils.formatDuration(app, 7200500L));
    }

    /** An active one-off alarm minutes from now, repeated 3 times every 5 minutes. */
    private static Alarm alarm(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        Alarm alarm = new Alarm();
        // Every alarm here has id 1, so scheduled(1) reads the one scheduled last.
        alarm.setAlarmId(1);
        alarm.setActive(1);
        alarm.setHour(time.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(time.get(Calendar.MINUTE));
        alarm.setInsistenceAmount(3);
        alarm.setInsistencePeriod(5);
        return alarm;
    }

    /** Now plus minutes, to the minute, then days and shift minutes on. */
    private static long at(int minutes, int days, int shift) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        time.add(Calendar.DATE, days);
        time.add(Calendar.MINUTE, shift);
        // For example, at(60, 2, -7) is one hour later two days on, less seven minutes.
        return time.getTimeInMillis();
    }

    private long trigger(Alarm alarm) {
        AlarmScheduler.computeNextAlarm(app, alarm, false);
        return scheduled(alarm.getAlarmId());
    }

    private long scheduled(int id) {
        // Only the trigger time of the pending system alarm is compared.
        return AlarmJobsTest.scheduled(app, id).triggerAtTime;
    }
}
