/*
 * Robolectric tests that run the alarm app through its own screens and check three kinds of
 * result: text shown in views, rows stored through DatabaseHelper, and system alarms whose
 * PendingIntent request code equals the alarm id. start() opens the main screen and points its
 * context at the application's AlarmManager, so that scheduled() sees alarms set from any screen.
 * setUp registers a MediaPlayer create listener, and player(uri) searches the players it records.
 * The ringing tests insert an alarm directly with storeAlarm, and ring() fires its system alarm
 * and builds AlarmClockActivity from the intent that the broadcast started. The list helpers idle
 * the main looper for 100 ms before reading rows, so the lists have laid out their children first.
 */
package earth.rasull.forestgrass.alarmclock;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.DatabaseHelper;

import earth.rasull.forestgrass.alarmclock.broadcast.AlarmClockBootBroadcast;
import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;
import earth.rasull.forestgrass.alarmclock.model.Alarm;
import earth.rasull.forestgrass.alarmclock.model.AlarmUtils;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;
import earth.rasull.forestgrass.alarmclock.view.alarmView.AlarmClockActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm jobs, each driven through the app's own views as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    /**
     * SOUND_9 is the main sound of the editor's defaults (type 3 in pickSoundsAndPreview) and of
     * storeAlarm's alarms when they ring on time. SOUND_6 is what the careful signal of a
     * storeAlarm alarm plays. player() compares both against each player's data source.
     */
    private static final String SOUND_9 = "android.resource://earth.rasull.forestgrass.affirmator/raw/sound_9";
    private static final String SOUND_6 = "android.resource://earth.rasull.forestgrass.affirmator/raw/sound_6";
    /**
     * Used as the radio item in storeAlarm. pickRadioStation also expects the "News Hour" station
     * it picks to be saved with this URL.
     */
    private static final String NEWS = "http://radio.example/uk/news";

    /**
     * The application whose AlarmManager every screen is given through oneAlarmService, so all
     * schedules land in one place.
     */
    private Application app;
    /**
     * The default time zone from before setUp; tearDown restores it so the next test starts from
     * the same default.
     */
    private TimeZone zone;
    /**
     * Every player created since setUp, in creation order. Because the list is copy-on-write,
     * player() can loop over it while a new player is added, without a
     * ConcurrentModificationException.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    /** The device's media store: one alarm tone (internal) and one song (external). */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            String title = uri.toString().contains("internal") ? "Rooster" : "Morning song";
            Object[] row = new Object[columns.length];
            for (int i = 0; i < row.length; i++) {
                // The title fills whatever non-id column the app reads, so the shown name does not
                // depend on which column that is.
                row[i] = columns[i].equals("_id") ? "7" : title;
            }
            // The cursor is built on the caller's own columns, so getColumnIndex works for each of
            // them.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Only query matters. onCreate returns true so the provider loads, and the write
         * operations change nothing and report null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The zone returned here is the one tearDown puts back.
        zone = AppTestSupport.useMiddayTimeZone();
        // The speech test's result is cached in a static field for the life of the process.
        ReflectionHelpers.setStaticField(AlarmListController.class, "speechAvailable", false);
        // Records the shadow of each MediaPlayer the app creates, so the tests can read its state
        // and volume later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Makes English report as available to TextToSpeech, so the robot speech paths can speak.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void createAlarm() {
        MainActivity main = start();
        // Opens the alarm editor in the main screen, filled with the default values checked below.
        main.findViewById(R.id.buttonAddAlarm).performClick();
        // The editor opens with the defaults: the current time, careful signals, a 5-minute repeat.
        String time = text(main, R.id.timePicker);
        assertTrue(((CheckBox) main.findViewById(R.id.selectorCarefulAlarmActive)).isChecked());
        assertEquals(5, ((Spinner) main.findViewById(R.id.insistencePeriod)).getSelectedItem());
        assertEquals("Very high tone", text(main, R.id.currentSound));
        main.findViewById(R.id.saveButton).performClick();

        // The new row shows the same time the editor opened with.
        assertEquals(time, text(row(main, 0), R.id.timeField));
        String toast = ShadowToast.getTextOfLatestToast();
        // A day, less the seconds of this minute already gone.
        assertTrue(toast, toast.matches("The alarm will ring in (23 h\\. 5[89] min\\.|1 d\\.)"));
        // Now has passed, so tomorrow, the first careful signal 7 minutes early.
        Calendar expected = at(1, time);
        expected.add(Calendar.MINUTE, -7);
        // The first alarm saved gets id 1. assertMinute compares whole minutes since the epoch, so
        // the seconds of the trigger time do not matter.
        assertMinute(expected.getTimeInMillis(), scheduled(1).triggerAtTime);
    }

    @Test
    public void editAlarm() {
        MainActivity main = start();
        addAlarm(main);

        // Clicking the row opens the editor on that alarm.
        listClick(main.findViewById(R.id.alarmsListView), row(main, 0));
        pickTime(main, 6, 45);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, while the day selector's children and
        // getDayOfWeek count from 0, hence tomorrow - 1. For example, a Monday gives 2 and selects
        // child 1.
        int tomorrow = at(1, "06:45").get(Calendar.DAY_OF_WEEK);
        ((ViewGroup) main.findViewById(R.id.alarmSelectorDays)).getChildAt(tomorrow - 1).performClick();
        // Unticks the second careful signal, which is then stored as getCarefulSecondOn 0.
        main.findViewById(R.id.selectorCarefulAlarmSecondActive).performClick();
        ((Spinner) main.findViewById(R.id.carefulSignalMinutes1)).setSelection(9);
        ((Spinner) main.findViewById(R.id.insistenceAmount)).setSelection(1);
        ((Spinner) main.findViewById(R.id.insistencePeriod)).setSelection(9);
        ((EditText) main.findViewById(R.id.offAlarmClockButtonText)).setText("Up!");
        // Saving writes all the edits at once: time, day, careful settings, repeats and button
        // text.
        main.findViewById(R.id.saveButton).performClick();

        assertEquals("06:45", text(row(main, 0), R.id.timeField));
        // Builds the resource name day_name_short_<1..7> from DAY_OF_WEEK to get the label the row
        // should show.
        String day = main.getString(main.getResources().getIdentifier("day_name_short_" + tomorrow,
                "string", main.getPackageName()));
        assertEquals("Repeat: " + day, text(row(main, 0), R.id.noticeField));
        Alarm saved = stored(1);
        // Each spinner value is one above its position: position 9 gives 10 careful minutes,
        // position 1 gives 2 repeats and position 9 gives a 10-minute period. The list also
        // expects the second careful signal off (0) and tomorrow ticked (1).
        assertEquals(Arrays.asList(10, 0, 2, 10, 1), Arrays.asList(saved.getCarefulFirstPeriodLength(),
                saved.getCarefulSecondOn(), saved.getInsistenceAmount(), saved.getInsistencePeriod(),
                saved.getDayOfWeek(tomorrow - 1)));
        assertEquals("Up!", saved.getOffButtonText());
        // Tomorrow, the only ticked day, 10 minutes early.
        assertMinute(at(1, "06:35").getTimeInMillis(), scheduled(1).triggerAtTime);

        // Cancel leaves the alarm as it was.
        listClick(main.findViewById(R.id.alarmsListView), row(main, 0));
        // Reopening the editor shows the saved text, so what follows starts from the stored alarm.
        assertEquals("Up!", text(main, R.id.offAlarmClockButtonText));
        pickTime(main, 8, 0);
        main.findViewById(R.id.cancelButton).performClick();
        assertEquals("06:45", text(row(main, 0), R.id.timeField));
        // The hour 8 that was picked before cancelling never reached the database.
        assertEquals(6, stored(1).getHour());
    }

    @Test
    public void turnAlarmOffAndOn() {
        MainActivity main = start();
        addAlarm(main);

        // Turning the alarm off cancels its system alarm and stores it as inactive (0).
        row(main, 0).findViewById(R.id.buttonAlarmActive).performClick();
        assertEquals("The alarm is off", ShadowToast.getTextOfLatestToast());
        assertNull(scheduled(1));
        assertEquals(0, stored(1).isActive());

        // Turning it back on schedules it again and stores 1.
        row(main, 0).findViewById(R.id.buttonAlarmActive).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The alarm will ring in"));
        assertNotNull(scheduled(1));
        assertEquals(1, stored(1).isActive());
    }

    @Test
    public void deleteAlarmFromContextMenu() {
        // Uses the controller instead of start() because the test has to recreate the activity.
        // The alarm service is set on each activity's own base context, so the new instance needs
        // oneAlarmService again.
        ActivityController<MainActivity> controller = AppTestSupport.startMainController("en");
        oneAlarmService(controller.get());
        addAlarm(controller.get());
        // Turning the phone makes the screen anew; the fragment manager brings its pages back.
        controller.recreate();
        MainActivity main = AppTestSupport.awaitMain(controller.get());
        oneAlarmService(main);

        // A long press opens the context menu the alarm list fills; its item removes the alarm.
        ListView list = main.findViewById(R.id.alarmsListView);
        assertTrue(list.showContextMenuForChild(row(main, 0)));
        // The context menu shows as an AlertDialog whose list holds the menu items.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Remove", menu.getAdapter().getItem(0).toString());
        // Clicking position 0 with the adapter's own view picks "Remove".
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // Lets the list's posted refresh run before the counts are read.
        settle();

        assertEquals(0, list.getAdapter().getCount());
        // db() opens a fresh helper, so this reads what is stored now.
        assertTrue(db().getAlarmSettingsList().isEmpty());
        assertNull(scheduled(1));
    }

    @Test
    public void pickSoundsAndPreview() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        MainActivity main = start();
        main.findViewById(R.id.buttonAddAlarm).performClick();

        // Main sound: the music group asks for storage, then fills; a song is ticked and previewed.
        main.findViewById(R.id.buttonSelectSound).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView sounds = dialog.findViewById(R.id.expandableListView);
        tap(sounds, "Sounds of the app");
        tap(sounds, "Music");
        // Opening Music asks for storage with request code 3. Robolectric answers nothing by
        // itself, so the test grants the permission and hands the result to the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(3, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The same two taps again, now that storage is granted, let the Music group fill from the
        // provider.
        tap(sounds, "Sounds of the app");
        tap(sounds, "Music");
        // The external row of the provider. Clicking it ticks the song.
        View song = find(sounds, "Morning song");
        song.performClick();
        TextView play = song.findViewById(R.id.soundPlay);
        // Lets the row lay out before its play button is tapped.
        settle();
        play.performClick();
        // The provider's external id 7 becomes this content URI, which the app plays as a preview.
        ShadowMediaPlayer preview = player("content://media/external/audio/media/7");
        // The looper's next frame measures and lays out the dialog; that must not stop the preview.
        settle();
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        assertEquals("Stop", play.getText().toString());
        // The row is found again because layout may have rebound the views. Tapping Stop releases
        // the player, and END is the state after release.
        find(sounds, "Morning song").findViewById(R.id.soundPlay).performClick();
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());
        dialog.findViewById(R.id.buttonSaveSettings).performClick();
        // The default main sound stays ticked next to the song, hence "and 1 more, at random".
        assertEquals("Very high tone and 1 more, at random", text(main, R.id.currentSound));

        // First careful sound: another app sound replaces the default one.
        main.findViewById(R.id.buttonSelectSoundCareful1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // In the first careful signal's dialog, "Deep tone" is found without opening a group.
        find(dialog.findViewById(R.id.expandableListView), "Deep tone").performClick();
        dialog.findViewById(R.id.buttonSaveSettings).performClick();
        assertEquals("Deep tone", text(main, R.id.currentSoundCareful1));

        // Second careful sound: an alarm tone instead of the default app sound.
        main.findViewById(R.id.buttonSelectSoundCareful2).performClick();
        dialog = ShadowDialog.getLatestDialog();
        sounds = dialog.findViewById(R.id.expandableListView);
        find(sounds, "Deep tone").performClick();
        tap(sounds, "Sounds of the app");
        tap(sounds, "Alarm tones");
        find(sounds, "Rooster").performClick();
        dialog.findViewById(R.id.buttonSaveSettings).performClick();
        assertEquals("Rooster", text(main, R.id.currentSoundCareful2));

        main.findViewById(R.id.saveButton).performClick();
        AlarmWithSounds saved = db().getAlarmItem(1);
        // values() lists the stored sounds of one type. Type 3 holds the main sounds (the default
        // plus the song), type 1 the first careful sound and type 2 the second.
        assertEquals(Arrays.asList(SOUND_9, "content://media/external/audio/media/7"), values(saved, 3));
        assertEquals(Arrays.asList("android.resource://earth.rasull.forestgrass.affirmator/raw/sound_1"),
                values(saved, 1));
        assertEquals(Arrays.asList("content://media/internal/audio/media/7"), values(saved, 2));
    }

    @Test
    public void pickRadioStation() throws Exception {
        MainActivity main = start();
        // The full channel list has more countries; with a fourth one, the United Kingdom is fourth.
        db().saveRadioChannel(new JSONObject("{\"id\": 6, \"color\": \"#3949AB\", \"stationName\": \"Opera\","
                + " \"url\": \"http://radio.example/it/opera\", \"country\": \"Italy\","
                + " \"contentType\": \"audio/mpeg\", \"ignore\": 0}"));
        main.findViewById(R.id.buttonAddAlarm).performClick();
        main.findViewById(R.id.buttonSelectSound).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The title opens the radio part of the sound dialog.
        dialog.findViewById(R.id.radioSelectorTitle).performClick();
        ExpandableListView stations = dialog.findViewById(R.id.expandableListViewRadioStations);
        tap(stations, "United Kingdom");
        // A radio country is streamed: nothing asks for storage.
        assertNull(shadowOf(main).getLastRequestedPermission());
        find(stations, "News Hour").performClick();
        // The station label lives in the dialog's window, not in the main screen.
        assertEquals("News Hour", text(dialog.getWindow().getDecorView(), R.id.currentRadioStation));
        // Ticking this box is what stores getPlayRadio as 1.
        dialog.findViewById(R.id.playRadioCheckBox).performClick();
        dialog.findViewById(R.id.buttonSaveSettings).performClick();
        // The summary names the station before the default sound.
        assertEquals("radio \"News Hour\", Very high tone", text(main, R.id.currentSound));

        main.findViewById(R.id.saveButton).performClick();
        AlarmWithSounds saved = db().getAlarmItem(1);
        assertEquals(NEWS, saved.getRadioSounds().get(0).getValue());
        assertEquals(1, saved.getPlayRadio());
    }

    @Test
    public void robotSpeech() {
        MainActivity main = start();
        main.findViewById(R.id.buttonAddAlarm).performClick();
        main.findViewById(R.id.buttonSelectSound).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The test button shows because setUp set the cached speechAvailable to false.
        dialog.findViewById(R.id.speakRobotCheckBox).performClick();
        View test = dialog.findViewById(R.id.robotSpeakTest);
        assertEquals(View.VISIBLE, test.getVisibility());
        test.performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric never initializes the engine by itself, so the test calls onInit with
        // SUCCESS. After that the app speaks its test sentence.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Good morning! It is time to get up.", shadowOf(tts).getLastSpokenText());
        // Once the test has passed, the button hides.
        assertEquals(View.GONE, test.getVisibility());
        dialog.findViewById(R.id.buttonSaveSettings).performClick();
        assertEquals("Robot tells the time, Very high tone", text(main, R.id.currentSound));

        main.findViewById(R.id.saveButton).performClick();
        assertTrue(db().getAlarmItem(1).isSpeakByRobot());
        // The passed test is kept: the next dialog asks for no test.
        assertTrue(db().getRobotTest());
    }

    @Test
    public void pickPhrases() {
        MainActivity main = start();
        main.findViewById(R.id.buttonAddAlarm).performClick();

        // The defaults hold every group; two are unticked.
        main.findViewById(R.id.buttonSelectPhrases).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView groups = dialog.findViewById(R.id.listView);
        // Each click unticks one of the default groups, which leaves "Good morning" and one other.
        find(groups, "Health").performClick();
        find(groups, "Gratitude").performClick();
        dialog.findViewById(R.id.buttonSaveSettings).performClick();
        assertEquals("A random phrase of \"Good morning\" and 1 more groups", text(main, R.id.currentPhrases));

        // Then one typed phrase instead.
        main.findViewById(R.id.buttonSelectPhrases).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // A ticked row, scrolled off and reused for an unticked group, shows no tick.
        groups = dialog.findViewById(R.id.listView);
        View health = find(groups, "Health");
        // Asks the adapter for Health's row, handing it the ticked "Good morning" row to reuse.
        // The returned view must drop the tick.
        View reused = groups.getAdapter().getView(groups.getPositionForView(health), find(groups, "Good morning"), groups);
        assertFalse(((CheckedTextView) reused.findViewById(R.id.groupTitleField)).isChecked());
        // Switches the dialog from random group phrases to one typed phrase.
        dialog.findViewById(R.id.onePhraseOrMultiple).performClick();
        ((EditText) dialog.findViewById(R.id.oneSelectedPhraseField)).setText("Drink a glass of water first");
        dialog.findViewById(R.id.buttonSaveSettings).performClick();
        // The summary keeps the first 17 characters, trailing space included, then adds "...".
        assertEquals("Drink a glass of ...", text(main, R.id.currentPhrases));

        main.findViewById(R.id.saveButton).performClick();
        // The row shows the full typed phrase as its title.
        assertEquals("Drink a glass of water first", text(row(main, 0), R.id.alarmTitle));
        AlarmWithSounds saved = db().getAlarmItem(1);
        // Type 1 is the typed phrase; storeAlarm uses the same type with its note.
        assertEquals(1, saved.getPhrasesType());
        // The groups chosen in the first pick stay stored next to the typed phrase.
        assertEquals(Arrays.asList(1, 2), saved.getSelectedTypes());
    }

    @Test
    public void alarmRingsSpeaksAndSnoozes() throws Exception {
        start();
        // Minutes ahead 0 and no ticked day give a one-off alarm due now.
        int id = storeAlarm(0, false);
        ActivityController<AlarmClockActivity> ringing = ring(id);
        AlarmClockActivity screen = ringing.get();

        ShadowMediaPlayer sound = player(SOUND_9);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        // With phrases type 1, the screen shows the alarm's note.
        assertEquals("Drink water", text(screen, R.id.phraseTextView));
        assertEquals("Up!", text(screen, R.id.alarmClockFinish));
        // A main alarm has no mute button; the careful signal test below shows one.
        assertEquals(View.GONE, screen.findViewById(R.id.alarmClockMute).getVisibility());
        // The third tick speaks the time and the phrase; by then the clock shows and the sound rose.
        AppTestSupport.idleUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        Thread.sleep(200); // the engine, made on the timer's thread, answers a moment later
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's start is answered by hand, as in robotSpeech.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String spoken = shadowOf(tts).getLastSpokenText();
        // The spoken text starts with the time and ends with the note.
        assertTrue(spoken, spoken.startsWith("It is now") && spoken.endsWith(". Drink water"));
        assertTrue(sound.getLeftVolume() > 0.01f);
        assertTrue(text(screen, R.id.currentTimeField).matches("\\d\\d:\\d\\d:\\d\\d"));

        // At the top of the ramp (70 s; the slider's listener takes it there) the radio takes over,
        // the slider shows and sets its volume, and the clock keeps ticking.
        SeekBar slider = screen.findViewById(R.id.volumeController);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 100, true);
        AppTestSupport.idleUntil(() -> player(NEWS) != null
                && player(NEWS).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(View.VISIBLE, slider.getVisibility());
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 35, true);
        // Slider progress 35 gives the radio player a volume of 0.35, progress divided by 100.
        assertEquals(0.35f, player(NEWS).getLeftVolume(), 0.001f);
        // Waits for the clock text to change, which proves the timer still runs after the radio
        // took over.
        String clock = text(screen, R.id.currentTimeField);
        AppTestSupport.idleUntil(() -> !clock.equals(text(screen, R.id.currentTimeField)));

        // Repeat: the alarm comes back in its repeat period, 5 minutes.
        screen.findViewById(R.id.alarmClockRepeat).performClick();
        // Repeat closes the alarm screen.
        assertTrue(screen.isFinishing());
        // Finishes the lifecycle so this screen is torn down before the alarm rings again.
        ringing.pause().stop().destroy();
        // 5 minutes is 300000 ms, checked against the current time within a 5000 ms margin.
        assertEquals(System.currentTimeMillis() + 5 * 60000L, scheduled(id).triggerAtTime, 5000);

        // Finish turns the one-off alarm off.
        ringing = ring(id);
        // Finishing a one-off alarm removes its system alarm and stores it as inactive.
        ringing.get().findViewById(R.id.alarmClockFinish).performClick();
        ringing.pause().stop().destroy();
        assertNull(scheduled(id));
        assertEquals(0, stored(id).isActive());
    }

    @Test
    public void carefulSignalMutesAndFinishes() throws Exception {
        start();
        // Seven minutes ahead: the first careful signal, quiet, with a mute button.
        int id = storeAlarm(7, true);
        ActivityController<AlarmClockActivity> ringing = ring(id);
        AlarmClockActivity screen = ringing.get();
        // The careful signal plays SOUND_6, not the main sound.
        ShadowMediaPlayer sound = player(SOUND_6);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        // Finish stays hidden until the signal is muted.
        assertEquals(View.GONE, screen.findViewById(R.id.alarmClockFinish).getVisibility());

        screen.findViewById(R.id.alarmClockMute).performClick();
        // Mute releases the player.
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        assertEquals(View.GONE, screen.findViewById(R.id.alarmClockMute).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarmClockFinish).getVisibility());

        // Finish keeps a repeating alarm and puts it off past the next six hours; a clock update
        // that a tick queued just before is dropped with the screen.
        Thread.sleep(1100);
        // On an every-day alarm, Finish keeps it active and schedules it again.
        screen.findViewById(R.id.alarmClockFinish).performClick();
        ringing.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stored(id).isActive());
        // The next trigger is more than 6 h (21600000 ms) away.
        assertTrue(scheduled(id).triggerAtTime > System.currentTimeMillis() + 6 * 3600000L);
    }

    /** The alarm holds the top of its ramp; a signal stops by itself after its 120 seconds. */
    @Test
    public void alarmHoldsItsTopVolumeAndStopsAfterItsLimit() throws Exception {
        start();
        int id = storeAlarm(0, false);
        // Takes the radio out of the stored alarm so nothing replaces the sound at the top of the
        // ramp.
        AlarmWithSounds alarm = db().getAlarmItem(id);
        alarm.setRadioSounds(new ArrayList<>());
        db().updateAlarm(alarm);
        // With no radio, the alarm that the slider takes to its top (70) stays there.
        ActivityController<AlarmClockActivity> ringing = ring(id);
        SeekBar slider = ringing.get().findViewById(R.id.volumeController);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 70, true);
        // Gives the ramp 3.5 s of real time to tick before the volume is read.
        Thread.sleep(3500);
        assertEquals(0.71f, player(SOUND_9).getLeftVolume(), 0.001f);

        // A careful signal set loud would fade for minutes; it stops after 120 ticks.
        ActivityController<AlarmClockActivity> careful = ring(storeAlarm(7, true));
        ShadowMediaPlayer sound = player(SOUND_6);
        slider = careful.get().findViewById(R.id.volumeController);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 50, true);
        // Allows 150 s, more than the 120 s limit, and polls every 500 ms. The test fails if the
        // sound still plays when the time is up.
        long end = System.currentTimeMillis() + 150000;
        while (sound.getState() == ShadowMediaPlayer.State.STARTED) {
            assertTrue("still ringing", System.currentTimeMillis() < end);
            Thread.sleep(500);
        }
        // Tears down both screens so their timers do not outlive the test.
        careful.pause().stop().destroy();
        ringing.pause().stop().destroy();
    }

    @Test
    public void alarmsComeBackAfterBoot() {
        MainActivity main = start();
        // Starting the app leaves the boot receiver enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, main.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(main, AlarmClockBootBroadcast.class)));
        addAlarm(main);
        addAlarm(main);
        // Turns one of the two alarms off. Only the active one, id 1, should come back.
        row(main, 1).findViewById(R.id.buttonAlarmActive).performClick();
        // A reboot drops every system alarm.
        for (ScheduledAlarm alarm : alarms(app).getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }

        // The boot broadcast makes the app schedule its active alarms again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idleUntil(() -> scheduled(1) != null);
        // Exactly one system alarm exists: the inactive alarm stays off.
        assertEquals(1, alarms(app).getScheduledAlarms().size());
    }

    @Test
    public void overlayPermissionBox() {
        // Overlay drawing is not allowed, so the main screen shows the permissions box.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = start();
        View box = main.findViewById(R.id.boxNeedPermissions);
        assertEquals(View.VISIBLE, box.getVisibility());

        box.performClick();
        // Takes the last activity started for a result and skips any earlier ones still in the
        // queue.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        while (shadowOf(main).peekNextStartedActivityForResult() != null) {
            asked = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", asked.intent.getAction());
        // Grants overlay drawing first, then returns the result; the box must hide.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, box.getVisibility());
    }

    /** Starts the app; its screens share the application's alarm service, as on a device. */
    private MainActivity start() {
        // Starts the main screen with English strings.
        MainActivity main = AppTestSupport.startMain("en");
        oneAlarmService(main);
        return main;
    }

    /**
     * Robolectric keeps one AlarmManager per context; a device has one alarm service. The context's
     * own ContextImpl is given the application's.
     */
    private void oneAlarmService(Context context) {
        // Unwraps the activity's ContextWrapper chain down to its ContextImpl, where the system
        // service is swapped.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((ShadowContextImpl) Shadow.extract(context)).setSystemService(Context.ALARM_SERVICE,
                app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Stores an alarm minutesAhead from now, as the editor would, with the app's default sounds. */
    private int storeAlarm(int minutesAhead, boolean everyDay) {
        // Calendar.add rolls over days, so 23:58 plus 7 minutes gives hour 0, minute 5.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesAhead);
        AlarmWithSounds alarm = new AlarmWithSounds();
        alarm.setSounds(new ArrayList<>());
        alarm.setHour(time.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(time.get(Calendar.MINUTE));
        for (int day = 0; day < 7; day++) {
            // everyDay ticks all 7 days; otherwise none is ticked, which makes a one-off alarm.
            alarm.setDayOfWeek(day, everyDay ? 1 : 0);
        }
        alarm.setActive(1);
        alarm.setInsistenceAmount(3);
        alarm.setInsistencePeriod(5);
        alarm.setPhrasesType(1);
        alarm.setNote("Drink water");
        alarm.setSpeakByRobot(true);
        alarm.setOffButtonText("Up!");
        // The radio item uses the same name and URL that the radio tests look for.
        SoundItem radio = new SoundItem("News Hour", NEWS, 3);
        radio.setUniqueId(4);
        alarm.setRadioSounds(Arrays.asList(radio));
        AlarmUtils.applyDefaultCarefulSettings(app, alarm);
        db().insertAlarm(alarm);
        // Schedules the system alarm. Its request code is the alarm id returned below, which
        // scheduled() matches.
        AlarmScheduler.computeNextAlarm(app, alarm, false);
        return alarm.getAlarmId();
    }

    /** The system alarm goes off: its broadcast starts the alarm screen on the locked phone. */
    private ActivityController<AlarmClockActivity> ring(int id) {
        // Delivers the alarm's PendingIntent as the system would when it goes off.
        alarms(app).fireAlarm(scheduled(id));
        // Runs the broadcast that the firing posted, which starts the alarm screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClockActivity.class.getName(), started.getComponent().getClassName());
        // Locks the keyguard before the screen is built, so it starts as on a locked phone.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // Builds the screen from the started intent, so it gets the same extras the broadcast
        // sent.
        ActivityController<AlarmClockActivity> screen =
                Robolectric.buildActivity(AlarmClockActivity.class, started).setup();
        // Ties the alarm screen to the shared AlarmManager, like the main screen.
        oneAlarmService(screen.get());
        return screen;
    }

    private ScheduledAlarm scheduled(int id) {
        return scheduled(app, id);
    }

    /** The system alarm whose PendingIntent has the alarm's id as request code, or null. */
    static ScheduledAlarm scheduled(Context context, int id) {
        // Returns the first scheduled alarm whose request code equals the id.
        for (ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                return alarm;
            }
        }
        return null;
    }

    /** The newest player of that media, or null. */
    private ShadowMediaPlayer player(String uri) {
        // Compares DataSource values, so a URI string and the player's source match when they name
        // the same media.
        DataSource source = DataSource.toDataSource(app, Uri.parse(uri));
        ShadowMediaPlayer found = null;
        for (ShadowMediaPlayer player : players) {
            if (source.equals(player.getDataSource())) {
                // Later matches overwrite earlier ones, and since the list is in creation order
                // the newest player wins.
                found = player;
            }
        }
        return found;
    }

    static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private DatabaseHelper db() {
        // A fresh helper on each call, so every read sees the stored state at that moment.
        return new DatabaseHelper(app);
    }

    private Alarm stored(int id) {
        return db().getAlarmSettings(id);
    }

    private static List<String> values(AlarmWithSounds alarm, int type) {
        List<String> values = new ArrayList<>();
        // Keeps the stored order of that type's sounds, which the list assertions depend on.
        for (SoundItem sound : alarm.getSoundsOfType(type)) {
            values.add(sound.getValue());
        }
        return values;
    }

    private static void addAlarm(Activity main) {
        main.findViewById(R.id.buttonAddAlarm).performClick();
        // Saves the editor's defaults unchanged.
        main.findViewById(R.id.saveButton).performClick();
    }

    private static String text(Activity activity, int id) {
        // Reads through the decor view, so a view anywhere in the activity's window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Today plus days, at the given "HH:MM". */
    private static Calendar at(int days, String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        // Parses "HH:MM" by position: "06:45" gives hour 6 and minute 45. Seconds and milliseconds
        // are zeroed.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(3)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    static void assertMinute(long expected, long actual) {
        // Integer division by 60000 compares minutes since the epoch: 06:35:00.000 and
        // 06:35:59.999 match, while 06:34:59 and 06:35:00 do not, though they are a second apart.
        assertEquals(expected / 60000, actual / 60000);
    }

    private static void pickTime(Activity activity, int hour, int minute) {
        activity.findViewById(R.id.timePicker).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker's time, then confirms it with the OK button as a user would.
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /** Lets the views lay out after a change. */
    private static void settle() {
        // Runs the main looper tasks due within the next 100 ms, which covers the posted layout
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(Activity activity, int position) {
        settle();
        // getChildAt counts shown rows, so position 0 is the top row on screen.
        return ((ListView) activity.findViewById(R.id.alarmsListView)).getChildAt(position);
    }

    private static void listClick(ListView list, View row) {
        int position = list.getPositionForView(row);
        // Clicks through the list's item click path with the row's real position and id.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The shown row of the list that holds the text. */
    private static View find(ViewGroup list, String text) {
        settle();
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // findViewsWithText is a case-insensitive substring match, so the first shown row
            // whose text contains the words is returned.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no shown row holds the text.
        throw new AssertionError("no row " + text);
    }

    /** Taps a group's header: it opens or closes. */
    private static void tap(ExpandableListView list, String group) {
        View header = find(list, group);
        int position = list.getPositionForView(header);
        // A header click toggles its group, so tapping twice restores it.
        list.performItemClick(header, position, list.getItemIdAtPosition(position));
        settle();
    }
}
