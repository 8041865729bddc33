package app.loader;

import app.tutor.TutorPhrase;

import java.util.List;

/**
 * Receives the phrases loaded for one date.
 */
public abstract interface AlarmsCallback {

    void onAlarmsLoaded(List<TutorPhrase> phrases, long date);
}
