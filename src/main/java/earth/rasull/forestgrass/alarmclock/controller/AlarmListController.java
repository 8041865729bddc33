/*
 * Connects the alarm list screen to storage, scheduling and dialogs. The constructor wraps the
 * given view in a MainPageSection and sets it up, and the section then calls back into this object
 * to load, describe, save, toggle and delete alarms. Every data access opens a DatabaseHelper,
 * makes one or a few calls and closes it before returning. Saving or switching an alarm on goes
 * through AlarmScheduler and ends with a short toast showing the time left. Permission requests
 * use codes 3 and 4, and onRequestPermissionsResult sends their results to registered listeners or
 * to the section.
 */
package earth.rasull.forestgrass.alarmclock.controller;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.data.DatabaseHelper;
import app.tutor.Lesson;
import app.util.Ellipsizer;
import app.permission.PermissionCallback;
import app.permission.PermissionUtils;

import earth.rasull.forestgrass.alarmclock.AlarmRestoreTask;
import earth.rasull.forestgrass.alarmclock.AlarmScheduler;
import earth.rasull.forestgrass.alarmclock.MainActivity;
import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.model.Alarm;
import earth.rasull.forestgrass.alarmclock.model.AlarmUtils;
import earth.rasull.forestgrass.alarmclock.pages.alarms.MainPageSection;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SaveListener;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SpeechSettings;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.StationSelectorDialog;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;
import earth.rasull.forestgrass.alarmclock.phrasegroups.PhraseGroupsDialog;
import earth.rasull.forestgrass.alarmclock.phrasegroups.SavedListener;

import java.util.ArrayList;
import java.util.List;

public class AlarmListController {
    /**
     * We remember whether robot speech is available while the app instance is active
     */
    private static boolean speechAvailable = false;

    private Context context;

    private MainPageSection view;

    /**
     * Created on the first addListener call and null until then, which is why the permission loop
     * and removeListener check for null first.
     */
    private List<PermissionCallback> listeners = null;

    public AlarmListController(Context context, View view) {
        this.context = context;
        this.view = new MainPageSection(this, view);
        init();
    }

    private void init() {
        view.setup(context);
    }

