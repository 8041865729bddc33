/*
 * Callback through which a row reports its position and new check state.
 */
package earth.rasull.forestgrass.alarmclock.phrasegroups;

public interface GroupCheckListener {
    void setGroupChecked(int index, Boolean isChecked);
}
