/*
 * Shows phrase groups, held as Lesson objects, as checkable rows, ticking those whose id is in the
 * given checked id list. Tapping a row flips its check mark and passes the row position and new
 * state to a GroupCheckListener, which lets the owning ListView track the selection. Item ids come
 * from each Lesson, and stable ids let the ListView report which ids are checked.
 */
package earth.rasull.forestgrass.alarmclock.phrasegroups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import app.tutor.Lesson;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.ArrayList;
import java.util.List;

public class PhraseGroupListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Lesson> groups;
    private GroupCheckListener listener;
    /**
     * May be null, in which case no row starts checked.
     */
    private List<Integer> checkedIds;

    public PhraseGroupListAdapter(Context context, ArrayList<Lesson> groups,
                                  GroupCheckListener listener, List<Integer> checkedIds) {
        super();
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        this.checkedIds = checkedIds;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return groups.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.alarm_clock_phrases_group_list_item_view, parent,
                    false);
        }

        Lesson group = (Lesson) getItem(position);

        CheckedTextView titleView = convertView
                .findViewById(R.id.groupTitleField);

        titleView.setText(group.getTitle());
        // The position is stored as a string and parsed back by the click listener to find the
        // row.
        titleView.setTag(String.valueOf(position));
        titleView.setOnClickListener(checkClickListener);

        // The long id is narrowed to int before the search because the list holds Integers; for
        // example, a group with id 7 matches Integer 7.
        boolean isChecked = checkedIds != null &&
                checkedIds.indexOf((int) group.getId()) > -1;
        // Set both ways, so a recycled row keeps no stale check mark.
        titleView.setChecked(isChecked);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // ListView.getCheckedItemIds needs stable ids, and the dialog reads the saved selection
        // through it.
        return true;
    }

    View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt((String) v.getTag());

            if (index < 0) return;
            CheckedTextView ctv = ((CheckedTextView) v);

            Boolean isChecked = !ctv.isChecked();
            ctv.setChecked(isChecked);

            listener.setGroupChecked(index, isChecked);
        }
    };

}
