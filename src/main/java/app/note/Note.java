/*
 * Holds a note's title, subtitle, body and priority as plain fields; a new note starts with empty
 * strings and priority 0.
 */
package app.note;

public class Note {
    private String title;
    private String subtitle;
    private int priority = 0;
    private String body = "";

    public Note() {
        title = "";
        subtitle = "";
    }

    public String getBody() {
        return body;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setAuthor(String a) {
    }

    public void setDate(String d) {
    }

    /**
     * Setters store the value as given, including null, so a getter returns null after a null has
     * been set.
     */
    public void setBody(String b) {
        body = b;
    }

    public void setPriority(int p) {
        priority = p;
    }

    public void setColor(int c) {
    }

    public void setTag(String t) {
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setSubtitle(String s) {
        subtitle = s;
    }
}
