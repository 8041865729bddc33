/*
 * Binds a list of Alarm objects to recycled row views, showing each alarm's time, a title, its
 * repeat description and an on/off toggle. Each row's child views are found once at inflation and
 * cached in an AlarmRowHolder stored as the row's tag, so recycled rows skip the lookups. The
 * toggle carries its Alarm as a tag, and one shared click listener flips that alarm's active flag
 * and reports the new state to the controller, which also supplies the phrase text used for
 * titles.
 */
package earth.rasull.forestgrass.alarmclock.alarmlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.util.EmptyChecks;
import app.util.TextFormatter;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;
import earth.rasull.forestgrass.alarmclock.model.Alarm;

import java.util.List;

public class AlarmListAdapter extends BaseAdapter {
    private Context context;

    /**
     * Controller used both to read phrase text for row titles and to record toggle changes.
     */
    private AlarmListController alarmStore;
    /**
     * Backing list. getCount, getItem and getItemId all index into it, so adapter positions match
     * list positions.
     */
    private List<Alarm> alarms;

    public AlarmListAdapter(Context context, int textViewResourceId,
                            AlarmListController alarmStore, List<Alarm> itemArray) {
        super();
        this.context = context;
        this.alarmStore = alarmStore;
        this.alarms = itemArray;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int i) {
        return alarms.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the alarm's own id, not the position.
        return alarms.get(i).getAlarmId();
    }

    /**
     * Cached child views of one row plus the id of the alarm it currently shows; AlarmListPanel
     * reads alarmId on row click and on context-menu delete.
     */
    public class AlarmRowHolder {
        public int alarmId;
        public TextView titleView;
        public TextView timeView;
        public TextView noticeView;
        public ToggleButton activeToggle;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmRowHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.alarm_list_item_view, parent, false);
            holder = new AlarmRowHolder();

            holder.titleView = convertView
                    .findViewById(R.id.alarmTitle);
            holder.timeView = convertView
                    .findViewById(R.id.timeField);
            holder.noticeView = convertView
                    .findViewById(R.id.noticeField);

            holder.activeToggle = convertView
                    .findViewById(R.id.buttonAlarmActive);


            convertView.setTag(holder);
        } else {
            // Recycled row: the holder was attached as its tag when it was first inflated.
            holder = (AlarmRowHolder) convertView.getTag();
        }
        Alarm alarm = alarms.get(position);

        holder.alarmId = alarm.getAlarmId();
        holder.timeView.setText(alarm.getTimeString());

        // The phrase is shown only when the phrases type is 1, cut to 28 characters with "..."
        // appended; otherwise the title is empty and falls back to the generic alarm string below.
        String title = alarm.getPhrasesType() == 1
                ? TextFormatter.truncate(alarmStore.getPhrase(alarm.getAlarmId()), 28, "...")
                : "";
        if(EmptyChecks.isNullOrEmpty(title)){
            title = context.getString(R.string.alarm);
        }
        holder.titleView.setText(title);
        holder.noticeView.setText(alarm.getRepeatDescription(context));

        // Lets the shared listener find which alarm this button belongs to.
        holder.activeToggle.setTag(alarm);

        holder.activeToggle.setChecked(alarm.isActive() == 1);

        holder.activeToggle.setOnClickListener(activeToggleListener);
        return convertView;
    }

    /**
     * A single instance serves every row's toggle, so it relies on the button's tag to know which
     * alarm was tapped.
     */
    View.OnClickListener activeToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonAlarmActive:
                    ToggleButton ab = (ToggleButton) v;
                    Alarm a = (Alarm) ab.getTag();
                    // The model is flipped first, and the button and controller then take its new
                    // state, so all three agree.
                    a.toggleActive();
                    boolean state = a.isActive() == 1;
                    ab.setChecked(state);
                    alarmStore.toggleAlarm(a.getAlarmId(), state);
                    break;
            }
        }
    };
}
