package earth.rasull.forestgrass.alarmclock.ui.alarm.sound;

import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;

import java.util.List;

/**
 * The SaveListener interface provides methods for saving selected sounds,
 * selected stations stream names and URIs and can process some related options.
 *
 */
public interface SaveListener {
    /**
     * Saves the selection of sounds or stations.
     */
    void onSelectionSaved(List<SoundItem> soundList,
                          List<SoundItem> stationList, SpeechSettings speechSettings, int selectorId);
}
