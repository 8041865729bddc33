/*
 * Adapts a list of lessons into rows of the groups list, each showing a lesson's title. Row ids
 * are lesson ids. Each row view carries a GroupViewHolder tag holding its lesson id, which click
 * and context-menu handlers read from the view rather than from a position. The constructor stores
 * the given list reference as is.
 */
package app.phrases;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.tutor.Lesson;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<Lesson> groups;

    public GroupListAdapter(Context context, ArrayList<Lesson> groups)
    {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount()
    {
        return groups.size();
    }

    @Override
    public long getItemId(int position)
    {
        return groups.get(position).getId();

    }

    @Override
    public boolean hasStableIds()
    {
        // Returning true holds because row ids come from lesson ids, not from positions.
        return true;
    }

    @Override
    public Object getItem(int position)
    {
        return groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder;
        if (convertView == null)
        {
            // The context must be an Activity, since the cast is how the layout inflater is
            // obtained.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.phrases_group_list_item_view, parent, false);
            holder = new GroupViewHolder();
            holder.titleView = convertView.findViewById(R.id.groupTitleField);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }

        Lesson group = (Lesson) this.getItem(position);
        // groupId is rewritten on every bind, because a recycled row may have shown another lesson
        // before.
        holder.groupId = group.getId();
        holder.titleView.setText(group.getTitle());
        return convertView;

    }

    /**
     * The title view is cached to skip findViewById on reuse, and groupId is the lesson id for the
     * row currently bound.
     */
    public static class GroupViewHolder
    {
        public TextView titleView;
        public long groupId;
    }
}
