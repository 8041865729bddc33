/*
 * Runs an expandable list of sound or stream items for preview and selection. The constructor
 * builds a loader from the given items, sets a loader-made adapter on the list and expands the
 * groups the loader reports as selected. Play clicks find the visible row whose item id equals the
 * button tag, mark it playing and play its value as a URI through AlarmPlayer, switching to normal
 * audio mode and restoring the mode saved at construction when playback stops. Picks go to a
 * StationPickListener; in single-select mode the other visible rows are cleared first. Scrolling,
 * player errors and release stop playback.
 */
package earth.rasull.forestgrass.alarmclock.ui.alarm.sound;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.util.EmptyChecks;
import app.permission.PermissionUtils;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;
import earth.rasull.forestgrass.alarmclock.model.IdLabel;
import earth.rasull.forestgrass.alarmclock.model.LabeledChoice;
import earth.rasull.forestgrass.alarmclock.tools.AlarmPlayer;
import earth.rasull.forestgrass.alarmclock.tools.PlayerListener;
import earth.rasull.forestgrass.alarmclock.ui.alarm.expandable.radio.StationGroupModel;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SoundListController class starts and stops playing and controls behaviour of
 * expandable sound list.
 *
 */
public class SoundListController implements SoundListCallbacks, PlayerListener {
    protected SoundLoader soundLoader;
    protected Context context;
    private AlarmListController settings;
    private ExpandableListView listView;
    private AlarmPlayer soundPlayer;
    protected boolean multiSelect;
    private StationPickListener callbacks;
    /**
     * Replaced by the device's mode in the constructor, before any playback can switch it.
     */
    private int previousAudioMode = -1;
    private float volume;

    /**
     * The constructor of the class. It saves initial variables and
     * setups sound player.
     */
    public SoundListController(Context context,
                               ExpandableListView listView,
                               List<SoundItem> stationList,
                               AlarmListController settings,
                               float volume,
                               boolean multiSelect,
                               StationPickListener callbacks) {
        this.context = context;
        this.listView = listView;
        this.settings = settings;
        this.volume = volume;
        this.multiSelect = multiSelect;
        soundPlayer = new AlarmPlayer(context, this);
        this.callbacks = callbacks;

        // The loader must exist before setupListView, which asks it for the adapter and the groups
        // to expand; createStationModel runs inside this constructor, so an override cannot rely
        // on its own subclass's fields yet.
        createStationModel(stationList);
        // Saved before any play so restoreAudioMode returns to the mode the device had when the
        // list opened.
        saveAudioMode();
        setupListView();
    }

    /**
     * Each stop path ends here, so the audio mode is restored whether or not the player was
     * running; detach is true only from release.
     */
    private void releasePlayer(boolean detach) {
        if (soundPlayer != null) {
            soundPlayer.stop();
            if (detach) {
                soundPlayer.detach();
            }
        }
        restoreAudioMode();
    }

    private void playUri(Uri uri, String title) {
        // Normal mode is set before each play; releasePlayer sets the saved mode back.
        setNormalAudioMode();
        soundPlayer.play(uri, title, volume);
    }

    private void setupListView() {
        listView.setLongClickable(false);
        listView.setOnScrollListener(scrollListener);
        listView.setOnGroupExpandListener(groupExpandListener);

        refreshGroups();
    }

    private void refreshGroups() {
        // Each call builds a fresh adapter from the loader.
        listView.setAdapter(createAdapter());

        List<Integer> selectedTypes = soundLoader.getSelectedTypes();
        if (selectedTypes != null) {
            // Type ids are passed as group positions; this matches where ids equal positions, as
            // in StationGroupModel, where group i has id i.
            for (int expandedId : selectedTypes) {
                listView.expandGroup(expandedId);
            }
        }
    }

    private void saveAudioMode() {
        previousAudioMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
    }

    /**
     * Only id 3 can need the permission; for any other id the result is false without a check.
     */
    private boolean needsAudioPermission(int storageId) {
        return storageId == 3 && !PermissionUtils.hasReadStoragePermission(this.context);
    }

