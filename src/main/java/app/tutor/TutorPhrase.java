/*
 * Holds one phrase's id, group id, done flag and text, and can produce an independent object with
 * the same values.
 */
package app.tutor;

public class TutorPhrase {
    private long id;
    private int groupId = 0;
    /**
     * done is a boxed Boolean that starts false, but setDone accepts null, in which case isDone
     * returns null.
     */
    private Boolean done = false;
    private String text;

    /**
     * Setters called on the copy leave this phrase unchanged because a new object is returned.
     */
    public TutorPhrase copy() {
        TutorPhrase rp = new TutorPhrase();
        rp.setId(id);
        rp.setGroupId(groupId);
        rp.setDone(done);
        rp.setText(text);
        return rp;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getId() {
        return id;
    }

    public Boolean isDone() {
        return done;
    }

    public String getText() {
        return text;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setId(long i) {
        id = i;
    }

    public void setDone(Boolean b) {
        done = b;
    }

    public void setText(String s) {
        text = s;
    }
}
