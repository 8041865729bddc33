package app.tutorial.model;

/**
 * Model class for tutorial instructions
 */
public class TutorialText {
    /**
     * Either field may be null; TextView shows null as empty.
     */
    public String title;
    public String text;
}
