/*
 * Shows a dialog that combines three selectors: a sound list run by SoundListController, the
 * robot-speech option and the radio panel. Save collects the sound picks, the radio pick and the
 * speech settings and hands them with selectorId to the SaveListener; Close drops them. While
 * open, the dialog is registered with the settings controller for permission results, which
 * refresh the sound list. dismiss unregisters it and releases the list and panel.
 */
package earth.rasull.forestgrass.alarmclock.ui.alarm.sound;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.util.DialogUtils;
import app.permission.PermissionCallback;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;

import java.util.List;

/**
 * The StationSelectorDialog class provides interface for selecting radio stations streams.
 *
 */
public class StationSelectorDialog extends Dialog implements PermissionCallback, StationPickListener {
    private Context context;
    private SaveListener saveListener;
    private RadioSelectorPanel selectorPanel = null;
    private List<SoundItem> stations = null;
    private AlarmListController settings;
    private int selectorId;
    private float volume;
    private boolean multiSelect;
    /**
     * The sound list reports picks to this dialog rather than to the panel; onStationPicked below
     * ignores them.
     */
    private SoundListController soundListController = null;
    private RobotSpeakSelector robotSpeakSelector;

    /**
     * The constructor of the class. It saves all the variables and sets styles
     * and visual behaviour for installed views. It initializes {@link RobotSpeakSelector},
     * the sound list and {@link RadioSelectorPanel} and registers itself as a listener
     * of the settings controller.
     */
    public StationSelectorDialog(
            Context context, SaveListener saveListener, List<SoundItem> stations,
            List<SoundItem> selectedStations, AlarmListController settings,
            int selectorId, float volume, boolean multiSelect,
            boolean showRadio, SpeechSettings speechSettings) {
        super(context);
        this.context = context;
        this.saveListener = saveListener;
        this.stations = stations;
        this.settings = settings;
        this.selectorId = selectorId;
        this.volume = volume;
        this.multiSelect = multiSelect;

        // The layout is set before any findViewById, and the speech selector is created before
        // setupViews binds it.
        setContentView(R.layout.alarm_sound_selector_dialog);
        DialogUtils.applyDialogStyle(this);
        setTitle(getStringById(R.string.alarmSoundSelect));
        robotSpeakSelector = new RobotSpeakSelector(findViewById(R.id
                .robotSpeakSelector), speechSettings);
        setupViews();
        // The panel looks up its views through this dialog, so it is set up after the content
        // view.
        selectorPanel = new RadioSelectorPanel();
        selectorPanel.init(this, showRadio, selectedStations, settings, volume);
        // Registered last; dismiss removes it again.
        settings.addListener(this);
    }

    private String getStringById(int resId) {
        return context.getResources().getString(resId);
    }


    private void setupViews() {
        soundListController = new SoundListController(context,
                findViewById(R.id.expandableListView),
                stations, settings, volume, multiSelect, this);
        setupRobotSpeak();

        findViewById(R.id.buttonSaveSettings).setOnClickListener(clickListener);
        findViewById(R.id.buttonClose).setOnClickListener(clickListener);
    }

    private void setupRobotSpeak() {
        robotSpeakSelector.bindViews();
    }

    private void closeDialog() {
        dismiss();
    }

    private void saveAndClose() {
        // Selections are read before dismiss, which releases the list and panel and clears the
        // listener.
        saveListener.onSelectionSaved(soundListController.getSelectedStations(),
                selectorPanel.getSelectedStations(), robotSpeakSelector.readSettings(), selectorId);
        dismiss();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonSaveSettings:
                    saveAndClose();
                    break;
                case R.id.buttonClose:
                    closeDialog();
                    break;
            }
        }
    };

    /**
     * Same as in StationPickListener.
     * Needed to update current station info in RadioSelectorPanel and is not used here.
     */
    @Override
    public void onStationPicked(SoundItem station) {

    }

    @Override
    public void onResult(int storageId) {
        // Only result id 3 concerns the sound list; refreshIfPermitted checks the permission
        // itself.
        if (storageId == 3) {
            soundListController.refreshIfPermitted();
        }
    }

    @Override
    public void dismiss() {
        // Unregisters first, then releases the player-holding list and the panel; the base dismiss
        // runs last.
        settings.removeListener(this);
        if (soundListController != null) {
            soundListController.release();
            soundListController = null;
        }
        selectorPanel.release();
        context = null;
        saveListener = null;
        settings = null;

        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open radio section; only a second press closes the dialog.
        if (selectorPanel.collapseIfChecked()) {
            return;
        }
        super.onBackPressed();
    }
}
