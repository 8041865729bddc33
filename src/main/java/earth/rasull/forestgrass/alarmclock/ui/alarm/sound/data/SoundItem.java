/*
 * Adds an id and two interface flags to LabeledChoice. The adapter toggles selected on row taps
 * and clears playing by matching uniqueId.
 */
package earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data;

import earth.rasull.forestgrass.alarmclock.model.LabeledChoice;

public class SoundItem extends LabeledChoice {
    /**
     * Stays 0 unless set; loaders number items from 1 upward on each load.
     */
    private int uniqueId;
    private boolean selected = false;
    private boolean playing = false;

    public SoundItem() {
    }

    public SoundItem(String title, String fileName, int priority) {
        super(title, fileName, priority);
    }

    public int getUniqueId() {
        return uniqueId;
    }
    public boolean isSelected() {
        return selected;
    }
    public boolean isPlaying() {
        return playing;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setUniqueId(int unique) {
        uniqueId = unique;
    }
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

}