    private void showMessage(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the listener only once: a second call with an equal listener is ignored, because
     * indexOf compares with equals.
     */
    public void addListener(PermissionCallback listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        if (this.listeners.indexOf(listener) == -1) {
            this.listeners.add(listener);
        }
    }

    /**
     * Opens a helper for this single read and closes it before returning the stored text for the
     * id.
     */
    public String getPhrase(int id) {
        DatabaseHelper dbHelper = new DatabaseHelper(this.context);
        String result = dbHelper.getAlarmString(id);
        dbHelper.close();
        return result;
    }

    public List<Alarm> getAlarms() {
        DatabaseHelper db = new DatabaseHelper(this.context);
        List<Alarm> res = db.getAlarmSettingsList();

        db.close();
        return res;
    }

    /**
     * With phrasesType 1, the alarm's note is cut to 20 characters with "...". Otherwise the text
     * comes from the selected groups: no groups gives an empty string, and one group gives the
     * groupOfPhrases label plus that group's title. With more groups, {0} is filled with the first
     * group's title and {1} with the count of the others. For example, 3 groups fill {1} with 2.
     */
    public String describeAlarm(AlarmWithSounds alarm) {
        if (alarm.getPhrasesType() == 1) {
            return Ellipsizer.ellipsize(alarm.getNote(), 20, "...");
        } else {
            List<Integer> ids = alarm.getSelectedTypes();
            int amount = ids.size();

            if (amount == 0) {
                return "";
            } else {
                DatabaseHelper db = new DatabaseHelper(this.context);
                Lesson lesson = db.getGroup(ids.get(0));
                db.close();

                if (amount > 1) {
                    String randPhrase = this.getString(R.string.alarmRandomPhrasesNotice);
                    randPhrase = randPhrase.replace("{0}", lesson.getTitle());
                    randPhrase = randPhrase.replace("{1}", String.valueOf(ids.size() - 1));
                    return randPhrase;
                } else {
                    return this.getString(R.string.groupOfPhrases) + ' ' + lesson.getTitle();
                }
            }
        }
    }

    public String getString(int id) {
        return context.getString(id);
    }

    /**
     * Reads the robot test flag from storage only while the shared static cache is false. Once any
     * call has seen true, later calls on every instance return true without opening the database.
     */
    public boolean isSpeechAvailable() {
        if (AlarmListController.speechAvailable) {
            return AlarmListController.speechAvailable;
        }

        DatabaseHelper db = new DatabaseHelper(this.context);
        AlarmListController.speechAvailable = db.getRobotTest();
        db.close();

        return AlarmListController.speechAvailable;
    }

    /**
     * Only menu item id 1 is handled: it is passed to the section and reported as consumed. Every
     * other id returns false, so the caller can handle it.
     */
    public boolean onMenuItemClick(MenuItem item) {
        switch(item.getItemId()){
            case 1:
                this.view.onItemSelected(item);

                return true;
        }

        return false;
    }

    /**
     * Builds the menu only when it is requested for the alarms list view; other views get nothing
     * added here.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if(view.getId() == R.id.alarmsListView) {
            this.view.onCreateMenu(menu, view, menuInfo);
        }
    }

    /**
     * Code 3 matches requestReadSoundsPermission, and its result goes to every listener in the
     * order they were added. Code 4 matches requestSettingsAccess and only refreshes the section's
     * permission box. Other codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == 3&&this.listeners != null) {
            for(int i=0;i<this.listeners.size();i++) {
                this.listeners.get(i).onResult(requestCode);
            }
        }
        if(requestCode == 4&&this.view != null) {
            this.view.updatePermissionBox();
        }
    }

    /**
     * Removes the stored row first and then cancels the scheduled intent under the same id, so the
     * alarm leaves the list and its pending schedule together.
     */
    public void deleteAlarm(int id) {
        DatabaseHelper db = new DatabaseHelper(this.context);
        db.deleteAlarm(id);
        db.close();
        AlarmScheduler.cancelAlarmIntent(this.context, id);
    }

    public void removeListener(PermissionCallback listener) {
        if (this.listeners != null) {
            if (this.listeners.indexOf(listener) > -1) {
                this.listeners.remove(listener);
            }
        }
    }

    /**
     * Requests storage access through the current MainActivity with code 3; the outcome arrives in
     * onRequestPermissionsResult.
     */
    public void requestReadSoundsPermission() {
        PermissionUtils.requestStoragePermission(
                MainActivity.getInstance(),
                3,
                getString(R.string.needAccessToReadSounds)
        );
    }

    /**
     * Measures the time left before anything else, fills the careful-mode defaults, marks the
     * alarm active and writes it, then schedules it. Example: saving at 22:00 for 07:00 gives 9
     * hours, which is past the six-hour limit. So snoozeAlarm runs, and its return value becomes
     * finish before computeNextAlarm is called. The toast reuses the millis measured at the start.
     */
    public void saveAlarm(AlarmWithSounds alarm) {
        Log.i("AFFIRM_ALARM_CLOCK", "AlarmClockController currentHour: " + alarm.getHour() + " currentMinute: " + alarm.getMinute() + " daysRepeat: " + alarm.getRepeatDescription(context));

        long millis = AlarmUtils.getMillisUntilAlarm(alarm);

        AlarmUtils.applyDefaultCarefulSettings(context, alarm);

        DatabaseHelper dbHelper = new DatabaseHelper(context);

        alarm.setActive(1);

        // A positive id goes to updateAlarm and an id of zero or less to insertAlarm; the
        // scheduler calls after this rely on getAlarmId, so the row must be written first.
        if(alarm.getAlarmId() > 0){
            dbHelper.updateAlarm(alarm);
        } else {
            dbHelper.insertAlarm(alarm);
        }

        dbHelper.close();

        // More than six hours until the alarm
        if(millis > 21600000L) {
            long finish = AlarmScheduler.snoozeAlarm(context, alarm.getAlarmId());
            alarm.setFinish(finish);
        }

        AlarmScheduler.computeNextAlarm(context, alarm, false);

        this.view.showAddButton();

        if (alarm.isActive() == 1) {
            String message = getString(R.string.alarmWillRang);
            message = message.replace("{0}", AlarmUtils.formatDuration(context, millis));

            showMessage(message);
        }
    }

    /**
     * Stores the new state through AlarmScheduler and then reloads the alarm by id. The countdown
     * in the toast therefore comes from the stored hour, minute and days, not from a copy held by
     * the caller.
     */
    public void toggleAlarm(int alarmId, boolean active) {
        AlarmScheduler.setAlarmEnabled(context, alarmId, active);
        Alarm alarm = AlarmScheduler.reloadAlarm(context, alarmId);
        String message;
        if (active) {
            long millis = AlarmUtils.getMillisUntilAlarm(alarm);
            message = getString(R.string.alarmWillRang);
            message = message.replace("{0}", AlarmUtils.formatDuration(context, millis));
        } else {
            message = getString(R.string.alarmSwitchOff);
        }

        showMessage(message);
    }

    public void refreshAlarms() {
        AlarmRestoreTask worker = new AlarmRestoreTask(this.context);
        worker.execute();
    }

    /**
     * Once the shared flag is true, further calls do nothing. While it is false, the given value
     * is cached and written to storage, so a stored false can later become true but never the
     * reverse.
     */
    public void setSpeechAvailable(boolean value){
        if(AlarmListController.speechAvailable){
            return;
        }

        AlarmListController.speechAvailable = value;
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        dbHelper.setRobotTest(value);

        dbHelper.close();
    }

    /**
     * Loads the default settings as a new, unsaved alarm and opens it through the same section
     * method that showAlarm uses for stored alarms.
     */
    public void showNewAlarm() {
        DatabaseHelper db = new DatabaseHelper(this.context);
        AlarmWithSounds alarm = db.getDefaultAlarmSettings();
        db.close();
        this.view.showAlarm(alarm);
    }

    public void showPhraseDialog(SavedListener listener, AlarmWithSounds alarm) {
        PhraseGroupsDialog dialog = new PhraseGroupsDialog(this.context, listener, alarm);
        dialog.show();
    }

    public void showSoundDialog(
        SaveListener saveListener,
        List<SoundItem> musicSounds,
        List<SoundItem> radioStations,
        int selectorId,
        float volume,
        boolean multiSelect,
        boolean showRadio,
        SpeechSettings speechSettings
    ) {
        // Passes this controller into the dialog alongside the sound lists, so the dialog can call
        // back into it.
        StationSelectorDialog dialog = new StationSelectorDialog(
                this.context,
                saveListener,
                musicSounds,
                radioStations,
                this,
                selectorId,
                volume,
                multiSelect,
                showRadio,
                speechSettings
        );
        dialog.show();
    }

    public void showAlarm(int alarmId) {
        DatabaseHelper db = new DatabaseHelper(this.context);
        AlarmWithSounds alarm = db.getAlarmItem(alarmId);
        db.close();
        this.view.showAlarm(alarm);
    }

    /**
     * Returns whatever the section's showAddButton reports.
     */
    public boolean showAlarmList() {
        return view.showAddButton();
    }

    /**
     * Requests the overlay permission with code 4; its result only refreshes the permission box.
     */
    public void requestSettingsAccess() {
        PermissionUtils.requestOverlayPermission(
                MainActivity.getInstance(),
                4
        );
    }

    /**
     * The final true argument opens the picker in 24-hour mode.
     */
    public void showTimePicker(TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                context,
                listener,
                hour,
                minute,
                true
        );
        timePickerDialog.show();
    }
}
