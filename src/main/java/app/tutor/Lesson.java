/*
 * Holds a lesson's id, title and linked garneTorId; getTitle turns a stored null title into an
 * empty string, so callers always receive text.
 */
package app.tutor;

public class Lesson {
    private long id = 0;
    private String title = "";
    private int garneTorId = 0;

    public int getGarneTorId() {
        return garneTorId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setGarneTorId(int garneTorId) {
        this.garneTorId = garneTorId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
