package earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.util.Log;

import app.util.ResourceUris;
import app.permission.PermissionUtils;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.model.IdLabel;
import earth.rasull.forestgrass.alarmclock.model.LabeledChoice;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SoundListCallbacks;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SoundSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents catalog of available sounds as data. The format of these catalogs are vectors of
 * {@link SoundItem} with special uniqueId value. For each sound type a vector of particular items is
 * initialized.
 */
public class SoundLoader {
    /**
     * Static and reset at the start of each loadSounds, so unique ids are counted across all three
     * types within one load, starting at 1; ids from an earlier load can repeat.
     */
    private static int idCounter;

    /**
     * Extract string resource for name of sound source place
     *
     * @param context java object representation of running environment
     * @param place   identification of the place, an integer from 1 to 3
     * @return place friendly name
     */
    public static String getPlaceName(Context context, int place) {
        // Looks up strings named soundPlace1 to soundPlace3; a place without such a resource gives
        // id 0 and getString throws.
        int id = context.getResources().getIdentifier("soundPlace" + place, "string",
                context.getPackageName());
        return context.getString(id);
    }

    protected List<Integer> selectedTypes = null;
    protected List<IdLabel> places = null;
    protected Map<Integer, List<SoundItem>> sounds = null;
    protected List<SoundItem> selectedSounds;

    public SoundLoader(List<SoundItem> selectedSounds) {
        this.selectedSounds = selectedSounds;
    }

    /**
     * Adds a sound type to the list of existing types of selected sounds
     *
     * @param type sound type to add
     */
    protected void markTypeSelected(int type) {
        if (selectedTypes == null) {
            selectedTypes = new ArrayList<>();
        }
        if (selectedTypes.indexOf(type) == -1) {
            selectedTypes.add(type);
        }
    }

    /**
     * Creates an adapter to show available sounds on UI
     *
     * @param context       java environment object context
     * @param callbacks     an object implementing listener callbacks for triggered events
     * @param multiSelect   whether selection of multiple sounds in each group is allowed in current context
     * @return the adapter object which controls UI view of sound items
     */
    public SoundSelectAdapter createAdapter(Context context, SoundListCallbacks callbacks, boolean multiSelect) {
        // Cleared before reloading, since the loaders mark types again as they find already
        // selected paths.
        selectedTypes = null;
        places = loadPlaces(context);
        sounds = loadSounds(context);

        return new SoundSelectAdapter(this, places, sounds, callbacks, multiSelect, R
                .layout.alarm_sound_place_select_item);
    }

    /**
     * Delivers sound types which contain selected sounds in the UI
     * @return sound type integers list
     */
    public List<Integer> getSelectedTypes() {
        return selectedTypes;
    }


    /**
     * Delivers place object for a given position
     * @param position index number of the place
     * @return domain object representing place definition
     */
    public IdLabel getPlace(int position) {
        if (places == null || position < 0 || position >= places.size()) {
            return null;
        } else {
            return places.get(position);
        }
    }

    /**
     * Provides mapping of sound type keys to the list of sounds of that type
     * @param context java runtime environment instance
     * @return mapping of sound type integer with sound items list
     */
    protected Map<Integer, List<SoundItem>> loadSounds(Context context) {
        // Load order sets id ranges: app sounds first, then alarm tones, then music.
        idCounter = 0;
        Map<Integer, List<SoundItem>> map = new HashMap<>();

        List<SoundItem> appSounds = loadAppSounds(context);
        map.put(1, appSounds);

        List<SoundItem> rings = loadRingtones(context);
        map.put(2, rings);

        List<SoundItem> musicSounds = loadLibrarySounds(context);
        map.put(3, musicSounds);

        return map;
    }

    /**
     * Constructs list of places the sounds belong to
     * @param context the java environment object instance
     * @return array list of place objects
     */
    protected List<IdLabel> loadPlaces(Context context) {
        // Also replaces the field, so getPlace sees the new list even without the assignment in
        // createAdapter.
        places = new ArrayList<>();

        IdLabel place = new IdLabel(1, getPlaceName(context, 1));
        places.add(place);

        place = new IdLabel(2, getPlaceName(context, 2));
        places.add(place);

        place = new IdLabel(3, getPlaceName(context, 3));
        places.add(place);

        return places;
    }

