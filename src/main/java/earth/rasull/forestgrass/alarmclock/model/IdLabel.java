/*
 * Pairs a numeric id with a text label; both are set only in the constructor, and there are no
 * setters.
 */
package earth.rasull.forestgrass.alarmclock.model;

public class IdLabel {
    private int id = 0;

    private String label = "";

    public IdLabel(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }
}
