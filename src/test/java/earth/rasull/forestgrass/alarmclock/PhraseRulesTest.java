package earth.rasull.forestgrass.alarmclock;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;

import app.data.DatabaseHelper;
import app.tutor.TutorRepository;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the phrase jobs rest on: how group titles are stored and found again, and what the
 * seed parser leaves behind when its data is bad.
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseRulesTest {

    /** Titles are stored cleaned; the duplicate check finds a stored title, and an empty one stores nothing. */
    @Test
    public void groupTitlesAndDuplicateCheck() {
        // A fresh repository on the test application; it is closed at the end so the next test
        // opens the database anew.
        TutorRepository repository = new TutorRepository();
        repository.initialize(RuntimeEnvironment.getApplication());
        // The title holds double quotes, a slash and a double underscore. The stored form expected
        // below has single quotes, and one space for the slash and one for the two underscores.
        long id = repository.insertGroup("Sun \"day\"/walk__trip");
        assertEquals("Sun 'day' walk trip", repository.getLesson(id).getTitle());
        assertTrue(repository.hasGroupWithTitle("Sun 'day' walk trip"));
        // The check matches a whole title. "Sun" is a prefix of the stored title and is not found.
        assertFalse(repository.hasGroupWithTitle("Sun"));
        // An empty title gives id 0 and adds no row, so the one group from above is all there is.
        assertEquals(0, repository.insertGroup(""));
        assertEquals(1, repository.getLessons().size());
        repository.close();
    }

    /**
     * A bad phrase file rolls back every group, phrase and link of the seed; a bad phrase entry
     * ends only its group's list; a radio channel lacking a field is not written.
     */
    @Test
    public void seedParserErrors() throws Exception {
        // The text ends after the opening bracket, so the phrase file cannot be read as JSON at
        // all.
        DatabaseHelper database = new DatabaseHelper(withPhrases2("{\"phrases\": ["));
        database.resetDatabase();
        assertEquals("0 0 0", counts(database));
        database.close();

        // The middle entry has "text" in place of "txt".
        database = new DatabaseHelper(withPhrases2(
                "{\"phrases\": [{\"txt\": \"One\"}, {\"text\": \"Two\"}, {\"txt\": \"Three\"}]}"));
        database.resetDatabase();
        // Groups, phrases and links, in that order.
        assertEquals("4 15 4", counts(database));
        // Group 2 keeps only "One". Its list stops at the bad second entry, so "Three" is never
        // read.
        assertEquals("One", query(database, "SELECT group_concat(phrase) FROM phrases WHERE groupId=2"));

        database.saveRadioChannel(new JSONObject("{\"id\": 7, \"color\": \"#000\", \"stationName\": \"X\","
                + " \"country\": \"Y\", \"contentType\": \"audio/mpeg\", \"ignore\": 0}"));
        assertEquals("0", query(database, "SELECT COUNT(*) FROM radioChannels"));
        database.close();
    }

    /** The app's context, whose raw phrases_list2 reads as the given text. */
    private static Context withPhrases2(String json) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // Only phrases_list2 is replaced. Every other raw resource still reads the app's
                // real data.
                return id == R.raw.phrases_list2 ? new ByteArrayInputStream(json.getBytes()) : base.openRawResource(id);
            }
        };
        // Only getResources is overridden; every other call goes to the application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /**
     * Joins the three counts as "groups phrases links", e.g. "4 15 4", so one assertion checks all
     * of them.
     */
    private static String counts(DatabaseHelper database) {
        return query(database, "SELECT (SELECT COUNT(*) FROM groups) || ' ' || (SELECT COUNT(*) FROM phrases)"
                + " || ' ' || (SELECT COUNT(*) FROM alarmPhrasesMultiple)");
    }

    private static String query(DatabaseHelper database, String sql) {
        try (Cursor cursor = database.getReadableDatabase().rawQuery(sql, null)) {
            // Fails here if the query gives no row, before any column is read.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