    /**
     * Checks whether current place specific collection of sounds contains any selected {@link SoundItem}
     * @param soundType sound type to check values for, an integer from 1 to 3
     * @return true if there are some items selected in the collection
     */
    public boolean hasSelectedSound(int soundType) {
        // Takes the map key 1 to 3, unlike the types 0 to 2 stored by markTypeSelected.
        if (sounds != null && sounds.containsKey(soundType)) {
            List<SoundItem> instance = sounds.get(soundType);
            for (int i = 0; i < instance.size(); i++) {
                if (instance.get(i).isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for a match of the sound path in collection of selected sounds to see
     * if it has been already selected
     *
     * @param path path of a sound resource
     * @return true if sound is marked as selected
     */
    protected boolean isSelectedPath(String path) {
        if (selectedSounds != null) {
            for (LabeledChoice sRadio : selectedSounds) {
                // Paths are compared exactly, so the same sound written as a different path string
                // is not found.
                if (sRadio.getValue().equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Extract definitions of app sounds from constant values as a list contains titles
     * and sound path
     *
     * @param context java virtual system environment object
     * @return new list of sound items containing loaded sounds
     */
    private List<SoundItem> loadAppSounds(Context context) {
        List<SoundItem> appSounds = new ArrayList<>();

        String[] appSoundTitles = context.getResources().getStringArray(R.array.appSounds);
        int soundIdx = 0;
        for (String title : appSoundTitles) {
            // Counted from 1 so the first title maps to raw resource sound_1, matching getAppSound
            // which uses id + 1.
            soundIdx++;

            SoundItem sound = new SoundItem();
            sound.setUniqueId(++idCounter);

            String resId = "sound_" + soundIdx;
            String path = ResourceUris.buildUri(context, "raw", resId);
            sound.setValue(path);
            sound.setTitle(title);

            if (isSelectedPath(path)) {
                // Types marked here are 0 for app sounds, 1 for alarm tones and 2 for music, one
                // less than the map keys.
                markTypeSelected(0);
                sound.setSelected(true);
            }
            appSounds.add(sound);
        }

        return appSounds;
    }

    /**
     * Extract alarm tones configured in current Android system as a list contains titles
     * and sound path
     *
     * @param context java virtual system environment instance
     * @return new list of sound items containing loaded sounds
     */
    private List<SoundItem> loadRingtones(Context context) {
        List<SoundItem> appSounds = new ArrayList<>();

        RingtoneManager ringtonemanager = new RingtoneManager(context);
        ringtonemanager.setType(RingtoneManager.TYPE_ALARM);

        Cursor cursor = ringtonemanager.getCursor();
        if (cursor != null) {
            for (String name : cursor.getColumnNames()) {
                System.out.println(name);
            }

            if (cursor.moveToFirst()) {
                do {
                    SoundItem sound = new SoundItem();
                    sound.setUniqueId(++idCounter);

                    // Path is the ringtone's URI column and its id joined with a separator.
                    String path = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + File.separator
                            + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                    sound.setValue(path);
                    sound.setTitle(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                    if (isSelectedPath(path)) {
                        markTypeSelected(1);
                        sound.setSelected(true);
                    }
                    appSounds.add(sound);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return appSounds;
    }

    /**
     * Extract available music tracks from the media store as a list contains titles
     * and sound path
     *
     * @param context java virtual system environment instance
     * @return new list of sound items containing loaded sounds
     */
    private List<SoundItem> loadLibrarySounds(Context context) {
        List<SoundItem> appSounds = new ArrayList<>();

        // Without read permission the music group stays empty instead of failing the query.
        if (!PermissionUtils.hasReadStoragePermission(context)) {
            return appSounds;
        }

        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION
        };

        // Query to get all music files ID
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SoundItem sound = new SoundItem();
                sound.setUniqueId(++idCounter);

                // Path is the external audio content URI followed by the media id in column 0,
                // matching the first projection column.
                String path = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + File.separator + cursor
                        .getString(0);
                sound.setValue(path);
                sound.setTitle(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Log.i("AFFIRM_ALARM_CLOCK", cursor.getColumnName(i) + " which has value " + cursor.getString(i));
                }

                if (isSelectedPath(path)) {
                    markTypeSelected(2);
                    sound.setSelected(true);
                }
                appSounds.add(sound);
            }

            cursor.close();
        }

        return appSounds;
    }

    /**
     * Extract string resource and path from pre-defined app sound item
     * @param context java object representation for running context of the program
     * @param id index of the sound in the app sounds array
     * @return created item of sound as a {@link SoundItem} object instance.
     * An out-of-range index is clamped to the first or last app sound.
     */
    public static SoundItem getAppSound(Context context, int id) {
        String[] appSoundTitles = context.getResources().getStringArray(R.array.appSounds);
        // Indexes past either end give the first or last sound; an empty array still fails at
        // index 0.
        if (id < 0) {
            id = 0;
        } else if (id >= appSoundTitles.length) {
            id = appSoundTitles.length - 1;
        }


        SoundItem sound = new SoundItem();
        String path = ResourceUris.buildUri(context, "raw", "sound_" + (id+1));
        sound.setValue(path);
        sound.setTitle(appSoundTitles[id]);

        return sound;
    }
}
