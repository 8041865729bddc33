/*
 * Callbacks AddGroupDialog uses to save a title, check duplicates and close.
 */
package ui.group;

import app.tutor.Lesson;

public interface GroupDialogListener {
    void onClose();
    void addGroup(String title);
    void updateGroup(Lesson group, String title);
    boolean groupExists(String title);
}