    private void restoreAudioMode() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(previousAudioMode);
    }

    private void setNormalAudioMode() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * With ignoreStarted false it does nothing unless the player is started, which keeps frequent
     * scroll callbacks from resetting the audio mode; error callbacks pass true because the player
     * may already have stopped.
     */
    private void stopPlayingItems(boolean ignoreStarted) {
        if (!ignoreStarted) {
            if (!soundPlayer.isStarted) {
                return;
            }
        }

        releasePlayer(false);

        // Only rows attached to the list are scanned, and the loop stops at the first checked play
        // button since one item plays at a time.
        int childCount = listView.getChildCount();
        View childView;
        View soundButton;
        for (int i = 0; i < childCount; i++) {
            childView = listView.getChildAt(i);
            if (childView.getId() == R.id.soundItemView) {
                soundButton = childView.findViewById(R.id.soundPlay);
                if (((ToggleButton) soundButton).isChecked()) {
                    ((ToggleButton) soundButton).setChecked(false);

                    SoundItem stationItem = (SoundItem) childView.getTag();
                    stationItem.setPlaying(false);
                    break;
                }
            }
        }
    }

    @Override
    public void onPlayerStopped() {
        releasePlayer(false);
    }

    @Override
    public void onStationSelected(SoundItem stationItem) {
        // Marks are refreshed in both modes; the clearing below applies to single-select only.
        updateSelectorMarks();

        if (multiSelect) {
            return;
        }

        // The picked item is matched by unique id, so any attached row with a different id is
        // deselected and its title unchecked.
        int currentId = stationItem.getUniqueId();

        try {
            View parent;
            View marker;
            SoundItem childItem;
            int itemCount = listView.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                parent = listView.getChildAt(i);
                if (parent.getId() == R.id.soundItemView) {
                    childItem = (SoundItem) parent.getTag();
                    if (childItem.getUniqueId() != currentId) {
                        childItem.setSelected(false);

                        marker = parent.findViewById(R.id.soundTitle);
                        ((CheckedTextView) marker).setChecked(false);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while scanning is logged and the pick is still reported below.
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        }

        callbacks.onStationPicked(stationItem);
    }

    @Override
    public void onPlayClicked(View view) {
        // Stops any current stream first so only one plays.
        releasePlayer(false);

        LabeledChoice labeledChoice = null;

        // The play button's tag holds its item's unique id; e.g. tag 42 marks the attached row
        // whose item id is 42 as playing and every other attached row as stopped.
        int currentId = (int) view.getTag();

        try {
            View parent;

            ToggleButton button;
            int itemCount = listView.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                parent = listView.getChildAt(i);
                if (parent.getId() == R.id.soundItemView) {
                    button = parent.findViewById(R.id.soundPlay);
                    SoundItem stationItem = (SoundItem) parent.getTag();

                    boolean playing = false;
                    if (currentId == stationItem.getUniqueId()) {
                        playing = true;
                    }
                    stationItem.setPlaying(playing);

                    if (button != null) {
                        button.setChecked(playing);
                    }

                    if (playing) {
                        labeledChoice = stationItem;
                    }
                }
            }
            // Nothing plays when no attached row carries the tagged id.
            if (labeledChoice != null) {
                playUri(Uri.parse(labeledChoice.getValue()), labeledChoice.getTitle());
            }
        } catch (Exception e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onError(String streamName) {
        // Resets the play buttons even when the player is no longer started.
        stopPlayingItems(true);

        String toastText;
        if (EmptyChecks.isNotEmpty(streamName)) {
            // The station name replaces the {name} placeholder; an empty or null name gets the
            // generic message.
            toastText = this.context.getString(R.string.stationByNameNotAnswer)
                    .replace("{name}", streamName);
        } else {
            toastText = context.getString(R.string.notRadioStationAnswer);
        }
        Toast.makeText(this.context, toastText, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailed(String streamName) {
        // Same reset as onError but without a message.
        stopPlayingItems(true);
    }

    /**
     * The base version wraps the given items in a plain SoundLoader; subclasses may supply another
     * loader.
     */
    protected void createStationModel(List<SoundItem> stations) {
        soundLoader = new SoundLoader(stations);
    }

    /**
     * Stops and detaches the player, restores the audio mode and drops the list and context; the
     * controller is not used after this.
     */
    public void release() {
        soundPlayer.detach();
        releasePlayer(true);
        soundLoader = null;
        context = null;
        listView = null;
    }

    protected SoundSelectAdapter createAdapter() {
        return soundLoader.createAdapter(context, this, multiSelect);
    }

    /**
     * Walks every group in the adapter's map, not only visible rows, so picks in collapsed groups
     * count; result order follows the map's iteration order.
     */
    public List<SoundItem> getSelectedStations() {

        List<SoundItem> selectedStations = new ArrayList<SoundItem>();
        SoundItem stationItem;
        List<SoundItem> stationGroup;
        Map<Integer, List<SoundItem>> stationGroups;

        SoundSelectAdapter adapter = (SoundSelectAdapter) listView.getExpandableListAdapter();

        stationGroups = adapter.getSounds();

        for (Map.Entry<Integer, List<SoundItem>> entry : stationGroups.entrySet()) {
            stationGroup = entry.getValue();
            for (int i = 0; i < stationGroup.size(); i++) {
                stationItem = stationGroup.get(i);
                if (stationItem.isSelected()) {
                    selectedStations.add(stationItem);
                }
            }
        }
        return selectedStations;
    }

    /**
     * Group headers are found by the tag selectorMark plus the group id, e.g. selectorMark2 for
     * group 2; a header not currently in the list is skipped.
     */
    public void updateSelectorMarks() {
        SoundSelectAdapter adapter = (SoundSelectAdapter) listView.getExpandableListAdapter();
        Map<Integer, List<SoundItem>> stationGroups = adapter.getSounds();
        int catId;
        boolean isSelected;
        List<SoundItem> stationGroup;
        for (Map.Entry<Integer, List<SoundItem>> entry : stationGroups.entrySet()) {
            isSelected = false;
            catId = entry.getKey();
            View groupMark = listView.findViewWithTag("selectorMark" + catId);
            stationGroup = entry.getValue();
            for (int i = 0; i < stationGroup.size(); i++) {
                if (stationGroup.get(i).isSelected()) {
                    isSelected = true;
                    break;
                }
            }
            if (groupMark != null) {
                groupMark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Any scroll step stops a playing preview.
            stopPlayingItems(false);
        }
    };

    private ExpandableListView.OnGroupExpandListener groupExpandListener =
            new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Places are looked up by group position.
                    IdLabel place = soundLoader.getPlace(groupPosition);
                    // Expanding the storage group asks for permission; onResult then refreshes the
                    // list. The radio list's places are countries, which need no storage.
                    if (!(soundLoader instanceof StationGroupModel) && needsAudioPermission(place.getId())) {
                        settings.requestReadSoundsPermission();
                    }
                }
            };

    /**
     * Checks the permission again, so a denied request leaves the list unchanged.
     */
    public void refreshIfPermitted() {
        if (PermissionUtils.hasReadStoragePermission(this.context)) {
            refreshGroups();
        }
    }
}
