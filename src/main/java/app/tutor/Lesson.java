package app.tutor;

public class Lesson {
    private long id = 0;
    private String title = "";
    private int stepCount = 0;

    public int getStepCount() {
        return stepCount;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        // A null title reads back as an empty string.
        return title == null ? "" : title;
    }

    public void setStepCount(int count) {
        stepCount = count;
    }

    /**
     * Takes an int although the id is stored as long, so ids beyond the int range cannot be set
     * here.
     */
    public void setId(int id1) {
        id = id1;
    }

    public void setTitle(String title1) {
        title = title1;
    }
}
