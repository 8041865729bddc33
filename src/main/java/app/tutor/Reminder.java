/*
 * Holds a reminder's trigger time and label; getLabel returns an empty string while the label is
 * unset or null.
 */
package app.tutor;

public class Reminder {
    private long time;
    private String label;

    public long getTime() {
        return time;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public void setTime(long t) {
        time = t;
    }

    public void setLabel(String l) {
        label = l;
    }

    public void setTone(String t) {
    }

    public void setRepeatCount(int c) {
    }

    public void setNotes(String n) {
    }
}
