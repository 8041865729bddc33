/*
 * Owns the app's SQLite database: it creates every table at schema version 5, seeds one
 * default-settings row, three default sound rows and one user-settings row, and brings older files
 * up to date by adding columns. All other public methods get a database handle from the helper and
 * pass it, with their arguments, to the AppDataStore held in queries, which runs the actual
 * queries. The Android framework calls onCreate or onUpgrade on the first getReadableDatabase or
 * getWritableDatabase call. That happens after the constructor has stored context, which onCreate
 * needs to look up the default sounds.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.garnetor.GarneTorInfo;
import app.note.Note;
import app.tutor.Lesson;
import app.tutor.Reminder;
import app.tutor.TutorPhrase;

import earth.rasull.forestgrass.alarmclock.model.Alarm;
import earth.rasull.forestgrass.alarmclock.model.LabeledChoice;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Holds no handle of its own; every call receives the SQLiteDatabase this helper opened, so
     * opening and version checks stay in this class.
     */
    private AppDataStore queries;
    /**
     * Kept because onCreate runs lazily on first open, long after the constructor, and
     * insertDefaultSettings needs it for SoundLoader.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        // Raising the version from 5 needs a new oldVersion block in onUpgrade and the same
        // columns added to the CREATE statements in onCreate.
        super(context, "affirm_alarm_clock", null, 5);
        this.context = context;
        queries = new AppDataStore(context);
    }

    /**
     * Resolves soundId through SoundLoader.getAppSound and stores its value as the URI and its
     * title. alarmId 0 ties the row to no alarm, because SQLite starts auto-assigned INTEGER
     * PRIMARY KEY ids at 1.
     */
    private void insertSound(Context context, SQLiteDatabase db,
                             int volumeType, int soundId) {
        LabeledChoice sound = SoundLoader.getAppSound(context, soundId);

        ContentValues values = new ContentValues();
        values.put("alarmId", 0);
        values.put("volumeType", volumeType);
        values.put("soundUri", sound.getValue());
        values.put("soundTitle", sound.getTitle());

        db.insert("alarmSound", null, values);
    }

    /**
     * The explicit values equal the DEFAULT clauses of alarmClock, so both tables must be edited
     * together. The three sound rows that follow pair volume types 3, 1 and 2 with app sounds 8, 5
     * and 0.
     */
    private void insertDefaultSettings(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("carefulOn", 1);
        values.put("carefulSecondOn", 1);
        values.put("carefulFirstPeriodLength", 7);
        values.put("carefulSecondPeriodLength", 3);
        values.put("insistenceAmount", 3);
        values.put("insistencePeriod", 5);
        values.put("phrasesType", 0);
        values.put("playRadio", 0);

        db.insert("alarmClockDefaultSettings", null, values);

        insertSound(context, db, 3, 8);
        insertSound(context, db, 1, 5);
        insertSound(context, db, 2, 0);

    }

    /**
     * Like every accessor below, it opens the database through the helper, readable for reads and
     * writable for writes, and returns whatever AppDataStore returns.
     */
    public Boolean getFirstAppLaunch() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.isFirstAppLaunch(db);
    }

    public boolean hasGroupWithTitle(String title) {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.hasGroupWithTitle(db, title);
    }

    public Boolean getRobotTest() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.isRobotTest(db);
    }

    /**
     * field and value are forwarded unchanged to AppDataStore.markPurchasePending, which decides
     * what is written.
     */
    public void updateUserSetting(String field, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.markPurchasePending(db, field, value);
    }

    public void setPhraseGroup(int phraseId, long groupId) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setPhraseGroup(db, phraseId, groupId);
    }

    public void deleteAlarm(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.deleteAlarm(db, id);
    }

    /**
     * Both handles are passed because AppDataStore.deleteGroup takes a read and a write handle;
     * the boolean is its result.
     */
    public boolean deleteGroup(long groupId) {
        SQLiteDatabase readDb = this.getReadableDatabase();
        SQLiteDatabase writeDb = this.getWritableDatabase();
        return queries.deleteGroup(readDb, writeDb, groupId);
    }

    public boolean deletePhrase(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return queries.deletePhrase(db, id);
    }

    public void updateSoundLong(String field, long value) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.saveAppPurchaseWithInstallData(db, field, value);
    }

    public void deleteSound(String soundUri) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.saveAppPurchaseOrderId(db, soundUri);
    }

    public void updateGarneTorState(int packId, String dirPath,
                                    int state, String message) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.updateGarneTorState(db, packId, dirPath,
                state, message);
    }

    public void saveAlarmPhrases(AlarmWithSounds alarm) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.saveAlarmPhrases(db, alarm,
                alarm.getAlarmId());
    }

    /**
     * The record argument is the only value passed on, to AppDataStore.setUserEmail.
     */
    public void deleteSettingByName(String record) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setUserEmail(db, record);
    }

    public void setAlarmActive(int id, boolean value) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setAlarmActive(db, id, value);
    }

    public void setAlarmFinish(int alarmId, long value) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setAlarmFinish(db, alarmId, value);
    }

    public void setAlarmRepeatForce(int alarmId, long value) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setAlarmRepeatForce(db, alarmId, value);
    }

    public void setGroupGarneTor(int groupId, int garneTorId) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setGroupGarneTor(db, groupId, garneTorId);
    }

    public void setRobotTest(boolean value) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setRobotTest(db, value);
    }

    public void clearFirstAppLaunch() {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.clearFirstAppLaunch(db);
    }

    /**
     * field is handed as the sole argument to AppDataStore.setAppPurchasePrice.
     */
    public void deleteRecord(String field) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setAppPurchasePrice(db, field);
    }

    public void updateRecord(String pattern,String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setPriceLocale(db, pattern, value);
    }

    public void setGarneTorState(int packId, int state,
                                 String message) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setGarneTorState(db,
                packId, state, message);
    }

    /**
     * id is passed as the pack id to setGarneTorStateAndOrder, together with the new state, order
     * id and price locale.
     */
    public void updateRadio(int id, int state, String orderId, String priceLocale) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.setGarneTorStateAndOrder(db,
                id, state, orderId, priceLocale);
    }

    public void insertAlarm(AlarmWithSounds alarm) {
        SQLiteDatabase db = this.getWritableDatabase();

        queries.insertAlarm(db, alarm);
    }

    /**
     * column is the whole column definition placed after ADD COLUMN, so the caller adds its own
     * backticks, while table is quoted here. Any exception is caught and logged at info level with
     * the "already exists" text, and the upgrade goes on. A column that onCreate already made
     * therefore does not stop onUpgrade. Both strings are joined into the SQL, and onUpgrade
     * passes only literals.
     */
    protected void addColumn(SQLiteDatabase db, String table, String column) {
        try {
            db.execSQL("ALTER TABLE `" + table + "` ADD COLUMN " + column);
        } catch (Exception e) {
            Log.i("AFFIRM_ALARM_CLOCK", "In " + table + " already exists column " + column);
        }
    }

    public void saveRadioChannel(JSONObject json) {
        SQLiteDatabase db = this.getWritableDatabase();

        queries.saveRadioChannel(db, json);
    }

    public long insertGroup(String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        return queries.insertGroup(db, name);
    }

    public long insertPhrase(long groupId, String text) {
        SQLiteDatabase db = this.getWritableDatabase();
        return queries.insertPhrase(db, groupId, text);
    }

    public boolean renameGroup(long id, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        return queries.renameGroup(db, id, value);
    }

    public boolean updatePhrase(long id, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        return queries.updatePhrase(db, id, value);
    }

    public void updateAlarm(AlarmWithSounds alarmItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        queries.updateAlarm(db, alarmItem);
    }

    /**
     * Nothing is dropped here; both handles and the context go to AppDataStore.seedDefaultGroups.
     */
    public void resetDatabase() {
        SQLiteDatabase writeDb = this.getWritableDatabase();
        SQLiteDatabase readDb = this.getReadableDatabase();
        queries.seedDefaultGroups(writeDb, readDb, context);
    }

    public Alarm getAlarmSettings(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getAlarm(db, id);
    }

    public AlarmWithSounds getAlarmItem(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getAlarmWithDetails(db, id);
    }

    public String getAlarmString(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getAlarmPhrase(db, id);
    }

    public List<Alarm> getAlarmSettingsList() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getAlarms(db);
    }

    public GarneTorInfo getGarneTorInfo(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        return queries.getGarneTor(db, id);
    }

    /**
     * Runs only when no database file exists. The tables it creates already have every column up
     * to version 5, so onUpgrade is not called for a fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper already calls onCreate inside its own transaction, so this one nests,
        // and the tables and seed rows are committed together.
        db.beginTransaction();

        // Holds a single row, inserted at the end of this method; the other columns take their
        // defaults.
        db.execSQL("CREATE TABLE `userSettings` ( " +
                "`isFirstAppLaunch` TINYINT, " +
                "`isRobotTest` TINYINT DEFAULT 0, " +
                "`email` VARCHAR(255) DEFAULT '', " +
                "`appPurchaseOrderId` VARCHAR(255) DEFAULT '', " +
                "`appInstallData` DOUBLE DEFAULT 0, " +
                "`appPurchasePrice` FLOAT DEFAULT 0, " +
                "`language` VARCHAR (2));");
        // Has no key, so an alarm can have several rows, one per volumeType.
        db.execSQL("CREATE TABLE `alarmSound` ( " +
                "`alarmId` INTEGER, " +
                "`soundUri` VARCHAR(255), " +
                "`soundTitle` VARCHAR(255), " +
                "`volumeType` TINYINT);");
        // id is INTEGER PRIMARY KEY, so it aliases the rowid. day0 to day6 hold one flag per
        // weekday, and the careful and insistence defaults match alarmClockDefaultSettings.
        db.execSQL("CREATE TABLE `alarmClock` ( " +
                "`id` INTEGER PRIMARY KEY, " +
                "`isActive` TINYINT DEFAULT 0, " +
                "`hour` INTEGER, " +
                "`minute` INTEGER, " +
                "`day0` TINYINT DEFAULT 0, " +
                "`day1` TINYINT DEFAULT 0, " +
                "`day2` TINYINT DEFAULT 0, " +
                "`day3` TINYINT DEFAULT 0, " +
                "`day4` TINYINT DEFAULT 0, " +
                "`day5` TINYINT DEFAULT 0, " +
                "`day6` TINYINT DEFAULT 0, " +
                "`carefulOn` TINYINT DEFAULT 1, " +
                "`carefulSecondOn` TINYINT DEFAULT 1, " +
                "`carefulFirstPeriodLength` INTEGER DEFAULT 7, " +
                "`carefulSecondPeriodLength` INTEGER DEFAULT 3, " +
                "`insistenceAmount` INTEGER DEFAULT 3, " +
                "`insistencePeriod` INTEGER DEFAULT 5, " +
                "`finish` DOUBLE DEFAULT 0, " +
                "`repeatForce` DOUBLE DEFAULT 0, " +
                "`phrasesType` TINYINT DEFAULT 0, " +
                "`playRadio` TINYINT DEFAULT 0, " +
                "`speakByRobot` TINYINT DEFAULT 0, " +
                "`offButtonText` VARCHAR(30) DEFAULT \"\"" +
                ");");

        // Single-row template of per-alarm options. It has no time, day, finish, repeatForce or
        // speakByRobot columns.
        db.execSQL("CREATE TABLE `alarmClockDefaultSettings` ( " +
                "`carefulOn` TINYINT DEFAULT 1, " +
                "`carefulSecondOn` TINYINT DEFAULT 1, " +
                "`carefulFirstPeriodLength` INTEGER DEFAULT 7, " +
                "`carefulSecondPeriodLength` INTEGER DEFAULT 3, " +
                "`insistenceAmount` INTEGER DEFAULT 3, " +
                "`insistencePeriod` INTEGER DEFAULT 5, " +
                "`phrasesType` TINYINT DEFAULT 0, " +
                "`playRadio` TINYINT DEFAULT 0, " +
                "`offButtonText` VARCHAR(30) DEFAULT \"\"" +
                ");");

        // phrases.groupId and the link tables refer to groups.id by value only, since no foreign
        // keys are declared.
        db.execSQL("CREATE TABLE `groups` ( " +
                "`id` INTEGER PRIMARY KEY, " +
                "`garneTorId` INTEGER DEFAULT 0, " +
                "`alias` VARCHAR (25), " +
                "`title` VARCHAR (255));");
        db.execSQL("CREATE TABLE `phrases` ( " +
                "`id` INTEGER PRIMARY KEY, " +
                "`groupId` INTEGER, " +
                "`phrase` VARCHAR (255));");
        // Each row links an alarm to one phrase group; alarmPhrasesOne below stores a phrase text
        // per alarm instead.
        db.execSQL("CREATE TABLE `alarmPhrasesMultiple` ( " +
                "`alarmId` INTEGER, " +
                "`phrasesGroupId` INTEGER);");
        db.execSQL("CREATE TABLE `alarmPhrasesOne` ( " +
                "`alarmId` INTEGER, " +
                "`phrase` VARCHAR (255));");

        // id is not declared a key. state holds the integer codes that GarneTorInfo and
        // GarneTorStates interpret.
        db.execSQL("CREATE TABLE `garneTor` ( " +
                        "`id` INTEGER, " +
                        "`productId` VARCHAR(20), " +
                        "`price` DOUBLE, " +
                        "`priceLocale` VARCHAR(15), " +
                        "`title` VARCHAR(50), " +
                        "`state` INTEGER, " +
                        "`notice` TEXT, " +
                        "`dirPath` VARCHAR(255), " +
                        "`imagesAmount` INTEGER DEFAULT 0, " +
                        "`orderId` VARCHAR(100)" +
                ");");
        db.execSQL("CREATE TABLE `radioChannels` ( " +
                "`id` INTEGER, " +
                "`color` VARCHAR(30), " +
                "`stationName` VARCHAR(50), " +
                "`url` VARCHAR(255), " +
                "`country` VARCHAR(30), " +
                "`siteUrl` VARCHAR(255), " +
                "`contentType` VARCHAR(15), " +
                "`ignore` TINYINT DEFAULT 0" +
                ");");
        // Each row links an alarm to a radioChannels id.
        db.execSQL("CREATE TABLE `alarmRadio` ( " +
                "`alarmId` INTEGER, " +
                "`radioId` INTEGER);");

        // Seeding inside the same transaction means a failed CREATE leaves no half-seeded defaults
        // committed.
        insertDefaultSettings(db);

        ContentValues values = new ContentValues();
        // Starts as 1, so getFirstAppLaunch reads it as set until clearFirstAppLaunch changes it.
        values.put("isFirstAppLaunch", 1);
        values.put("language", "");

        db.insert("userSettings", null, values);

        // Must come before endTransaction; ending without it rolls back every table and row above.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            // Each definition here must match the column created in onCreate, so upgraded and
            // fresh databases end up with the same schema.
            addColumn(db, "userSettings", "`email` VARCHAR (255) DEFAULT ''");
        }

        if (oldVersion < 3) {
            addColumn(db, "userSettings", "`appPurchaseOrderId` VARCHAR(255) DEFAULT ''");
            addColumn(db, "userSettings", "`appInstallData` DOUBLE DEFAULT 0");
            addColumn(db, "userSettings", "`appPurchasePrice` FLOAT DEFAULT 0");
        }

        if (oldVersion < 4) {
            addColumn(db, "userSettings", "`isRobotTest` TINYINT DEFAULT 0");
            addColumn(db, "alarmClock", "`speakByRobot` TINYINT DEFAULT 0");
        }

        // offButtonText is added to both alarmClock and its defaults table, keeping the two in
        // step.
        if (oldVersion < 5) {
            addColumn(db, "alarmClock", "`offButtonText` VARCHAR(30) DEFAULT \"\"");
            addColumn(db, "alarmClockDefaultSettings", "`offButtonText` VARCHAR(30) DEFAULT \"\"");
        }
    }

    /**
     * The list type and contents come from AppDataStore.getCoverPacks.
     */
    public ArrayList<GarneTorInfo> getCoverPacks() {
        SQLiteDatabase db = this.getReadableDatabase();

        return queries.getCoverPacks(db);
    }

    public AlarmWithSounds getDefaultAlarmSettings() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getDefaultAlarmSettings(db);
    }

    public Lesson getGroup(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getGroup(db, id);
    }

    public ArrayList<Lesson> getGroups() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getGroups(db);
    }

    public TutorPhrase getPhrase(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getPhrase(db, id);
    }

    public ArrayList<TutorPhrase> getPhrasesInGroup(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getPhrasesInGroup(db, id);
    }

    public List<String> getRadioCountries() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getRadioCountries(db);
    }

    /**
     * Which channels count as visible is decided in AppDataStore; the rows come back as Note
     * objects.
     */
    public List<Note> getVisibleRadioChannels() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getVisibleRadioChannels(db);
    }

    /**
     * Reads userSettings through AppDataStore.getUserSettings and returns a Reminder.
     */
    public Reminder getDefaultSettings() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getUserSettings(db);
    }

    /**
     * Returns what AppDataStore.getUserEmail reads.
     */
    public String getLastString() {
        SQLiteDatabase db = this.getReadableDatabase();
        return queries.getUserEmail(db);
    }
}
