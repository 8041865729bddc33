/*
 * Holds one alarm's settings read from the database together with the playback fields that
 * AlarmController changes while the alarm runs. load picks the sound, radio channel and phrase,
 * then sets the volume profile and the countdown from the alarm type. Getters derive the sound URI
 * with fallbacks, the off-button title, the clock text and the spoken time. The activity reference
 * serves resource and database access until release clears it.
 */
package earth.rasull.forestgrass.alarmclock.view.alarmView;

import android.media.RingtoneManager;
import android.net.Uri;

import app.data.DatabaseHelper;
import app.tutor.TutorPhrase;

import app.util.EmptyChecks;
import app.util.ListJoiner;
import app.util.RandomUtils;
import app.util.TextFormatter;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmState {
    public float maxVolume = 1f;
    /**
     * Added to the player volume on each tick: 0 means no ramp, and a negative value means fading
     * out.
     */
    public float volumeStep = 0f;
    /**
     * Seconds of playing left before the controller stops the alarm.
     */
    public int repeatLeft = 0;
    public int alarmType = 1;
    public String ringtoneUri = null;
    public String radioUrl = "";
    public boolean radioEnabled = false;
    public AlarmWithSounds alarmEntry = null;
    public String phrase = "";
    public boolean speakEnabled = false;
    private AlarmClockActivity activity = null;

    public AlarmState(AlarmClockActivity clockActivity) {
        activity = clockActivity;
    }

    private void applyVolumeProfile() {
        // Type 1 ramps by 0.001 to 0.08, and type 2 by 0.001 to 0.06; type 3 and any unknown type
        // get the loudest profile, 0.01 per tick up to 0.7.
        switch (alarmType) {
            case 1:
                maxVolume = 0.08f;
                volumeStep = 0.001f;
                break;
            case 2:
                maxVolume = 0.06f;
                volumeStep = 0.001f;
                break;
            case 3:
            default:
                maxVolume = 0.7f;
                volumeStep = 0.01f;
        }
    }

    public void release() {
        activity = null;
    }

    public Uri getSoundUri() {
        // Tries three sources in order: the stored sound, then a bundled app sound chosen by type,
        // then the system default alarm URI.
        Uri soundUri = null;
        if (EmptyChecks.isNotEmpty(ringtoneUri)) {
            // An index of 0 means the text starts with that scheme, and those URIs are used as
            // they are. Any other text is treated as a file path and used only if the file exists.
            if (ringtoneUri.indexOf("android.resource") == 0 || ringtoneUri.indexOf("content") == 0) {
                soundUri = Uri.parse(ringtoneUri);
            } else {
                File soundFile = new File(ringtoneUri);
                if (soundFile.exists()) {
                    soundUri = Uri.parse(ringtoneUri);
                }
            }
        }

        if (soundUri == null) {
            // Index into SoundLoader's bundled app sounds: 5 for type 1, 0 for type 2, and 8 for
            // type 3 or any other type.
            int defaultSoundIndex;
            switch (alarmType) {
                case 1:
                    defaultSoundIndex = 5;
                    break;
                case 2:
                    defaultSoundIndex = 0;
                    break;
                case 3:
                default:
                    defaultSoundIndex = 8;
                    break;
            }

            SoundItem defaultSound = SoundLoader.getAppSound(activity, defaultSoundIndex);
            soundUri = Uri.parse(defaultSound.getValue());
        }

        if (soundUri == null){
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }

        return soundUri;
    }

    public String getTitle() {
        // A missing or empty off-button text falls back to the offAlarmClock string.
        String title = alarmEntry.getOffButtonText();
        if (EmptyChecks.isNullOrEmpty(title))
            title = activity.getString(R.string.offAlarmClock);

        return title;
    }

    public int getAlarmId() {
        return alarmEntry.getAlarmId();
    }

    // builds the spoken time with the proper plural forms of hours and minutes
    public String getSpokenTime() {
        List<String> items = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        items.add(activity.getString(R.string.now));

        int hourPostfixCode;
        // Picks one of three word forms from the number: for example, 1 and 21 take the "one"
        // form; 2–4, 22 and 23 take the "some" form; 0, 5–20, including 11, take the "many" form.
        if ((hour == 1) || (hour == 21))
            hourPostfixCode = R.string.hourPostfixOne;
        else if ((hour >= 2 && hour <= 4) || (hour == 22) || (hour == 23) || (hour == 24))
            hourPostfixCode = R.string.hourPostfixSome;
        else
            hourPostfixCode = R.string.hourPostfixMany;

        // The "{0}" placeholder in the chosen string is replaced with the number.
        items.add(activity.getString(hourPostfixCode).replace("{0}", String.valueOf(hour)));

        int minutePostfixCode;
        int remainder = minute % 10;
        // Minutes ending in 1 take the "one" form, except 11. Minutes ending in 2–4 take the
        // "some" form, except 12–14. For example, 7:23 yields the hour "many" form and the minute
        // "some" form.
        if ((minute == 1) || (minute > 11 && remainder == 1))
            minutePostfixCode = R.string.minutePostfixOne;
        else if ((minute >= 2 && minute <= 4) || (minute > 14 && remainder >= 2 && remainder <= 4))
            minutePostfixCode = R.string.minutePostfixSome;
        else
            minutePostfixCode = R.string.minutePostfixMany;

        items.add(activity.getString(minutePostfixCode).replace("{0}", String.valueOf(minute)));

        return ListJoiner.join(items, " ");
    }

    public String getTimeString() {
        // Current wall-clock time with each field padded through TextFormatter.pad to width 2 with
        // "0", joined by colons.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return TextFormatter.pad(hour, 2, "0", true) + ":" +
                TextFormatter.pad(minute, 2, "0", true) + ":" +
                TextFormatter.pad(second, 2, "0", true);
    }

    public String getSpeech() {
        // Returns null when speech is off, otherwise the spoken time followed by ". " and the
        // phrase when one is set.
        if (speakEnabled) {
            if (EmptyChecks.isNotEmpty(phrase))
                return getSpokenTime() + ". " + phrase;
            else
                return getSpokenTime();
        }

        return null;
    }

    public void load(int alarmId) {
        // A new helper is opened for each load and closed at the end. When no entry matches the
        // id, every field keeps its previous value.
        DatabaseHelper databaseHelper = new DatabaseHelper(activity);

        alarmEntry = databaseHelper.getAlarmItem(alarmId);
        if (alarmEntry != null) {
            speakEnabled = alarmEntry.isSpeakByRobot();
            alarmType = alarmEntry.getCarefulPhase();

            List<SoundItem> sounds = alarmEntry.getSoundsOfType(alarmType);
            String soundUriText = "";
            // No sounds leaves the URI empty, so getSoundUri falls back to a default; several
            // sounds yield one picked at random.
            switch (sounds.size()){
                case 1:
                    soundUriText = sounds.get(0).getValue();
                    break;
                case 0:
                    soundUriText = "";
                    break;
                default:
                    int index = RandomUtils.randomInRange(0, sounds.size()-1);
                    soundUriText = sounds.get(index).getValue();
                    break;
            }
            ringtoneUri = soundUriText;

            List<SoundItem> channels = alarmEntry.getRadioSounds();
            // Only the first radio channel is used; load sets the radio fields when a channel
            // exists and does not clear them otherwise.
            if (channels.size() > 0){
                radioEnabled = true;
                radioUrl = channels.get(0).getValue();
            }

            int phrasesType = alarmEntry.getPhrasesType();
            // Type 0 picks a random selected phrase group and a random phrase from it; if either
            // list is empty, phrase keeps its current value. Any other type uses the alarm's note.
            if (phrasesType == 0) {
                List<Integer> selectedTypes = alarmEntry.getSelectedTypes();
                if (selectedTypes.size() > 0){
                    List<TutorPhrase> typePhrases = databaseHelper.getPhrasesInGroup(selectedTypes.get(RandomUtils.randomInRange(0, selectedTypes.size()-1)));
                    if (typePhrases.size() > 0){
                        phrase = typePhrases.get(RandomUtils.randomInRange(0, typePhrases.size()-1)).getText();
                    }
                }
            } else {
                phrase = alarmEntry.getNote();
            }

            // Must follow the alarmType assignment, since the profile is chosen by type.
            applyVolumeProfile();
            // Sets the countdown to 180 seconds for type 3 and 120 for others.
            repeatLeft = (alarmType == 3) ? 180 : 120;
        }

        databaseHelper.close();
    }

    public boolean isRepeating() {
        // Decides in dismiss between snoozing a repeating alarm and disabling a one-time alarm.
        return alarmEntry.hasRepeatDays();
    }

    public void loadAlarm(int alarmId) {
        load(alarmId);
    }
}
