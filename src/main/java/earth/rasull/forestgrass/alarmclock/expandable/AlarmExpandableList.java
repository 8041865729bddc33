/*
 * Sound picker specialised for radio stations: it hands all settings to SoundListController and
 * overrides two factory hooks, so the stations are grouped by StationGroupModel and the list
 * adapter is built by that model.
 */
package earth.rasull.forestgrass.alarmclock.expandable;

import android.content.Context;
import android.widget.ExpandableListView;

import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;
import earth.rasull.forestgrass.alarmclock.ui.alarm.expandable.radio.StationGroupModel;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SoundListController;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SoundSelectAdapter;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.StationPickListener;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;

import java.util.List;

public class AlarmExpandableList extends SoundListController {
    public AlarmExpandableList(Context context, ExpandableListView listView,
                               List<SoundItem> sounds, AlarmListController alarmStore,
                               float volumeLevel, boolean multiSelect,
                               StationPickListener stationPickListener) {
        super(context, listView, sounds, alarmStore, volumeLevel,
                multiSelect, stationPickListener);
    }

    @Override
    protected void createStationModel(List<SoundItem> stations) {
        // createAdapter reads the soundLoader set here, so it needs this hook to have run first.
        this.soundLoader = new StationGroupModel(stations);
    }

    @Override
    protected SoundSelectAdapter createAdapter(){
        // Multiple selection follows the flag passed in through the base class.
        return soundLoader.createAdapter(context, this, multiSelect);
    }
}
