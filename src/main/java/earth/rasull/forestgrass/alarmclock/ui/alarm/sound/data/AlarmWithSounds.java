package earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data;

import android.content.Context;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.model.Alarm;
import earth.rasull.forestgrass.alarmclock.model.LabeledChoice;

import app.util.ListJoiner;

import java.util.ArrayList;
import java.util.List;

/**
 * A more detailed alarm domain object. It can have a collection of selected sounds or
 * radio stations for each alarm. Each sound carries its type as the priority of {@link LabeledChoice}
 */
public class AlarmWithSounds extends Alarm {
    /**
     * Null lists mean nothing is assigned; the getters below return a new empty list instead of
     * null, so changes to that list are not kept.
     */
    private List<SoundItem> sounds = null;
    private List<SoundItem> radioSounds = null;
    private List<Integer> selectedTypes;
    private String note = "";

    public AlarmWithSounds() { }

    /**
     * Copies the alarm settings field by field; days of week use indexes 0 to 6.
     */
    public AlarmWithSounds(Alarm alarm) {
        setAlarmId(alarm.getAlarmId());
        setActive(alarm.isActive());
        setHour(alarm.getHour());
        setMinute(alarm.getMinute());
        for (int i = 0; i <= 6; i++) {
            setDayOfWeek(i, alarm.getDayOfWeek(i));
        }
        setCarefulOn(alarm.getCarefulOn());
        setCarefulSecondOn(alarm.getCarefulSecondOn());
        setCarefulFirstPeriodLength(alarm.getCarefulFirstPeriodLength());
        setCarefulSecondPeriodLength(alarm.getCarefulSecondPeriodLength());
        setInsistenceAmount(alarm.getInsistenceAmount());
        setInsistencePeriod(alarm.getInsistencePeriod());
        setPhrasesType(alarm.getPhrasesType());
        setPlayRadio(alarm.getPlayRadio());
        setSpeakByRobot(alarm.isSpeakByRobot());
        setOffButtonText(alarm.getOffButtonText());
    }

    /**
     * Radio comes first and shows only the first station; sounds show the first title, plus the
     * count of the rest when there are more. For example three sounds give {0} = first title and
     * {1} = "2".
     */
    private List<String> buildSoundLabels(Context context, List<SoundItem> slist, List<SoundItem> radiolist) {
        List<String> labels = new ArrayList<>();
        if (radiolist != null && radiolist.size() > 0) {
            String nm = radiolist.get(0).getTitle();
            String msg = context.getString(R.string.alarmRadioTitleMsg).replace("{0}", nm);
            labels.add(msg);
        }

        if (slist != null && slist.size() > 0) {
            String nm = slist.get(0).getTitle();
            int count = slist.size();
            if (count == 1) {
                labels.add(nm);
            } else {
                String countStr = String.valueOf(count - 1);
                String msg = context.getString(R.string.alarmRandomSoundsNotice).replace("{0}", nm);
                msg = msg.replace("{1}", countStr);
                labels.add(msg);
            }
        }

        return labels;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public List<Integer> getSelectedTypes() {
        return selectedTypes == null ? new ArrayList<>() : selectedTypes;
    }

    public List<SoundItem> getRadioSounds() {
        return radioSounds == null ? new ArrayList<>() : radioSounds;
    }

    public List<SoundItem> getSounds() {
        return sounds == null ? new ArrayList<>() : sounds;
    }

    /**
     * Extract sounds of particular type from assigned sounds list
     *
     * @param type sound type to find
     * @return list of matched sounds
     */
    public List<SoundItem> getSoundsOfType(int type) {
        List<SoundItem> filtered = new ArrayList<>();
        if (sounds != null) {
            for (SoundItem sr : sounds) {
                if (sr.getPriority() == type) {
                    filtered.add(sr);
                }
            }
        }
        return filtered;
    }

    /**
     * Delivers a text describing selected sounds of specific type
     * @param context java environment context object
     * @param sType type of sound to describe
     * @return string label to show in user interface
     */
    public String describeSounds(Context context, int sType) {
        // radio stations and the robot voice belong to sound type 3 only
        List<SoundItem> radioList = 3 != sType ? null : radioSounds;
        List<String> labels = buildSoundLabels(context, getSoundsOfType(sType), radioList);
        if (3 == sType && isSpeakByRobot()) {
            String str = context.getString(R.string.speakByRobot);
            labels.add(0, str);
        }
        return ListJoiner.join(labels, ", ");
    }

    public void setNote(String nt) {
        note = nt;
    }

    public void setSelectedTypes(List<Integer> selectedTypes) {
        this.selectedTypes = selectedTypes;
    }

    public void setRadioSounds(List<SoundItem> radioSounds) {
        this.radioSounds = radioSounds;
    }

    public void setSounds(List<SoundItem> sounds) {
        this.sounds = sounds;
    }

    /**
     * Replaces assigned sounds of specific type with a new set of sounds
     * @param slist the new set of sounds to assign
     * @param sType sound type to replace
     */
    public void replaceSoundsOfType(List<SoundItem> slist, int sType) {
        // Sets the type of each new item in place, so the caller's items change.
        for (LabeledChoice sr : slist) {
            sr.setPriority(sType);
        }

        if (sounds != null) {
            // Walks backward so removing an item does not shift the indexes still to be checked.
            for (int i = sounds.size() - 1; i >= 0; i--) {
                if (sounds.get(i).getPriority() == sType) {
                    sounds.remove(i);
                }
            }

            sounds.addAll(slist);
        } else {
            // With no list yet, the given list itself becomes the alarm's list, so later changes
            // to either one show in both.
            sounds = slist;
        }
    }
}
