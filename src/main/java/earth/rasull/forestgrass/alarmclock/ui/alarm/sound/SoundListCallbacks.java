package earth.rasull.forestgrass.alarmclock.ui.alarm.sound;

import android.view.View;

import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;

/**
 * The SoundListCallbacks interface receives callbacks from the sound list adapter.
 * It is implemented by
 * {@link earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SoundListController}.
 */
public interface SoundListCallbacks {
    /**
     * Called when playback ends, so the controller can restore the audio mode.
     */
    void onPlayerStopped();

    void onStationSelected(SoundItem stationItem);

    /**
     * The view's tag carries the unique id of the item to play.
     */
    void onPlayClicked(View view);
}
