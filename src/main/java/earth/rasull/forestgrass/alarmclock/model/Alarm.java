/*
 * Holds one alarm's settings: the time, seven weekday flags, two careful signals with their lead
 * times in minutes, insistence values, phrase source, radio and speech options, and the off-button
 * label. The same fields travel three ways. toContentValues builds the storage row, writeToParcel
 * and the Parcel constructor move the object in one fixed field order, and the getters feed
 * scheduling code such as AlarmUtils. getCarefulPhase and getCarefulMinutesBefore turn the careful
 * settings into a phase number and a lead time measured from the alarm moment.
 */
package earth.rasull.forestgrass.alarmclock.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.EmptyChecks;
import app.util.ListJoiner;
import app.util.TextFormatter;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Alarm implements Parcelable {

    /**
     * Zero until the alarm is stored; the controller's saveAlarm inserts when the id is zero or
     * less and updates otherwise.
     */
    private int alarmId = 0;

    /**
     * Kept as 0 or 1 rather than a boolean; toggleActive flips it with XOR, so 0 becomes 1 and 1
     * becomes 0.
     */
    private int isActive = 0;

    /**
     * Zero based
     * */
    private int hour = -1;

    /**
     * Zero based
     * */
    private int minute = -1;

    /**
     * Seven 0/1 flags. getMillisUntilAlarm reads index DAY_OF_WEEK - 1, so index 0 is Sunday and
     * index 6 is Saturday. The lists come from Arrays.asList, which has a fixed size, so entries
     * can be set but not added or removed.
     */
    private List<Integer> daysOfWeek = null;

    /**
     * carefulOn and carefulSecondOn are 0/1 switches for the two signals before the alarm. The
     * period lengths are minutes before the alarm time, 7 and 3 by default.
     */
    private int carefulOn = 1;

    private int carefulSecondOn = 1;

    private int carefulFirstPeriodLength = 7;

    private int carefulSecondPeriodLength = 3;

    private int insistenceAmount = 0;

    private int insistencePeriod = 0;

    private long finish = 0;

    private long repeatForce = 0;

    /**
     * Phrase source:
     * 1 phrases from alarm text,
     * other values phrases from selected groups
     * */
    private int phrasesType = 0;

    private int playRadio = 0;

    private boolean speakByRobot = false;

    private String offButtonText = "";

    public Alarm() {
        this.daysOfWeek = Arrays.asList(0, 0, 0, 0, 0, 0, 0);
        this.setPlayRadio(0);
    }

    public void setCarefulSecondOn(int carefulSecondOn) {
        this.carefulSecondOn = carefulSecondOn;
    }

    public void setCarefulSecondPeriodLength(int carefulSecondPeriodLength) {
        this.carefulSecondPeriodLength = carefulSecondPeriodLength;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public void setInsistenceAmount(int insistenceAmount) {
        this.insistenceAmount = insistenceAmount;
    }

    public void setInsistencePeriod(int insistencePeriod) {
        this.insistencePeriod = insistencePeriod;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * The index follows the Sunday-first layout of daysOfWeek and must be 0 to 6.
     */
    public void setDayOfWeek(int index, int value) {
        this.daysOfWeek.set(index, value);
    }

    /**
     * Null and empty text are both stored as an empty string, so the field never holds null.
     */
    public void setOffButtonText(String text) {
        text = EmptyChecks.isNullOrEmpty(text) ? "" : text;
        this.offButtonText = text;
    }

    public void setPhrasesType(int phrasesType) {
        this.phrasesType = phrasesType;
    }

    public void setPlayRadio(int playRadio) {
        this.playRadio = playRadio;
    }

    public void setRepeatForce(long repeatForce) {
        this.repeatForce = repeatForce;
    }

    public void setSpeakByRobot(boolean speakByRobot) {
        this.speakByRobot = speakByRobot;
    }

    public void toggleActive(){
        this.setActive(this.isActive ^ 1);
    }

    /**
     * Measures, ignoring seconds, how far now is from three points today: the alarm time, the
     * alarm time minus the first lead, and, when the second signal is on, the alarm time minus the
     * second lead. It returns 1 or 2 when the matching lead point is nearest and 3 otherwise, and
     * always 3 with careful mode off. Example: for 07:00 with leads 7 and 3, at 06:54 the
     * distances are 6, 1 and 3 minutes, which gives 1. At 06:58 they are 2, 5 and 1, which gives
     * 2.
     */
    public int getCarefulPhase() {
        if (this.carefulOn == 0) {
            return 3;
        }

        Calendar calendar = Calendar.getInstance();
        long nowTimestamp = calendar.getTime().getTime();

        calendar.set(Calendar.HOUR_OF_DAY, this.getHour());
        calendar.set(Calendar.MINUTE, this.getMinute());

        long closest = Math.abs(nowTimestamp - calendar.getTime().getTime());

        long intervalSecond = 0;
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, this.getHour());
        calendar.set(Calendar.MINUTE, this.getMinute());
        calendar.add(Calendar.MINUTE, - this.carefulFirstPeriodLength);

        long intervalFirst = Math.abs(nowTimestamp - calendar.getTime().getTime());

        if (closest > intervalFirst) {
            closest = intervalFirst;
        }

        if (this.carefulSecondOn == 1) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, this.getHour());
            calendar.set(Calendar.MINUTE, this.getMinute());
            calendar.add(Calendar.MINUTE, - this.carefulSecondPeriodLength);
            intervalSecond = Math.abs(nowTimestamp - calendar.getTime().getTime());

            if (closest > intervalSecond) {
                closest = intervalSecond;
            }
        }

        if (closest == intervalFirst) {
            return 1;
        }

        if (closest == intervalSecond) {
            return 2;
        }

        return 3;
    }

    public int getCarefulFirstPeriodLength() {
        return this.carefulFirstPeriodLength;
    }

    /**
     * Returns the longest lead, in minutes, that still starts after millisNow; with both signals
     * on it tries the larger length first, then the smaller. Example: alarm at 07:00 with leads 7
     * and 3. At 06:50 the point 06:53 is later than now, so it returns 7. At 06:55 it returns 3,
     * because 06:57 is still ahead. At 06:58 it returns 0.
     */
    public int getCarefulMinutesBefore(long millisNow, long millisStart) {
        if (this.carefulOn == 0) {
            return 0;
        }

        if (this.carefulSecondOn == 1) {
            int length = Math.max(this.carefulFirstPeriodLength, this.carefulSecondPeriodLength);
            if (millisStart - length * 60 * 1000 > millisNow) {
                return length;
            }

            length = Math.min(this.carefulFirstPeriodLength, this.carefulSecondPeriodLength);
            if (millisStart - length * 60 * 1000 > millisNow) {
                return length;
            }

            return 0;
        }

        if (millisStart - this.carefulFirstPeriodLength * 60 * 1000 > millisNow) {
            return this.carefulFirstPeriodLength;
        }

        return 0;
    }

    public int getCarefulOn() {
        return this.carefulOn;
    }

    public int getCarefulSecondOn() {
        return this.carefulSecondOn;
    }

    public int getCarefulSecondPeriodLength() {
        return this.carefulSecondPeriodLength;
    }

    public long getFinish() {
        return this.finish;
    }

    public int getHour() {
        return this.hour;
    }

    public int getAlarmId() {
        return this.alarmId;
    }

    public int getInsistenceAmount() {
        return this.insistenceAmount;
    }

    public int getInsistencePeriod() {
        return this.insistencePeriod;
    }

    public int getMinute() {
        return this.minute;
    }

    /**
     * List weekdays chosen
     * */
    public String getRepeatDescription(Context context) {
        String result = "";
        String separator = ",";
        int dayName;
        int currentDay;
        List<String> daysList = new ArrayList<>();
        // When the language string is "ru", the walk starts at index 1 (Monday) and wraps from 6
        // to 0 so that it ends on Sunday. Otherwise it runs from Sunday to Saturday.
        boolean ruFirstDay = context.getString(R.string.currentLanguage).equals("ru");

        currentDay = ruFirstDay ? 1 : 0;

        for (int i = 0;i < 7;i++) {
            if (this.getDayOfWeek(currentDay) == 1) {
                Resources res = context.getResources();
                // Names are looked up as day_name_short_1 to day_name_short_7, which is the list
                // index plus one.
                dayName = res.getIdentifier("day_name_short_"+(currentDay + 1),"string",context.getPackageName());

                daysList.add(context.getString(dayName));
            }
            currentDay++;

            if (currentDay > 6) {
                currentDay = 0;
            }
        }

        // With no day set, the no-repeat notice is returned instead of an empty repeat prefix.
        if (daysList.size() > 0) {
            result = context.getString(R.string.repeat) + " " + ListJoiner.join(daysList, separator);
        } else {
            result = context.getString(R.string.alarmRepeatNotice);
        }

        return result;
    }

    public String getOffButtonText() {
        return this.offButtonText;
    }

    public int getPhrasesType() {
        return this.phrasesType;
    }

    public int getPlayRadio() {
        return this.playRadio;
    }

    public long getRepeatForce() {
        return this.repeatForce;
    }

    /**
     * Pads each part to two characters with "0" and joins them as HH:MM. An alarm whose time was
     * never set still holds -1 in both parts.
     */
    public String getTimeString() {
        int hour = this.getHour();
        int minute = this.getMinute();
        String hourString = TextFormatter.pad(hour, 2, "0", true);
        String minuteString = TextFormatter.pad(minute, 2, "0", true);

        return hourString + ":" + minuteString;
    }

    /**
     * Keys must match the column names the storage code reads. speakByRobot is stored as 1 or 0,
     * and alarmId is not among the values.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("isActive", this.isActive());
        values.put("hour", this.getHour());
        values.put("minute", this.getMinute());
        values.put("day0", this.getDayOfWeek(0));
        values.put("day1", this.getDayOfWeek(1));
        values.put("day2", this.getDayOfWeek(2));
        values.put("day3", this.getDayOfWeek(3));
        values.put("day4", this.getDayOfWeek(4));
        values.put("day5", this.getDayOfWeek(5));
        values.put("day6", this.getDayOfWeek(6));
        values.put("carefulOn", this.getCarefulOn());
        values.put("carefulSecondOn", this.getCarefulSecondOn());
        values.put("carefulFirstPeriodLength", this.getCarefulFirstPeriodLength());
        values.put("carefulSecondPeriodLength", this.getCarefulSecondPeriodLength());
        values.put("insistenceAmount", this.getInsistenceAmount());
        values.put("insistencePeriod", this.getInsistencePeriod());
        values.put("finish", this.getFinish());
        values.put("repeatForce", this.getRepeatForce());
        values.put("phrasesType", this.getPhrasesType());
        values.put("playRadio", this.getPlayRadio());
        values.put("speakByRobot", this.speakByRobot ? 1 : 0);
        values.put("offButtonText", this.getOffButtonText());

        return values;
    }

    public int isActive(){
        return this.isActive;
    }

    /**
     * True when at least one flag equals 1; a null list counts as no repeat.
     */
    public boolean hasRepeatDays() {
        boolean result = false;

        if (this.daysOfWeek != null) {
            for (int value: this.daysOfWeek) {
                if (value == 1) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public boolean isSpeakByRobot() {
        return this.speakByRobot;
    }

    public void setActive(int active) {
        this.isActive = active;
    }

    public void setCarefulFirstPeriodLength(int carefulFirstPeriodLength) {
        this.carefulFirstPeriodLength = carefulFirstPeriodLength;
    }

    public void setCarefulOn(int carefulOn) {
        this.carefulOn = carefulOn;
    }

    public int getDayOfWeek(int index) {
        return this.daysOfWeek.get(index);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one method
     * must be added at the same position in the other. The day list is created first because
     * setDayOfWeek writes into it.
     */
    protected Alarm(Parcel in) {
        this.daysOfWeek = Arrays.asList(0, 0, 0, 0, 0, 0, 0);

        alarmId = in.readInt();
        isActive = in.readInt();
        hour = in.readInt();
        minute = in.readInt();

        for (int i = 0; i < 7; i++) {
            this.setDayOfWeek(i, in.readInt());
        }

        this.setCarefulOn(in.readInt());
        this.setCarefulSecondOn(in.readInt());
        this.setCarefulFirstPeriodLength(in.readInt());
        this.setCarefulSecondPeriodLength(in.readInt());
        this.setInsistenceAmount(in.readInt());
        this.setInsistencePeriod(in.readInt());
        this.setFinish(in.readLong());
        this.setRepeatForce(in.readLong());
        this.setPhrasesType(in.readInt());
        this.setPlayRadio(in.readInt());
        this.speakByRobot = in.readInt() == 1;
        this.setOffButtonText(in.readString());
        this.setPlayRadio(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getAlarmId());
        dest.writeInt(this.isActive());
        dest.writeInt(this.getHour());
        dest.writeInt(this.getMinute());

        for (int i = 0; i < 7; i++) {
            dest.writeInt(this.getDayOfWeek(i));
        }

        dest.writeInt(this.getCarefulOn());
        dest.writeInt(this.getCarefulSecondOn());
        dest.writeInt(this.getCarefulFirstPeriodLength());
        dest.writeInt(this.getCarefulSecondPeriodLength());
        dest.writeInt(this.getInsistenceAmount());
        dest.writeInt(this.getInsistencePeriod());
        dest.writeLong(this.getFinish());
        dest.writeLong(this.getRepeatForce());
        dest.writeInt(this.getPhrasesType());
        dest.writeInt(this.getPlayRadio());
        dest.writeInt(this.speakByRobot ? 1 : 0);
        dest.writeString(this.getOffButtonText());
    }

    /**
     * Lets Android rebuild alarms from a Parcel through the protected constructor.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
