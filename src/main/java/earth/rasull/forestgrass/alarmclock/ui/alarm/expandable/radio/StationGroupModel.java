/*
 * Builds the grouped radio list for the sound selector: station names from the database become the
 * groups, sorted by localized name, and each visible channel becomes a stream item in the group of
 * the station its body names. A group's id is its position in the sorted list, so one number
 * serves as the IdLabel id, the key in the returned map and the group position in the list view.
 * Streams whose URL the inherited selection check accepts are flagged selected, and their group is
 * marked.
 */
package earth.rasull.forestgrass.alarmclock.ui.alarm.expandable.radio;

import android.content.Context;

import app.data.DatabaseHelper;
import app.note.Note;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.model.IdLabel;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SoundListCallbacks;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SoundSelectAdapter;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The StationGroupModel is a descendant of {@link SoundLoader}. It loads the radio station
 * names and and names and URIs of streams sorted by radio station names.
 *
 */
public class StationGroupModel extends SoundLoader {
    /**
     * Filled anew on each loadSounds call, in sorted order; the station at index i belongs to
     * group id i.
     */
    private ArrayList<RadioStationName> stationNames;

    public StationGroupModel(List<SoundItem> sounds) {
        super(sounds);
    }

    @Override
    public SoundSelectAdapter createAdapter(Context context,
                                            SoundListCallbacks listCallbacks,
                                            boolean multiSelect) {
        // places must exist before loadSounds, which appends to it; selectedTypes is cleared
        // before markTypeSelected runs again during the load.
        selectedTypes = null;
        places = new ArrayList<IdLabel>();

        sounds = loadSounds(context);

        return new SoundSelectAdapter(this, places, sounds, listCallbacks,
                multiSelect, R.layout.alarm_radio_place_select_item);
    }

    @Override
    protected Map<Integer, List<SoundItem>> loadSounds(Context context) {
        Map<Integer, List<SoundItem>> placeTypes = new HashMap<Integer, List<SoundItem>>();
        DatabaseHelper db = new DatabaseHelper(context);

        List<String> names = db.getRadioCountries();
        RadioStationName radioStationName;
        stationNames = new ArrayList<RadioStationName>();
        for (String name : names) {
            radioStationName = new RadioStationName(context, name);
            stationNames.add(radioStationName);
        }

        // Sorting uses the localized name, which falls back to the raw name when no string
        // resource matches; e.g. raw names in database order Brazil, Argentina become Argentina id
        // 0 and Brazil id 1. compareTo orders by character code, so upper-case names sort before
        // lower-case ones.
        Collections.sort(stationNames, new NameComparator());

        // Keys are raw database names, not localized ones, because channel rows name their station
        // by raw name.
        Map<String, Integer> nameIds = new HashMap<String, Integer>();
        IdLabel place;
        for (int i = 0; i < stationNames.size(); i++) {
            nameIds.put(stationNames.get(i).getName(), i);
            place = new IdLabel(i, stationNames.get(i).getLocalizedName());
            places.add(place);
        }

        List<Note> groupItems = db.getVisibleRadioChannels();
        int nameId;
        List<SoundItem> streamArray;
        SoundItem streamItem;
        for (Note groupItem : groupItems) {
            // Unboxing throws a NullPointerException if a group row names a station that
            // getRadioCountries did not return.
            nameId = nameIds.get(groupItem.getBody());

            // The first channel of a station creates its list and later ones append to it, so
            // streams keep database order within a group.
            if (placeTypes.containsKey(nameId)) {
                streamArray = placeTypes.get(nameId);
            } else {
                streamArray = new ArrayList<SoundItem>();
            }
            streamItem = new SoundItem();
            String url = groupItem.getSubtitle();

            // The priority becomes the unique id that the list controller compares with
            // play-button tags and with the picked item; the subtitle holds the stream URL played
            // on click.
            streamItem.setUniqueId(groupItem.getPriority());
            streamItem.setValue(url);
            streamItem.setTitle(groupItem.getTitle());
            if (isSelectedPath(url)) {
                markTypeSelected(nameId);
                streamItem.setSelected(true);
            }
            streamArray.add(streamItem);

            placeTypes.put(nameId, streamArray);
        }
        // Closed only after both queries have been read.
        db.close();
        return placeTypes;
    }

    /**
     * A name comparator. Names will be sorted by their localized names.
     *
     */
    private class NameComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            return ((RadioStationName) lhs).getLocalizedName().compareTo(((RadioStationName)
                    rhs).getLocalizedName());
        }

        @Override
        public boolean equals(Object object) {
            return false;
        }
    }
}
