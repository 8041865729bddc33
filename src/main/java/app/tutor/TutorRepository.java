/*
 * Gives the tutor screens one access point to the database helper and the app preferences for
 * lessons (groups), phrases, cover packs, a search query and a selected id. initialize must run
 * first because it stores the context and creates the helper that the other methods use, and close
 * discards that helper. The rename methods change the passed object only after the database
 * reports success. cachedName is loaded lazily by two methods that share the field.
 */
package app.tutor;

import android.content.Context;

import app.garnetor.GarneTorInfo;
import app.data.DatabaseHelper;
import app.util.EmptyChecks;
import app.util.PrefsUtils;

import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;

import java.util.ArrayList;

public class TutorRepository implements TutorSource {
    private Context context;
    private DatabaseHelper database;
    /**
     * Starts at 1 and changes only through setSelectedId; no check is made against existing
     * lessons.
     */
    private long selectedId = 1;
    private String query = "";
    private String cachedName = "";

    public void setGroupGarneTor(int groupId, int garneTorId) {
        database.setGroupGarneTor(groupId, garneTorId);
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Marks a tutorial step as done by writing 1 under tutorStep_ plus the number; step 3 writes
     * tutorStep_3, which isStepDone reads back.
     */
    public void saveStep(int step) {
        PrefsUtils.putInt(context, "tutorStep_" + step, 1);
    }

    public void clearFirstAppLaunch() {
        database.clearFirstAppLaunch();
    }

    public void addRecord(int id, int count, String title, String text) {
        database.updateRadio(id, count, title, text);
    }

    @Override
    public Lesson getLesson(long id) {
        return database.getGroup(id);
    }

    @Override
    public void setQuery(String query) {
        // Lowercasing here and mapping null to an empty string means getQuery always returns
        // lowercase, non-null text.
        this.query = query == null ? "" : query.toLowerCase();
    }

    @Override
    public ArrayList<GarneTorInfo> getCoverPacks() {
        return database.getCoverPacks();
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public ArrayList<Lesson> getLessons() {
        return database.getGroups();
    }

    @Override
    public long getSelectedId() {
        return selectedId;
    }

    @Override
    public GarneTorInfo getCoverPack(int id) {
        return database.getGarneTorInfo(id);
    }

    @Override
    public ArrayList<TutorPhrase> getPhrases(long id) {
        return database.getPhrasesInGroup(id);
    }

    public long insertGroup(String name) {
        return database.insertGroup(name);
    }

    public long insertPhrase(long groupId, String text) {
        return database.insertPhrase(groupId, text);
    }

    /**
     * A null item returns false without touching the database; otherwise the in-memory title
     * follows the stored one only on success.
     */
    public boolean renameLesson(Lesson item, String value) {
        if (item != null) {
            boolean ok = database.renameGroup(item.getId(), value);
            if (ok) {
                item.setTitle(value);
            }
            return ok;
        }
        return false;
    }

    /**
     * Same pattern as renameLesson: the phrase text changes in memory only when the database
     * update succeeds.
     */
    public boolean renamePhrase(TutorPhrase item, String value) {
        if (item != null) {
            boolean ok = database.updatePhrase(item.getId(), value);
            if (ok) {
                item.setText(value);
            }
            return ok;
        }
        return false;
    }

    /**
     * After this the database field is null, so later calls that use it throw NullPointerException
     * until initialize runs again.
     */
    public void close() {
        database.close();
        database = null;
    }

    public DatabaseHelper getDatabase() {
        return database;
    }

    /**
     * Returns a copy so callers can edit it without altering the object the helper returned; null
     * when the helper returns null.
     */
    public TutorPhrase getPhraseCopy(long id) {
        TutorPhrase rp = database.getPhrase(id);
        if (rp != null) {
            return rp.copy();
        }
        return null;
    }

    // Loads the value from the database only while the cache is empty.
    public String getCachedName() {
        // When the database returns an empty string the cache stays empty, so the next call
        // queries again.
        if (EmptyChecks.isNullOrEmpty(cachedName)) {
            cachedName = database.getLastString();
        }
        return cachedName;
    }

    /**
     * Must be called before the database and preference methods, which rely on the context and
     * helper set here.
     */
    public void initialize(Context context) {
        this.context = context;
        database = new DatabaseHelper(context);
    }

    public Boolean isFirstAppLaunch() {
        return database.getFirstAppLaunch();
    }

    public boolean hasGroupWithTitle(String title) {
        return database.hasGroupWithTitle(title);
    }

    /**
     * A missing key reads as 0, so a step that was never saved counts as not done.
     */
    public boolean isStepDone(int step) {
        return PrefsUtils.getInt(context, "tutorStep_" + step, 0) == 1;
    }

    public boolean hasCachedName() {
        // Shares the lazy load with getCachedName, so calling either one fills cachedName for the
        // other.
        if (EmptyChecks.isNullOrEmpty(cachedName)) {
            cachedName = database.getLastString();
        }
        return EmptyChecks.isNotEmpty(cachedName);
    }

    public void setPhraseGroup(int phraseId, long groupId) {
        database.setPhraseGroup(phraseId, groupId);
    }

    public boolean deleteGroup(long id) {
        return database.deleteGroup(id);
    }

    public boolean deletePhrase(int id) {
        return database.deletePhrase(id);
    }

    public void deleteEntry(String name) {
        database.deleteSound(name);
    }

    public void saveAlarmPhrases(AlarmWithSounds item) {
        database.saveAlarmPhrases(item);
    }
}
