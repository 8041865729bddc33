/*
 * Saves the audio mode and music-stream volume once, when the controller is initialized, so
 * restore always returns to those values after maximizeVolume sets ringtone mode and full music
 * volume.
 */
package earth.rasull.forestgrass.alarmclock.view.alarmView;

import android.content.Context;
import android.media.AudioManager;

public class VolumeState {
    private int savedMode = -1;
    private int savedVolume = 0;

    public VolumeState(AlarmClockActivity activity) {
        save(activity);
    }

    private void save(AlarmClockActivity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        savedMode = audioManager.getMode();
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void restore(AlarmClockActivity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(savedMode);
        // Flags 0 set the volume without showing the system volume panel or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    public void maximizeVolume(AlarmClockActivity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }
}
