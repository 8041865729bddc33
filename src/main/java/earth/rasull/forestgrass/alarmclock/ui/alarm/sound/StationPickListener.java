package earth.rasull.forestgrass.alarmclock.ui.alarm.sound;

import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;

/**
 * Another interface, which needed to update states of sound
 * or radio station objects.
 *
 */
public interface StationPickListener {

    /**
     * Same as in StationSelectorDialog.
     * Needed to update current station info in RadioSelectorPanel.
     */
    void onStationPicked(SoundItem station);
}
