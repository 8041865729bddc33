package app.loader;

import app.tutor.TutorPhrase;

import java.util.List;

/**
 * Receives the phrases loaded for one group.
 */
public interface AlarmsCallback {

    void onPhrasesLoaded(List<TutorPhrase> phrases, long groupId);
}
