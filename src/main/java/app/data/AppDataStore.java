/*
 * Reads and writes the app's SQLite tables for alarms and their sound, radio and phrase rows,
 * radio stations, phrase groups and phrases, garneTor rows and userSettings. Every method works on
 * the SQLiteDatabase its caller passes in; the class keeps only a Context, used to build a state
 * notice. Writes that span several tables (insertAlarm, updateAlarm, deleteGroup,
 * seedDefaultGroups) run in one transaction. The helper savers open none of their own, so they
 * commit or roll back with their caller. Alarm id 0 holds the child rows of the default settings,
 * which getDefaultAlarmSettings reads back. Some methods log and swallow exceptions, while others
 * let them propagate after rolling back.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.note.Note;
import app.garnetor.GarneTorInfo;
import app.garnetor.GarneTorStates;
import app.tutor.Lesson;
import app.tutor.Reminder;
import app.tutor.TutorPhrase;
import app.util.EmptyChecks;
import app.net.io.StreamReader;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.model.Alarm;
import earth.rasull.forestgrass.alarmclock.model.LabeledChoice;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataStore {
    /**
     * Used only by markPurchasePending to fetch the notice text for state 2; seedDefaultGroups
     * takes its own Context argument instead.
     */
    private Context context;

    public AppDataStore(Context context) {
        this.context = context;
    }

    /**
     * Looks up a group by its alias and inserts a row with both title and alias only when none
     * matches. A found id of 0 counts as absent, so this relies on group ids starting above 0.
     * Because the lookup goes by alias, running seedDefaultGroups again reuses the existing group
     * instead of creating a second one.
     */
    private long getOrCreateGroup(SQLiteDatabase db, String title, String alias) {
        long id = findGroupIdByColumn(db, "alias", alias);
        if (id == 0) {
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            cv.put("alias", alias);
            return (int) db.insert("groups", null, cv);
        }
        return id;
    }

    /**
     * Inserts one phrase row under groupId with no transaction or error check of its own; the
     * caller's transaction covers it.
     */
    private void addPhraseRow(SQLiteDatabase db, long groupId, String txt) {
        ContentValues cv = new ContentValues();
        cv.put("groupId", groupId);
        cv.put("phrase", txt);
        db.insert("phrases", null, cv);
    }

    /**
     * Adds one phrase per element, reading each element's "txt" string in order. The loop stops at
     * the first element that is not an object or lacks "txt". Earlier phrases stay inserted, later
     * ones are skipped, and the JSONException never reaches the caller.
     */
    private void addPhrasesFromJson(SQLiteDatabase db, long groupId, JSONArray array) {
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                addPhraseRow(db, groupId, obj.getString("txt"));
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Writes one numeric column of a single alarm row in its own transaction. If update throws,
     * the error is logged and setTransactionSuccessful is skipped, so endTransaction rolls the
     * change back and callers never see the exception. setAlarmActive, setAlarmFinish and
     * setAlarmRepeatForce all go through here.
     */
    private void updateAlarmField(SQLiteDatabase db, int alarmId, String column, long value) {
        db.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        try {
            db.update("alarmClock", cv, "`id`=" + alarmId, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the alarm's radio links: all old rows for alarmId are deleted first, then one row
     * is added per item, with the item's unique id as radioId. getAlarmRadios later resolves that
     * id against radioChannels. An empty list therefore clears the links.
     */
    private void saveAlarmRadios(SQLiteDatabase db, List<SoundItem> list, int alarmId) {
        db.delete("alarmRadio", "`alarmId`=" + alarmId, null);
        for (SoundItem item : list) {
            ContentValues cv = new ContentValues();
            cv.put("alarmId", alarmId);
            cv.put("radioId", item.getUniqueId());
            db.insert("alarmRadio", null, cv);
        }
    }

    /**
     * The same delete-then-insert replacement as saveAlarmRadios, applied to the alarm's sound
     * list.
     */
    private void saveAlarmSounds(SQLiteDatabase db, List<SoundItem> list, int alarmId) {
        db.delete("alarmSound", "`alarmId`=" + alarmId, null);
        // Iterating as LabeledChoice compiles because SoundItem is a LabeledChoice subtype.
        // Priority, value and title go into volumeType, soundUri and soundTitle, the columns
        // getAlarmSounds reads back into a SoundItem.
        for (LabeledChoice choice : list) {
            ContentValues cv = new ContentValues();
            cv.put("alarmId", alarmId);
            cv.put("volumeType", choice.getPriority());
            cv.put("soundUri", choice.getValue());
            cv.put("soundTitle", choice.getTitle());
            db.insert("alarmSound", null, cv);
        }
    }

    /**
     * Applies the given values to one garneTor row inside a transaction. There is no catch, so an
     * exception rolls the update back and then propagates to the caller of setGarneTorState or
     * setGarneTorStateAndOrder.
     */
    private void updateGarneTor(SQLiteDatabase db, int id, ContentValues cv) {
        db.beginTransaction();
        try {
            db.update("garneTor", cv, " `id`=" + id, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // The defaults' phrases, sounds and radios are stored under alarm id 0.
    private void saveAlarmDefaults(SQLiteDatabase db, AlarmWithSounds alarmWithSounds) {
        ContentValues cv = new ContentValues();
        cv.put("carefulOn", alarmWithSounds.getCarefulOn());
        cv.put("carefulSecondOn", alarmWithSounds.getCarefulSecondOn());
        cv.put("carefulFirstPeriodLength", alarmWithSounds.getCarefulFirstPeriodLength());
        cv.put("carefulSecondPeriodLength", alarmWithSounds.getCarefulSecondPeriodLength());
        cv.put("insistenceAmount", alarmWithSounds.getInsistenceAmount());
        cv.put("insistencePeriod", alarmWithSounds.getInsistencePeriod());
        cv.put("phrasesType", alarmWithSounds.getPhrasesType());
        cv.put("playRadio", alarmWithSounds.getPlayRadio());
        cv.put("offButtonText", alarmWithSounds.getOffButtonText());
        // With a null where clause the update covers every row of alarmClockDefaultSettings. If
        // the table has no row, nothing is stored, since update never inserts.
        db.update("alarmClockDefaultSettings", cv, null, null);
        // These calls open no transaction of their own, so they commit or roll back with the
        // caller's alarm insert or update.
        saveAlarmSounds(db, alarmWithSounds.getSounds(), 0);
        saveAlarmRadios(db, alarmWithSounds.getRadioSounds(), 0);
        saveAlarmPhrases(db, alarmWithSounds, 0);
    }

    /**
     * Collects the phrase group ids linked to one alarm, in query order. An alarm with no links
     * gives an empty list, never null.
     */
    private List<Integer> getAlarmPhraseGroupIds(SQLiteDatabase db, int alarmId) {
        List<Integer> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT `phrasesGroupId` FROM `alarmPhrasesMultiple` WHERE `alarmId`=" + alarmId, null);
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Builds an Alarm from the cursor's current row, which must come from alarmClock:
     * getColumnIndex returns -1 for a missing column and the getter then fails. The cursor is
     * neither moved nor closed here, so getAlarm and getAlarms own its position and lifetime.
     */
    private Alarm readAlarm(Cursor cursor) {
        Alarm alarm = new Alarm();
        alarm.setAlarmId(cursor.getInt(cursor.getColumnIndex("id")));
        alarm.setActive(cursor.getInt(cursor.getColumnIndex("isActive")));
        alarm.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
        alarm.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
        // Columns day0 to day6 fill weekday slots 0 to 6, one to one.
        alarm.setDayOfWeek(0, cursor.getInt(cursor.getColumnIndex("day0")));
        alarm.setDayOfWeek(1, cursor.getInt(cursor.getColumnIndex("day1")));
        alarm.setDayOfWeek(2, cursor.getInt(cursor.getColumnIndex("day2")));
        alarm.setDayOfWeek(3, cursor.getInt(cursor.getColumnIndex("day3")));
        alarm.setDayOfWeek(4, cursor.getInt(cursor.getColumnIndex("day4")));
        alarm.setDayOfWeek(5, cursor.getInt(cursor.getColumnIndex("day5")));
        alarm.setDayOfWeek(6, cursor.getInt(cursor.getColumnIndex("day6")));
        alarm.setCarefulOn(cursor.getInt(cursor.getColumnIndex("carefulOn")));
        alarm.setCarefulSecondOn(cursor.getInt(cursor.getColumnIndex("carefulSecondOn")));
        alarm.setCarefulFirstPeriodLength(cursor.getInt(cursor.getColumnIndex("carefulFirstPeriodLength")));
        alarm.setCarefulSecondPeriodLength(cursor.getInt(cursor.getColumnIndex("carefulSecondPeriodLength")));
        alarm.setInsistenceAmount(cursor.getInt(cursor.getColumnIndex("insistenceAmount")));
        alarm.setInsistencePeriod(cursor.getInt(cursor.getColumnIndex("insistencePeriod")));
        alarm.setFinish(cursor.getLong(cursor.getColumnIndex("finish")));
        alarm.setRepeatForce(cursor.getLong(cursor.getColumnIndex("repeatForce")));
        alarm.setPhrasesType(cursor.getInt(cursor.getColumnIndex("phrasesType")));
        alarm.setPlayRadio(cursor.getInt(cursor.getColumnIndex("playRadio")));
        // Only a stored 1 turns speakByRobot on; 0, 2 or any other number reads as false.
        alarm.setSpeakByRobot(cursor.getInt(cursor.getColumnIndex("speakByRobot")) == 1);
        alarm.setOffButtonText(cursor.getString(cursor.getColumnIndex("offButtonText")));
        return alarm;
    }

    /**
     * Returns the id of the first group whose given column equals value, or 0 when none matches.
     * The column name is pasted into the SQL text, while the value is bound through selectionArgs.
     * Example: column "alias" with value "x" runs SELECT `id` FROM `groups` WHERE `alias`=? with
     * "x" bound.
     */
    private long findGroupIdByColumn(SQLiteDatabase db, String column, String value) {
        String selection = "WHERE `" + column + "`=?";
        String[] selectionArgs = {value};
        long id = 0;
        Cursor cursor = db.rawQuery("SELECT `id`  FROM `groups` " + selection, selectionArgs);
        if (cursor.moveToFirst()) id = cursor.getInt(cursor.getColumnIndex("id"));
        cursor.close();
        return id;
    }

    /**
     * Returns the radioChannels row with this id as a Note, or null when there is none. Note
     * fields are reused: priority holds the id, author the color, title the station name, subtitle
     * the url, body the country, tag siteUrl, date contentType and color the ignore flag.
     * getAlarmRadios relies on subtitle and title carrying the url and the name.
     */
    public Note getRadioChannel (SQLiteDatabase db, int channelId) {
        Note note = null;
        Cursor cursor = db.rawQuery("SELECT * FROM `radioChannels` WHERE `id`=" + channelId, null);
        if (cursor.moveToFirst()) {
            note = new Note();
            note.setPriority(channelId);
            note.setAuthor(cursor.getString(cursor.getColumnIndex("color")));
            note.setTitle(cursor.getString(cursor.getColumnIndex("stationName")));
            note.setSubtitle(cursor.getString(cursor.getColumnIndex("url")));
            note.setBody(cursor.getString(cursor.getColumnIndex("country")));
            note.setTag(cursor.getString(cursor.getColumnIndex("siteUrl")));
            note.setDate(cursor.getString(cursor.getColumnIndex("contentType")));
            note.setColor(cursor.getInt(cursor.getColumnIndex("ignore")));
        }
        cursor.close();
        return note;
    }
    /**
     * Lists each country once among channels whose ignore flag is 0. There is no ORDER BY, so the
     * order is whatever SQLite returns.
     */
    public List<String> getRadioCountries(SQLiteDatabase db) {
        List<String> countries = new ArrayList<>();
        String sql = "SELECT DISTINCT `country` FROM `radioChannels` WHERE `ignore`=0";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                countries.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return countries;
    }

    /**
     * Returns every channel with ignore 0, each mapped onto a Note as in getRadioChannel, with the
     * id taken from the row.
     */
    public List<Note> getVisibleRadioChannels(SQLiteDatabase db) {
        List<Note> channels = new ArrayList<>();
        String sql = "SELECT * FROM `radioChannels` WHERE `ignore`=0";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                Note channel = new Note();
                channel.setPriority(cursor.getInt(cursor.getColumnIndex("id")));
                channel.setAuthor(cursor.getString(cursor.getColumnIndex("color")));
                channel.setTitle(cursor.getString(cursor.getColumnIndex("stationName")));
                channel.setSubtitle(cursor.getString(cursor.getColumnIndex("url")));
                channel.setBody(cursor.getString(cursor.getColumnIndex("country")));
                channel.setTag(cursor.getString(cursor.getColumnIndex("siteUrl")));
                channel.setDate(cursor.getString(cursor.getColumnIndex("contentType")));
                channel.setColor(cursor.getInt(cursor.getColumnIndex("ignore")));
                channels.add(channel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return channels;
    }

    /**
     * Copies the first userSettings row into a Reminder, reusing its fields: repeatCount holds
     * isFirstAppLaunch, notes the language, tone the email, label the purchase order id and time
     * appInstallData. With an empty table the Reminder comes back as newly constructed.
     */
    public Reminder getUserSettings(SQLiteDatabase db) {
        Reminder settings = new Reminder();
        Cursor cursor = db.rawQuery("SELECT * FROM `userSettings`", null);
        if (cursor.moveToFirst()) {
            settings.setRepeatCount(cursor.getInt(cursor.getColumnIndex("isFirstAppLaunch")));
            settings.setNotes(cursor.getString(cursor.getColumnIndex("language")));
            settings.setTone(cursor.getString(cursor.getColumnIndex("email")));

            settings.setLabel(cursor.getString(cursor.getColumnIndex("appPurchaseOrderId")));
            settings.setTime(cursor.getLong(cursor.getColumnIndex("appInstallData")));
        }
        cursor.close();
        return settings;
    }
    /**
     * Returns the email column of the first userSettings row, or "" when the table is empty.
     */
    public String getUserEmail(SQLiteDatabase db) {
        String email = "";
        Cursor cursor = db.rawQuery("SELECT `email` FROM `userSettings`", null);
        if (cursor.moveToFirst()) {
            email = cursor.getString(0);
        }
        cursor.close();
        return email;
    }

    /**
     * Reports true when no userSettings row exists; otherwise true only if isFirstAppLaunch is
     * exactly 1. clearFirstAppLaunch writes the 0 that turns it false.
     */
    public Boolean isFirstAppLaunch(SQLiteDatabase db) {
        boolean result = true;
        Cursor cursor = db.rawQuery("SELECT `isFirstAppLaunch` FROM `userSettings`", null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("isFirstAppLaunch")) == 1 ? true : false;
        }
        cursor.close();
        return result;
    }

    /**
     * Counts groups whose title equals the argument under SQLite's default text comparison, so
     * case counts, and reports whether there is at least one.
     */
    public boolean hasGroupWithTitle(SQLiteDatabase db, String title) {
        String[] args = new String[]{
                String.valueOf(title)
        };
        boolean result = false;
        String where = "WHERE `title`=?";
        Cursor cursor = db.rawQuery("SELECT COUNT(`id`) as  amount FROM `groups` " + where, args);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("amount")) > 0;
        }
        cursor.close();
        return result;
    }

    /**
     * Counts rows with this id in radioChannels; saveRadioChannel uses the answer to choose
     * between update and insert.
     */
    public boolean hasRadioChannel(SQLiteDatabase db, int id) {
        String[] args = new String[]{
                String.valueOf(id)
        };
        boolean result = false;
        String where = "WHERE `id`=?";
        Cursor cursor = db.rawQuery("SELECT COUNT(`id`) as  amount FROM `radioChannels` " + where, args);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("amount")) > 0;
        }
        cursor.close();
        return result;
    }

    /**
     * Like isFirstAppLaunch, this defaults to true when there is no row and is otherwise true only
     * for a stored 1. setRobotTest writes the 1 or 0.
     */
    public Boolean isRobotTest(SQLiteDatabase db) {
        boolean result = true;
        Cursor cursor = db.rawQuery("SELECT `isRobotTest` FROM `userSettings`", null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) == 1 ? true : false;
        }
        cursor.close();
        return result;
    }

    /**
     * Sets state 2, that state's notice and the given orderId on the matching garneTor rows for
     * productId, in one transaction. Exceptions are logged and the update is rolled back.
     */
    public void markPurchasePending(SQLiteDatabase db, String productId, String orderId) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("state", 2);
            cv.put("notice", GarneTorStates.getStateMessage(this.context, 2));
            // Worked example for orderId "A": a row in state 3 is never changed, and a row holding
            // "A" in state 8 is left alone. A row holding "A" in state 5, a row with NULL orderId
            // and a row holding "B" all become state 2 with orderId "A". The IS NULL branch is
            // needed because `orderId`<>? is not true for a NULL orderId.
            cv.put("orderId", orderId);

            // Skips packs in state 3, and rows already holding this order in state 8.
            db.update(
                    "garneTor",
                    cv,
                    " `productId`=?" +
                            " AND `state`<>?" +
                            " AND (" +
                            "`orderId` IS NULL" +
                            " OR `orderId`<>?" +
                            " OR (`orderId`=? AND `state`<>?)" +
                            ")",
                    new String[]{
                            productId,
                            String.valueOf(3),
                            orderId,
                            orderId,
                            String.valueOf(8)
                    }
            );
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves one phrase to another group by rewriting its groupId. Failures are logged and rolled
     * back.
     */
    public void setPhraseGroup(SQLiteDatabase db, int phraseId, long groupId) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("groupId", groupId);
            db.update("phrases", cv, "`id` = " + phraseId, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the alarm row and its alarmSound rows together, so either both go or, after a logged
     * exception, neither does. Only these two tables are touched here.
     */
    public void deleteAlarm(SQLiteDatabase db, int id) {
        db.beginTransaction();
        try {
            db.delete("alarmClock", "`id`=" + id, null);
            db.delete("alarmSound", "`alarmId`=" + id, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The group, its phrases and its links to alarms are removed together on writeDb; readDb
     * is not used. The method returns true only if the group row itself existed. On an exception
     * everything rolls back and false is returned.
     */
    public boolean deleteGroup(SQLiteDatabase readDb, SQLiteDatabase writeDb, long id) {
        writeDb.beginTransaction();
        boolean result = false;
        try {
            // The phrase and alarm-link deletes below run whether or not a group row matched, so
            // rows left under that id are cleared as well.
            result = writeDb.delete("groups", "`id`=?", new String[]{String.valueOf(id)}) > 0;
            writeDb.delete(
                    "phrases",
                    "`groupId`=?",
                    new String[] {String.valueOf(id)}
            );
            writeDb.delete(
                    "alarmPhrasesMultiple",
                    "`phrasesGroupId`=?",
                    new String[] {String.valueOf(id)}
            );
            writeDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        } finally {
            writeDb.endTransaction();
        }
        return result;
    }

    /**
     * Removes one phrase and reports whether a row was deleted. With no catch, an exception rolls
     * back and reaches the caller.
     */
    public boolean deletePhrase(SQLiteDatabase db, int id) {
        String where = "`id`=?";
        String[] whereArgs = new String[] {String.valueOf(id)};
        boolean result = false;
        db.beginTransaction();
        try {
            result = db.delete("phrases", where, whereArgs) > 0;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Writes the purchase order id and install time into every userSettings row, because the where
     * clause is null; with an empty table nothing is stored. Exceptions propagate after the
     * rollback.
     */
    public void saveAppPurchaseWithInstallData(SQLiteDatabase db, String orderId, long installData) {
        ContentValues cv = new ContentValues();
        cv.put("appPurchaseOrderId", orderId);
        cv.put("appInstallData", installData);
        db.beginTransaction();
        try {
            String where = null;
            String[] whereArgs = null;
            db.update("userSettings", cv, where, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same as saveAppPurchaseWithInstallData but writes only the order id, leaving appInstallData
     * as it was.
     */
    public void saveAppPurchaseOrderId(SQLiteDatabase db, String orderId) {
        ContentValues cv = new ContentValues();
        cv.put("appPurchaseOrderId", orderId);
        db.beginTransaction();
        try {
            String where = null;
            String[] whereArgs = null;
            db.update("userSettings", cv, where, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites dirPath, state and notice of one garneTor row in its own transaction with no
     * catch. Unlike setGarneTorState, it also sets dirPath.
     */
    public void updateGarneTorState(SQLiteDatabase db, int id, String dirPath, int state, String message) {
        ContentValues cv = new ContentValues();
        cv.put("dirPath", dirPath);
        cv.put("state", state);
        cv.put("notice", message);
        db.beginTransaction();
        try {
            db.update("garneTor", cv, " `id`=" + id, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces an alarm's phrase settings. The single phrase and the group links for alarmId are
     * deleted first, and the alarm row's phrasesType is rewritten. Then a phrase row is added only
     * for a non-empty note, plus one link row per selected group id. With an empty note and no
     * ids, getAlarmPhrase then gives "" and getAlarmPhraseGroupIds an empty list. No transaction
     * is opened here.
     */
    public void saveAlarmPhrases(SQLiteDatabase db, AlarmWithSounds alarmWithSounds, int alarmId) {
        ContentValues cv;
        db.delete("alarmPhrasesOne", "`alarmId`=" + alarmId, null);
        db.delete("alarmPhrasesMultiple", "`alarmId`=" + alarmId, null);

        cv = new ContentValues();
        cv.put("phrasesType", alarmWithSounds.getPhrasesType());
        db.update("alarmClock", cv, "`id` = " + alarmId, null);

        if (EmptyChecks.isNotEmpty(alarmWithSounds.getNote())) {
            cv = new ContentValues();
            cv.put("alarmId", alarmId);
            cv.put("phrase", alarmWithSounds.getNote());
            db.insert("alarmPhrasesOne", null, cv);
        }

        List<Integer> selectedIds = alarmWithSounds.getSelectedTypes();
        if (EmptyChecks.isNotEmptyList(selectedIds)) {
            // A group id repeated in the list is inserted again, giving a duplicate link row.
            for (int groupId : selectedIds) {
                cv = new ContentValues();
                cv.put("alarmId", alarmId);
                cv.put("phrasesGroupId", groupId);
                db.insert("alarmPhrasesMultiple", null, cv);
            }
        }
    }

    /**
     * Stores the email in every userSettings row; getUserEmail reads it back from the first row.
     */
    public void setUserEmail(SQLiteDatabase db, String email) {
        ContentValues cv = new ContentValues();
        cv.put("email", email);
        db.beginTransaction();
        try {
            String where = null;
            String[] whereArgs = null;
            db.update("userSettings", cv, where, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores true as 1 and false as 0 in isActive, which readAlarm reads back as an int.
     */
    public void setAlarmActive(SQLiteDatabase db, int alarmId, boolean isActive) {
        updateAlarmField(db, alarmId, "isActive", isActive ? 1 : 0);
    }

    /**
     * finish and repeatForce hold long time stamps, read back with getLong in readAlarm.
     */
    public void setAlarmFinish(SQLiteDatabase db, int id, long timeStamp) {
        updateAlarmField(db, id, "finish", timeStamp);
    }

    public void setAlarmRepeatForce(SQLiteDatabase db, int id, long timeStamp) {
        updateAlarmField(db, id, "repeatForce", timeStamp);
    }

    /**
     * Inserts the alarm and all its child rows in one transaction. The new row id is set on the
     * alarm before the child saves, so every phrase, sound and radio row points at it.
     * saveAlarmDefaults then copies this alarm's settings and children into the defaults, so the
     * last saved alarm becomes what getDefaultAlarmSettings returns. Any exception is logged and
     * the whole set is rolled back.
     */
    public void insertAlarm(SQLiteDatabase db, AlarmWithSounds alarm) {
        int id = 0;
        db.beginTransaction();
        try {
            id = (int) db.insert("alarmClock", null, alarm.toContentValues());
            alarm.setAlarmId(id);
            saveAlarmPhrases(db, alarm, alarm.getAlarmId());
            saveAlarmSounds(db, alarm.getSounds(), alarm.getAlarmId());
            saveAlarmRadios(db, alarm.getRadioSounds(), alarm.getAlarmId());
            saveAlarmDefaults(db, alarm);
            db.setTransactionSuccessful();
        } catch (Exception e){
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        } finally {
            db.endTransaction();
        }
        // After the transaction the alarm's id is set again from the local id, which stays 0 if
        // the insert itself threw.
        alarm.setAlarmId(id);
    }

    /**
     * Stores a garneTor id on one group row; getGroup and getGroups read it back through
     * setGarneTorId.
     */
    public void setGroupGarneTor(SQLiteDatabase db, int id, int garneTorId) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("garneTorId", garneTorId);
            db.update("groups", cv, "`id`=" + id, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * SQLiteDatabase.update treats an empty where string as no WHERE clause, so every userSettings
     * row gets isRobotTest set to 1 or 0.
     */
    public void setRobotTest(SQLiteDatabase db, boolean isEnabled) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("isRobotTest", isEnabled ? 1 : 0);
            db.update("userSettings", cv, "", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes 0 to isFirstAppLaunch in every userSettings row. After that, isFirstAppLaunch reports
     * false as long as a row exists.
     */
    public void clearFirstAppLaunch(SQLiteDatabase db){
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("isFirstAppLaunch", 0);
            db.update("userSettings", cv, "", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts or updates one station from JSON. The keys id, color, stationName, url, country,
     * contentType and ignore are required, and siteUrl is optional. A missing required key throws
     * JSONException, which is logged and rolls the transaction back, so nothing is written.
     */
    public void saveRadioChannel (SQLiteDatabase db, JSONObject channelObject) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            int id = channelObject.getInt("id");
            cv.put("color", channelObject.getString("color"));
            cv.put("stationName", channelObject.getString("stationName"));
            cv.put("url", channelObject.getString("url"));
            cv.put("country", channelObject.getString("country"));
            // When siteUrl is absent, an existing row keeps its old siteUrl and a new row gets the
            // column's default.
            if (channelObject.has("siteUrl")) {
                cv.put("siteUrl", channelObject.getString("siteUrl"));
            }
            cv.put("contentType", channelObject.getString("contentType"));
            cv.put("ignore", channelObject.getInt("ignore"));

            // hasRadioChannel runs on the same db inside this transaction, so it sees rows written
            // earlier in it.
            if (hasRadioChannel(db, id)) {
                db.update("radioChannels", cv, "`id` = " + id, null);
            } else {
                // The id goes into the values only for an insert; an update matches it through the
                // where clause instead.
                cv.put("id", id);
                db.insert("radioChannels", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the price text in every userSettings row. Exceptions propagate after the rollback.
     */
    public void setAppPurchasePrice(SQLiteDatabase db1, String value) {
        ContentValues cv = new ContentValues();
        cv.put("appPurchasePrice", value);
        db1.beginTransaction();
        try {
            String where = null;
            String[] whereArgs = null;
            db1.update("userSettings", cv, where, whereArgs);
            db1.setTransactionSuccessful();
        } finally {
            db1.endTransaction();
        }
    }

    /**
     * Returns 0 without writing when the title is null or empty. Otherwise it inserts a group
     * under a rewritten title and returns insert's row id. Example: a"b__c/d is stored as a'b c d.
     * There is no catch, so an exception rolls back and propagates.
     */
    public long insertGroup(SQLiteDatabase db, String title) {
        if (EmptyChecks.isNullOrEmpty(title)) {
            return 0;
        }
        db.beginTransaction();
        long id;
        try {
            title = title.replace("\"", "'");
            title = title.replace("__", " ");
            title = title.replace("/", " ");
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            id = db.insert("groups", null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Returns 0 without writing for null or empty text; otherwise returns the new phrase's row id
     * under groupId. No check is made that the group exists.
     */
    public long insertPhrase(SQLiteDatabase db, long groupId, String text) {
        if (EmptyChecks.isNullOrEmpty(text)) {
            return 0;
        }
        long id;
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("groupId", groupId);
            cv.put("phrase", text);
            id = db.insert("phrases", null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Sets priceLocale on every garneTor row with this productId. Failures are logged and rolled
     * back.
     */
    public void setPriceLocale(SQLiteDatabase db, String productId, String priceLocale) {
        db.beginTransaction();
        try{
            ContentValues cv = new ContentValues();
            cv.put("priceLocale", priceLocale);
            db.update(
                    "garneTor",
                    cv,
                    "`productId`=?",
                    new String[]{productId}
            );
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true when a group with this id was updated. The title is stored as given, without
     * the character rewriting insertGroup applies.
     */
    public boolean renameGroup(SQLiteDatabase db, long id, String title) {
        db.beginTransaction();
        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            values.put("title", title);
            success = db.update(
                    "groups",
                    values,
                    "`id`=?",
                    new String[] {String.valueOf(id)}
            ) > 0;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Changes only the state and notice of one garneTor row, keeping dirPath and orderId.
     */
    public void setGarneTorState(SQLiteDatabase db, int id, int state, String message) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        cv.put("notice", message);
        updateGarneTor(db, id, cv);
    }

    /**
     * Returns true when a phrase with this id was updated. Exceptions propagate after the
     * rollback.
     */
    public boolean updatePhrase(SQLiteDatabase db, long id, String text) {
        ContentValues cv = new ContentValues();
        cv.put("phrase", text);

        db.beginTransaction();
        boolean success = false;
        try {
            success = db.update(
                    "phrases",
                    cv,
                    "`id`=?",
                    new String[] {String.valueOf(id)}
            ) > 0;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Like setGarneTorState, but also replaces orderId.
     */
    public void setGarneTorStateAndOrder(SQLiteDatabase db, int id, int state, String message, String orderId) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        cv.put("notice", message);
        cv.put("orderId", orderId);
        updateGarneTor(db, id, cv);
    }

    /**
     * Rewrites the alarm row and replaces all its child rows in one transaction, then copies the
     * alarm into the defaults as insertAlarm does. On an exception everything, the defaults
     * included, is rolled back and only a log line remains.
     */
    public void updateAlarm(SQLiteDatabase db, AlarmWithSounds alarm) {
        db.beginTransaction();
        try {
            db.update("alarmClock", alarm.toContentValues(), "`id`=" + alarm.getAlarmId(), null);
            saveAlarmPhrases(db, alarm, alarm.getAlarmId());
            saveAlarmSounds(db, alarm.getSounds(), alarm.getAlarmId());
            saveAlarmRadios(db, alarm.getRadioSounds(), alarm.getAlarmId());
            saveAlarmDefaults(db, alarm);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads the bundled phrase groups: R.raw.phrases_groups holds an object whose "groups" array
     * lists entries with id, title and alias. For each entry the group is found or created by
     * alias, and its phrases are read from a per-entry resource and added. The group is then
     * linked to alarm id 0, so the defaults select it. readDb is unused, and the context argument,
     * not the field, supplies the resources.
     */
    public void seedDefaultGroups(SQLiteDatabase db, SQLiteDatabase readDb, Context context) {
        JSONArray groupsList;
        Resources res = context.getResources();
        StreamReader streamReader = new StreamReader(context);
        String listJson = streamReader.readToString(res.openRawResource(R.raw.phrases_groups));
        JSONObject obj;
        try {
            // Everything runs in one transaction, so a JSONException anywhere rolls back all
            // groups, phrases and links written so far.
            db.beginTransaction();

            obj = new JSONObject(listJson);
            groupsList = obj.getJSONArray("groups");

            ContentValues cv = new ContentValues();
            int size = groupsList.length();
            for (int i = 0; i < size; i++) {
                JSONObject group = groupsList.getJSONObject(i);
                // The entry's "id" only names its phrase resource; groupId is the database row id,
                // and the two need not be equal.
                long id = group.getLong("id");
                long groupId = getOrCreateGroup(db, group.getString("title"), group.getString("alias"));

                // Each group's phrases live in the raw resource "phrases_list<id>".
                int phrasesResId = res.getIdentifier(
                        "phrases_list" + id,
                        "raw",
                        context.getPackageName()
                );
                // For entry id 4 the resource is phrases_list4. If no raw resource has the name,
                // getIdentifier returns 0 and openRawResource throws Resources.NotFoundException.
                // That exception is not caught here, but the finally block still ends the
                // transaction without success.
                listJson = streamReader.readToString(res.openRawResource(phrasesResId));
                obj = new JSONObject(listJson);
                JSONArray array = obj.getJSONArray("phrases");
                addPhrasesFromJson(db, groupId, array);

                // A new link row to alarm 0 is inserted for every entry, including groups that
                // were found by alias rather than created.
                cv = new ContentValues();
                cv.put("alarmId", 0);
                cv.put("phrasesGroupId", groupId);
                db.insert("alarmPhrasesMultiple", null, cv);
            }

            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an Alarm built from the row with this id, or a freshly constructed Alarm when none
     * matches, never null.
     */
    public Alarm getAlarm(SQLiteDatabase db, int id) {
        Cursor cursor = db.rawQuery("SELECT * FROM `alarmClock` WHERE `id`=" + id, null);
        Alarm alarm = new Alarm();
        if (cursor.moveToFirst()) {
            alarm = readAlarm(cursor);
        }
        cursor.close();
        return alarm;
    }

    /**
     * Assembles an alarm with its phrase, group links, sounds and radios, each read by its own
     * query for the same id. For a missing id the parts come back as an empty Alarm, "" and empty
     * lists.
     */
    public AlarmWithSounds getAlarmWithDetails(SQLiteDatabase db, int id) {
        AlarmWithSounds alarmWithSounds = new AlarmWithSounds(getAlarm(db, id));
        alarmWithSounds.setNote(this.getAlarmPhrase(db, id));
        alarmWithSounds.setSelectedTypes(getAlarmPhraseGroupIds(db, id));
        alarmWithSounds.setSounds(getAlarmSounds(db, id));
        alarmWithSounds.setRadioSounds(getAlarmRadios(db, id));
        return alarmWithSounds;
    }

    /**
     * Returns the first stored phrase for the alarm, or "" when saveAlarmPhrases stored none.
     */
    public String getAlarmPhrase(SQLiteDatabase db, int id) {
        String phrase = "";
        Cursor cursor = db.rawQuery("SELECT `phrase` FROM `alarmPhrasesOne` WHERE `alarmId`=" + id, null);
        if (cursor.moveToFirst()) {
            phrase = cursor.getString(0);
        }
        cursor.close();
        return phrase;
    }

    /**
     * Resolves each radioId linked to the alarm through getRadioChannel, one extra query per link,
     * and skips links whose channel no longer exists. Each SoundItem takes the url and station
     * name from the Note's subtitle and title, with the fixed third argument 3. Its uniqueId is
     * set back to the channel id so saveAlarmRadios can store it again.
     */
    public List<SoundItem> getAlarmRadios(SQLiteDatabase db, int id) {
        List<SoundItem> list = new ArrayList<SoundItem>();
        Cursor cursor = db.rawQuery("SELECT `radioId` FROM `alarmRadio` WHERE `alarmId`=" + id, null);
        if (cursor.moveToFirst()) {
            do {
                Note channel = getRadioChannel(db, cursor.getInt(0));
                if (channel != null) {
                    SoundItem item = new SoundItem(
                            channel.getSubtitle(),
                            channel.getTitle(),
                            3
                    );
                    item.setUniqueId(channel.getPriority());
                    list.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Rebuilds each alarmSound row into a SoundItem from soundUri, soundTitle and volumeType, in
     * query order. An alarm with no rows gives an empty list.
     */
    public List<SoundItem> getAlarmSounds(SQLiteDatabase db, int id) {
        List<SoundItem> list = new ArrayList<SoundItem>();
        Cursor cursor = db.rawQuery("SELECT * FROM `alarmSound` WHERE `alarmId`=" + id, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(
                        new SoundItem(
                                cursor.getString(cursor.getColumnIndex("soundUri")),
                                cursor.getString(cursor.getColumnIndex("soundTitle")),
                                cursor.getInt(cursor.getColumnIndex("volumeType"))
                        )
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every alarm ordered by hour, then minute; alarms with equal times keep SQLite's
     * order.
     */
    public List<Alarm> getAlarms(SQLiteDatabase db) {
        List<Alarm> list = new ArrayList<Alarm>();
        Cursor cursor = db.rawQuery("SELECT * FROM `alarmClock` ORDER BY `hour`,`minute`", null);
        if (cursor.moveToFirst()) {
            do {
                list.add(readAlarm(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the garneTor row with this id, or null. Columns go to setters as written: productId
     * into setNotice, title into setProductId, notice into setTitle, price into setPriceAmount and
     * priceLocale into setPrice. getCoverPacks uses the same mapping.
     */
    public GarneTorInfo getGarneTor(SQLiteDatabase db, int id) {
        GarneTorInfo garneTorInfo = null;
        String[] args = {
                String.valueOf(id)
        };
        String where = "WHERE `id`=?";
        String sql = "SELECT * FROM `garneTor` " + where;
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            garneTorInfo = new GarneTorInfo();
            garneTorInfo.setGarneTorId(cursor.getInt(cursor.getColumnIndex("id")));
            garneTorInfo.setNotice(cursor.getString(cursor.getColumnIndex("productId")));
            garneTorInfo.setPriceAmount(cursor.getDouble(cursor.getColumnIndex("price")));
            garneTorInfo.setPrice(cursor.getString(cursor.getColumnIndex("priceLocale")));
            garneTorInfo.setProductId(cursor.getString(cursor.getColumnIndex("title")));
            garneTorInfo.setState(cursor.getInt(cursor.getColumnIndex("state")));
            garneTorInfo.setTitle(cursor.getString(cursor.getColumnIndex("notice")));
            garneTorInfo.setDirPath(cursor.getString(cursor.getColumnIndex("dirPath")));
            garneTorInfo.setImagesAmount(cursor.getInt(cursor.getColumnIndex("imagesAmount")));
            garneTorInfo.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
        }
        cursor.close();
        return garneTorInfo;

    }

    /**
     * Reads every garneTor row into a list with the same column mapping as getGarneTor. An empty
     * table gives an empty list.
     */
    public ArrayList<GarneTorInfo> getCoverPacks(SQLiteDatabase db) {
        ArrayList<GarneTorInfo> result = new ArrayList<GarneTorInfo>();
        String sql = "SELECT * FROM `garneTor`";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                GarneTorInfo garneTorInfo = new GarneTorInfo();
                garneTorInfo.setGarneTorId(cursor.getInt(cursor.getColumnIndex("id")));
                garneTorInfo.setNotice(cursor.getString(cursor.getColumnIndex("productId")));
                garneTorInfo.setPriceAmount(cursor.getDouble(cursor.getColumnIndex("price")));
                garneTorInfo.setPrice(cursor.getString(cursor.getColumnIndex("priceLocale")));
                garneTorInfo.setProductId(cursor.getString(cursor.getColumnIndex("title")));
                garneTorInfo.setState(cursor.getInt(cursor.getColumnIndex("state")));
                garneTorInfo.setTitle(cursor.getString(cursor.getColumnIndex("notice")));
                garneTorInfo.setDirPath(cursor.getString(cursor.getColumnIndex("dirPath")));
                garneTorInfo.setImagesAmount(cursor.getInt(cursor.getColumnIndex("imagesAmount")));
                garneTorInfo.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
                result.add(garneTorInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Builds the defaults from the first alarmClockDefaultSettings row, or from a freshly
     * constructed AlarmWithSounds when the table is empty. It then adds the phrase, group links,
     * sounds and radios that saveAlarmDefaults and seedDefaultGroups store under alarm id 0.
     */
    public AlarmWithSounds getDefaultAlarmSettings(SQLiteDatabase db) {
        AlarmWithSounds alarmWithSounds = new AlarmWithSounds();
        Cursor cursor = db.rawQuery("SELECT * FROM `alarmClockDefaultSettings`", null);
        if (cursor.moveToFirst()) {
            alarmWithSounds.setCarefulOn(cursor.getInt(cursor.getColumnIndex("carefulOn")));
            alarmWithSounds.setCarefulSecondOn(cursor.getInt(cursor.getColumnIndex("carefulSecondOn")));
            alarmWithSounds.setCarefulFirstPeriodLength(cursor.getInt(cursor.getColumnIndex("carefulFirstPeriodLength")));
            alarmWithSounds.setCarefulSecondPeriodLength(cursor.getInt(cursor.getColumnIndex("carefulSecondPeriodLength")));
            alarmWithSounds.setInsistenceAmount(cursor.getInt(cursor.getColumnIndex("insistenceAmount")));
            alarmWithSounds.setInsistencePeriod(cursor.getInt(cursor.getColumnIndex("insistencePeriod")));
            alarmWithSounds.setPhrasesType(cursor.getInt(cursor.getColumnIndex("phrasesType")));
            alarmWithSounds.setPlayRadio(cursor.getInt(cursor.getColumnIndex("playRadio")));
            alarmWithSounds.setOffButtonText(cursor.getString(cursor.getColumnIndex("offButtonText")));
        }
        cursor.close();
        alarmWithSounds.setNote(getAlarmPhrase(db, 0));
        alarmWithSounds.setSelectedTypes(getAlarmPhraseGroupIds(db, 0));
        alarmWithSounds.setSounds(getAlarmSounds(db, 0));
        alarmWithSounds.setRadioSounds(getAlarmRadios(db, 0));
        return alarmWithSounds;
    }

    /**
     * The method returns null when no group has this id. The garneTorId column is copied into
     * stepCount.
     */
    public Lesson getGroup(SQLiteDatabase db, long id) {
        Lesson group = null;
        String[] args = {
                String.valueOf(id)
        };
        String where = "WHERE `id`=?";
        String sql = "SELECT * FROM `groups` " + where;
        Cursor cursor = db.rawQuery(sql, args);

        // Only the id, garneTorId and title columns are read from the row.
        if (cursor.moveToFirst()) {
            group = new Lesson();
            group.setId(cursor.getInt(cursor.getColumnIndex("id")));
            group.setGarneTorId(cursor.getInt(cursor.getColumnIndex("garneTorId")));
            group.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        }
        cursor.close();
        return group;
    }

    /**
     * Returns all groups in SQLite's order, each with id, garneTorId and title. An empty table
     * gives an empty list.
     */
    public ArrayList<Lesson> getGroups(SQLiteDatabase db) {
        ArrayList<Lesson> groups = new ArrayList<Lesson>();
        String sql = "SELECT * FROM `groups`";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                Lesson group = new Lesson();
                group.setId(cursor.getInt(cursor.getColumnIndex("id")));
                group.setGarneTorId(cursor.getInt(cursor.getColumnIndex("garneTorId")));
                group.setTitle(cursor.getString(
                        cursor.getColumnIndex("title")));
                groups.add(group);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return groups;
    }

    /**
     * Returns the phrase with this id, or null when none matches.
     */
    public TutorPhrase getPhrase(SQLiteDatabase db, long id) {
        TutorPhrase phrase = null;
        String[] args = {
                String.valueOf(id)
        };
        String where = "WHERE `id`=?";
        String sql = "SELECT * FROM `phrases`" + where;
        Cursor cursor = db.rawQuery(sql, args);

        if (cursor.moveToFirst()) {
            phrase = new TutorPhrase();
            phrase.setId(cursor.getInt(cursor.getColumnIndex("id")));
            phrase.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
            phrase.setText(cursor.getString(cursor.getColumnIndex("phrase")));
        }
        cursor.close();
        return phrase;
    }

    /**
     * Returns the phrases whose groupId matches, in SQLite's order. A group with no phrases, or a
     * group id that does not exist, gives an empty list.
     */
    public ArrayList<TutorPhrase> getPhrasesInGroup(SQLiteDatabase db, long groupId) {
        ArrayList<TutorPhrase> phrases = new ArrayList<TutorPhrase>();
        String where = "`groupId`=?";
        String sql = "SELECT * FROM `phrases` WHERE " + where;
        String[] args = {
                String.valueOf(groupId)
        };

        Cursor cursor = db.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                TutorPhrase phrase = new TutorPhrase();
                phrase.setId(cursor.getInt(cursor.getColumnIndex("id")));
                phrase.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
                phrase.setText(cursor.getString(cursor.getColumnIndex("phrase")));
                phrases.add(phrase);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return phrases;
    }
}
