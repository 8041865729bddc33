/*
 * Feeds an expandable list with one group per place and, under each group, the sound items stored
 * in the map under that place's id. Each child row is tagged with its SoundItem. Tapping a row
 * flips the item's selected flag, redraws the check mark and passes the item to the callbacks. The
 * play toggle is tagged with the item's uniqueId, so turning it off can find and clear the
 * matching item's playing flag. Group rows ask the loader whether type groupPosition + 1 has a
 * selection, which assumes the place at position i has id i + 1.
 */
package earth.rasull.forestgrass.alarmclock.ui.alarm.sound;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.ToggleButton;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.model.IdLabel;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundLoader;

import java.util.List;
import java.util.Map;

/**
 * Expandable list adapter to display and let select radio stations or sounds
 */
public class SoundSelectAdapter extends BaseExpandableListAdapter {
    /**
     * Used only to decide whether a group row shows its selection marker.
     */
    private SoundLoader soundLoader;
    private List<IdLabel> places;
    /**
     * Keyed by place id; every id in places needs a list here, or child lookups and
     * setSoundPlaying fail on a null list.
     */
    private Map<Integer, List<SoundItem>> sounds;
    private SoundListCallbacks listener;
    /**
     * Chooses between the multiple-choice and single row layouts when child rows are inflated.
     */
    private boolean multiple;
    private int groupLayout;

    public SoundSelectAdapter(SoundLoader loader, List<IdLabel> places, Map<Integer, List<SoundItem>> soundsMap,
                              SoundListCallbacks callbacks, boolean allowMultiple, int layout) {
        soundLoader = loader;
        this.places = places;
        sounds = soundsMap;
        listener = callbacks;
        multiple = allowMultiple;
        groupLayout = layout;
    }

    /**
     * Searches every group, stopping at the first match within each one; it changes only the
     * item's flag and leaves redrawing to the next bind.
     */
    private void setSoundPlaying(int uniqueId, boolean playing) {
        for (int i = 0; i < places.size(); i++) {
            IdLabel place = places.get(i);
            List<SoundItem> sList = sounds.get(place.getId());
            for (int j = 0; j < sList.size(); j++) {
                if (sList.get(j).getUniqueId() == uniqueId) {
                    sList.get(j).setPlaying(playing);
                    break;
                }
            }
        }
    }

    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton btn = (ToggleButton) v;
            // The toggle has already flipped when onClick runs, so checked means playback was just
            // requested; starting it and marking the item are left to the callbacks.
            if (btn.isChecked()) {
                listener.onPlayClicked(v);
            } else {
                setSoundPlaying((int) btn.getTag(), false);
                btn.setChecked(false);
                listener.onPlayerStopped();
            }
        }
    };

    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundItem rs = (SoundItem) v.getTag();
            // The item object is the one held in the loader's map, so hasSelectedSound sees this
            // change on the next group redraw.
            rs.setSelected(!rs.isSelected());
            SoundSelectAdapter.this.setCheckMark(v, rs.isSelected());

            listener.onStationSelected(rs);
        }
    };

    private void setCheckMark(View v, boolean checked) {
        CheckedTextView cTV = v.findViewById(R.id.soundTitle);
        cTV.setChecked(checked);
    }

    public Map<Integer, List<SoundItem>> getSounds() {
        return sounds;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        IdLabel place = places.get(groupPosition);
        return sounds.get(place.getId()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Views are inflated only when none is recycled; both branches get the same inflater and
        // differ only in the layout resource.
        if (convertView == null) {
            LayoutInflater infalInflater;
            int resource;
            if (multiple) {
                infalInflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                resource = R.layout.alarm_sound_select_item_multiple;
            } else {
                infalInflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                resource = R.layout.alarm_sound_select_item;
            }
            convertView = infalInflater.inflate(resource, null);
        }
        IdLabel place = places.get(groupPosition);
        SoundItem sound = sounds.get(place.getId()).get(childPosition);
        // Listener and tag are set on every bind because a recycled row may have shown another
        // item.
        convertView.setOnClickListener(rowClickListener);
        convertView.setTag(sound);
        CheckedTextView title = convertView.findViewById(R.id.soundTitle);
        title.setText(sound.getTitle());
        setCheckMark(convertView, sound.isSelected());

        ToggleButton btn = convertView.findViewById(R.id.soundPlay);
        // Stored as an Integer so playClickListener can cast it back to the uniqueId.
        btn.setTag(sound.getUniqueId());
        // Restores the toggle from the item so a recycled row does not keep the previous item's
        // playing state.
        btn.setChecked(sound.isPlaying());
        btn.setOnClickListener(playClickListener);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        IdLabel place = places.get(groupPosition);
        return sounds.get(place.getId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return places.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return places.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        IdLabel place = places.get(groupPosition);
        return place.getId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupView,
                             ViewGroup parent) {
        if (groupView == null) {
            LayoutInflater infalInflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            groupView = infalInflater.inflate(groupLayout, null);
        }
        TextView tv = groupView.findViewById(R.id.text1);
        tv.setText(places.get(groupPosition).getLabel());

        View mark = groupView.findViewById(R.id.selectorMark);

        if (mark != null) {
            // Position 0 checks sound type 1, position 2 checks type 3; a layout without
            // selectorMark skips this step.
            mark.setVisibility(soundLoader.hasSelectedSound((groupPosition + 1)) ?
                    View.VISIBLE : View.GONE);
            // The tag uses the same number as the type, so position 2 gives "selectorMark3".
            mark.setTag("selectorMark" + (groupPosition + 1));
        }

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        // Child ids are plain positions within a group, so they cannot be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
