package earth.rasull.forestgrass.alarmclock.ui.alarm.sound;

/**
 * The SpeechSettings class keeps information about
 * robot speak settings items.
 *
 */

public class SpeechSettings {
    /**
     * Set by the speech test result and read back into the dialog's state.
     */
    public boolean speechAvailable = false;
    public boolean speakRobot = false;
}
