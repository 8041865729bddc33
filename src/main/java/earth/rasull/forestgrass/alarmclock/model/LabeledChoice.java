/*
 * Holds a value, a display title and an integer priority for one selectable option. getTitle and
 * getValue return an empty string in place of null, while toString returns the title field as
 * stored.
 */
package earth.rasull.forestgrass.alarmclock.model;

public class LabeledChoice {
    private String title;

    private String value;

    private int priority;

    public LabeledChoice() {
        title = "";
        value = "";
    }

    /**
     * The value comes first and the title second, the reverse of the getter order.
     */
    public LabeledChoice(String value, String title, int priority) {
        this.setValue(value);
        this.setTitle(title);
        this.setPriority(priority);
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public int getPriority() { return priority; }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPriority(int value) { this.priority = value; }

    @Override
    public String toString() {
        return this.title;
    }
}
