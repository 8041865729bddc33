package earth.rasull.forestgrass.alarmclock;

import android.os.Looper;
import android.view.View;

import app.util.PrefsUtils;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part shared by the tests: media info for Robolectric's MediaPlayer, a saved language,
 * and running the main looper while the app's background work finishes.
 */
public final class AppTestSupport {

    /**
     * Holds static helpers only.
     */
    private AppTestSupport() {
    }

    /** Robolectric's MediaPlayer plays any media for a few seconds. */
    public static void giveMediaInfo() {
        // Each source reports 3000 ms of length and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Saves the language as the language screen's save button does. */
    public static void saveLanguage(String lang) {
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "lang", lang);
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, because the main looper is run by hand here.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idle before the first check, so work already posted runs before the condition is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails instead of looping forever when the condition never holds.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The pause lets background threads finish and post their results to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app in the saved language and waits until the wait screen has gone. */
    public static MainActivity startMain(String lang) {
        return startMainController(lang).get();
    }

    /** As startMain, giving the activity's controller. */
    public static ActivityController<MainActivity> startMainController(String lang) {
        giveMediaInfo();
        saveLanguage(lang);
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitMain(controller.get());
        return controller;
    }

    /** Runs the main looper until the main screen's wait screen has gone. */
    public static MainActivity awaitMain(MainActivity activity) {
        idleUntil(() -> activity.findViewById(R.id.waitScreen).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Sets the default time zone to one where it is now about noon, so that times some minutes or
     * hours away fall on the same day; returns the zone it replaced, for the test to restore.
     */
    public static TimeZone useMiddayTimeZone() {
        TimeZone previous = TimeZone.getDefault();
        // Example: at 15:xx UTC the offset is 12 - 15 = -3, giving "GMT-03:00" and 12:xx local
        // time. Hours 0 to 23 give offsets +12 to -11, and %+03d always writes a sign and two
        // digits.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
        return previous;
    }
}
