/*
 * Callback the phrase groups dialog calls after it has saved its settings.
 */
package earth.rasull.forestgrass.alarmclock.phrasegroups;

public interface SavedListener {
    void onSaved();
}
