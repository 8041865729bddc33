/*
 * Drives the radio part of the selector dialog: a collapsible section whose title toggles a lazily
 * built station list, a checkbox for playing radio, and a line showing the current station. init
 * must run first; it copies the preselected stations and either hides the section or binds its
 * views. Picks from the station list arrive through onStationPicked, which keeps at most one
 * station as the selection and refreshes the current-station line and the section's mark. release
 * frees the station list and drops the references.
 */
package earth.rasull.forestgrass.alarmclock.ui.alarm.sound;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.EmptyChecks;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;
import earth.rasull.forestgrass.alarmclock.expandable.AlarmExpandableList;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The RadioSelectorPanel class provides functionality for choosing
 * streams in radio selector
 *
 */
public class RadioSelectorPanel implements StationPickListener {
    private StationSelectorDialog dialog = null;
    private AlarmExpandableList stationAdapter = null;
    private Context context = null;
    /**
     * After a pick this holds one item or is null; the dialog reads it on save.
     */
    private List<SoundItem> selectedStations = null;
    private AlarmListController settings;
    private float volume;
    private View stationListView = null;
    private CheckedTextView titleView;
    private View bodyView = null;
    private CheckBox playCheckBox = null;
    private TextView currentStationView = null;

    /**
     * Built with multiSelect false and this panel as the pick listener, so every pick in the list
     * comes back to onStationPicked.
     */
    private void createStationAdapter() {
        stationAdapter = new AlarmExpandableList(context, (ExpandableListView) stationListView,
                selectedStations, settings, volume, false, this);
    }

    /**
     * Same as in StationPickListener.
     * Updates status selected or not selected of the station.
     */
    @Override
    public void onStationPicked(SoundItem station) {
        // Clearing first means a deselected or null station leaves no selection; the field is set
        // before updateCurrentStation, which reads it to show or hide the mark.
        selectedStations = null;
        if (station != null && station.isSelected()) {
            selectedStations = new ArrayList<SoundItem>();
            selectedStations.add(station);
        }
        updateCurrentStation(station, false);
    }

    /**
     * The station list is released first so its player stops before the views are dropped.
     */
    public void release() {
        if (stationAdapter != null) {
            stationAdapter.release();
            stationAdapter = null;
        }
        dialog = null;
        stationAdapter = null;
        context = null;
        selectedStations = null;
        settings = null;
        stationListView = null;
        titleView = null;
        bodyView = null;
        playCheckBox = null;
    }

    public List<SoundItem> getSelectedStations() {
        return selectedStations;
    }

    /**
     * Initializes the radio selector panel.
     */
    public void init(StationSelectorDialog dialog, boolean showRadio,
                     List<SoundItem> selectedStations,
                     AlarmListController settings, float volume) {
        this.dialog = dialog;
        context = dialog.getContext();
        this.selectedStations = selectedStations;
        this.settings = settings;
        this.volume = volume;

        // Returns before binding any views; toggleBody, collapseIfChecked and updateCurrentStation
        // need them.
        if (!showRadio) {
            dialog.findViewById(R.id.radioStationSelector).setVisibility(View.GONE);
            return;
        }
        dialog.findViewById(R.id.radioStationSelector).setVisibility(View.VISIBLE);
        stationListView = dialog.findViewById(R.id.expandableListViewRadioStations);
        titleView = dialog.findViewById(R.id.radioSelectorTitle);
        bodyView = dialog.findViewById(R.id.radioSelectorBody);
        playCheckBox = dialog.findViewById(R.id.playRadioCheckBox);

        // Listeners are attached before the initial setChecked calls, so checking the box may go
        // through playCheckListener; stationAdapter is still null then, so it reads the
        // preselected list, which is non-empty, and shows no warning.
        titleView.setOnClickListener(titleClickListener);
        playCheckBox.setOnCheckedChangeListener(playCheckListener);

        currentStationView = dialog.findViewById(R.id.currentRadioStation);

        if (selectedStations != null && selectedStations.size() > 0) {
            // Only the first preselected station is shown; passing true forces it to selected even
            // if its flag was off.
            updateCurrentStation(selectedStations.get(0), true);
            playCheckBox.setChecked(true);
        } else {
            playCheckBox.setChecked(false);
        }
    }

    /**
     * Lets a back press close an open section instead of the dialog; true means the press was
     * consumed.
     */
    public boolean collapseIfChecked() {
        if (titleView.isChecked()) {
            toggleBody();
            return true;
        }
        return false;
    }

    View.OnClickListener titleClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            toggleBody();
        }
    };

    CompoundButton.OnCheckedChangeListener playCheckListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Warns only when the box turns on with nothing picked; unchecking is silent.
            if (isChecked && playCheckBox.isChecked()) {
                // the station list is created only when the panel body is opened
                List<SoundItem> currentSelection = stationAdapter != null
                        ? stationAdapter.getSelectedStations() : selectedStations;
                if (EmptyChecks.isEmptyList(currentSelection)) {
                    Toast.makeText(context.getApplicationContext(), context.getString(R
                            .string.nothingSelected), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    public void toggleBody() {
        if (titleView.isChecked()) {
            bodyView.setVisibility(View.GONE);
            titleView.setChecked(false);
        } else {
            // Built on first opening and kept when collapsed, so its picks survive closing the
            // section.
            if (stationAdapter == null) {
                createStationAdapter();
            }
            bodyView.setVisibility(View.VISIBLE);
            titleView.setChecked(true);
        }
    }

    public void updateCurrentStation(SoundItem station, boolean updateIfSelected) {
        int color;
        // Example: onStationPicked with a deselected station passes false, so the line reads
        // nothing selected in red; init passes true, so the preset station is shown in lime.
        if (station != null && (updateIfSelected || station.isSelected())) {
            station.setSelected(true);
            currentStationView.setText(station.getTitle());
            color = ContextCompat.getColor(context, R.color
                    .limeColorMiddle3Alpha);
        } else {
            currentStationView.setText(context.getString(R.string.nothingSelected));
            color = ContextCompat.getColor(context, R.color
                    .redColorDark1Alpha);
        }

        currentStationView.setTextColor(color);

        // The mark follows the panel's selection list, not the station argument.
        if (EmptyChecks.isNotEmptyList(selectedStations)) {
            dialog.findViewById(R.id.radioSelectorMark).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.radioSelectorMark).setVisibility(View.GONE);
        }
    }
}
