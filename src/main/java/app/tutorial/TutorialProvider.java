package app.tutorial;

import android.content.Context;

import app.tutorial.model.TutorialText;

/**
 * Provides the texts shown by tutorial dialogs.
 */
public interface TutorialProvider {
    /**
     * Gets the tutorial texts
     *
     * @return the tutorial texts
     */
    TutorialText getTutorialText(Context context, int tutorialId);

    /**
     * Called when tutorial is finished.
     *
     * @param tutorialId the tutorial id.
     */
    void onTutorialFinished(int tutorialId);
}
