package earth.rasull.forestgrass.alarmclock;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import app.util.PrefsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The language screen and restart in the chosen language; the wait screen, tabs and pager, back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Every controller is kept, so tearDown ends both the language screen and its restart.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Chooses the language on the language screen, saves it, and starts the restart intent. */
    private MainActivity chooseLanguage(String lang) {
        // A null intent is a plain first start.
        MainActivity first = start(null);
        assertNotNull(first.findViewById(R.id.languageSelectorLayout));
        ((RadioButton) first.findViewById(R.id.languageSelector).findViewWithTag(lang)).setChecked(true);
        first.findViewById(R.id.buttonSaveLanguage).performClick();
        // The restart intent is taken from the application, where the save button started it.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the restart replace the language screen's task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return AppTestSupport.awaitMain(start(restart));
    }

    private static String tabTitles(MainActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        // Reads the first two tabs only; the start gives exactly two.
        return bar.getTabAt(0).getText() + "|" + bar.getTabAt(1).getText();
    }

    /** The day buttons of the new alarm's editor, in their order on screen. */
    private static String dayNames(MainActivity activity) {
        activity.findViewById(R.id.buttonAddAlarm).performClick();
        ViewGroup days = activity.findViewById(R.id.alarmSelectorDays);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < days.getChildCount(); i++) {
            names.append(((TextView) days.getChildAt(i)).getText()).append(' ');
        }
        // Drops the space after the last day name.
        return names.toString().trim();
    }

    /** The first start asks the language; the restart shows the main screen in it. */
    @Test
    public void firstStartAsksLanguageAndRestartsInIt() {
        AppTestSupport.giveMediaInfo();
        MainActivity ru = chooseLanguage("ru");
        assertEquals("Будильники|Фразы", tabTitles(ru));
        // The Russian week starts on Monday, the English one on Sunday.
        assertEquals("Пн Вт Ср Чт Пт Сб Вс", dayNames(ru));

        // A second first start (no language saved), English chosen this time.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "lang", "");
        MainActivity en = chooseLanguage("en");
        assertEquals("Alarms|Phrases", tabTitles(en));
        assertEquals("Sun Mon Tue Wed Thu Fri Sat", dayNames(en));
    }

    /** A saved code with no strings wraps nothing and asks again. */
    @Test
    public void unsupportedSavedLanguageReadsAsNone() {
        // The app has no strings for "de". The start shows the language screen, builds no pages
        // and does not switch locale.
        AppTestSupport.saveLanguage("de");
        MainActivity activity = start(null);
        assertNotNull(activity.findViewById(R.id.languageSelectorLayout));
        assertNull(activity.findViewById(R.id.affirmator_pages));
        assertFalse("de".equals(activity.getResources().getConfiguration().getLocales().get(0).getLanguage()));
    }

    @Test
    public void waitScreenGivesWayToTabsInStepWithPagerAndBackPagesLeftThenLeaves() {
        AppTestSupport.giveMediaInfo();
        AppTestSupport.saveLanguage("en");
        // The start's background work is held until the wait screen has been seen.
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks go into held instead of running, so the wait screen stays up.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity activity = start(null);
        View wait = activity.findViewById(R.id.waitScreen);
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertEquals(activity.getString(R.string.wait_while_app_init),
                ((TextView) activity.findViewById(R.id.waitScreenText)).getText().toString());
        // An alarm's change told before the pages are built finds no page to refresh.
        activity.sendBroadcast(new Intent(AlarmScheduler.INTENT_UPDATE_ALARM_STATE));
        shadowOf(Looper.getMainLooper()).idle();
        // The default executor comes back before the held tasks run, so anything they start runs
        // as usual.
        ShadowPausedAsyncTask.reset();
        held.forEach(Runnable::run);
        AppTestSupport.idleUntil(() -> wait.getVisibility() == View.GONE);

        ActionBar bar = activity.getSupportActionBar();
        ViewPager pager = activity.findViewById(R.id.affirmator_pages);
        assertEquals(2, bar.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        bar.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        // The pager and the tabs follow each other both ways.
        pager.setCurrentItem(0);
        assertEquals(0, bar.getSelectedNavigationIndex());
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());

        // Back on page 1 goes to page 0 first.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, bar.getSelectedNavigationIndex());
        // On page 0 the first back does not leave; the second one finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
