/*
 * Contract for reading lessons, their phrases and cover packs, and for holding the search query
 * and selected id; TutorRepository implements it.
 */
package app.tutor;

import app.garnetor.GarneTorInfo;

import java.util.ArrayList;

public interface TutorSource {
    Lesson getLesson(long id);
    void setQuery(String query);
    ArrayList<GarneTorInfo> getCoverPacks();
    String getQuery();
    ArrayList<Lesson> getLessons();
    long getSelectedId();
    GarneTorInfo getCoverPack(int id);
    ArrayList<TutorPhrase> getPhrases(long id);
}
