/*
 * Callbacks for AddPhraseDialog to save and close, plus string lookup and startActivityForResult
 * so the host can run speech recognition and receive its result.
 */
package ui.phrase;

import android.content.Intent;

import app.tutor.TutorPhrase;

public interface PhraseDialogListener {
    void onClose();
    void addPhrase(long lessonId, String text);
    void updatePhrase(TutorPhrase tutorPhrase, String text);
    String getString(int resourceId);
    void startActivityForResult (Intent intent, int requestCode);
}
