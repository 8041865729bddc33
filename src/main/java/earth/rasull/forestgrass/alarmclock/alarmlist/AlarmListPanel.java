/*
 * Page that shows the saved alarms in a ListView, built on PageHolder, whose view and page
 * controller it uses. The constructor leaves it invisible, initialize finds the ListView,
 * registers it for context menus and hides it, and show fetches the alarms again and builds a
 * fresh adapter each time. A row click opens that alarm, and the context menu's remove entry
 * deletes one by the id held in the row's holder.
 */
package earth.rasull.forestgrass.alarmclock.alarmlist;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import earth.rasull.forestgrass.alarmclock.MainActivity;
import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;
import earth.rasull.forestgrass.alarmclock.pages.alarms.PageHolder;

import earth.rasull.forestgrass.alarmclock.model.Alarm;

import java.util.List;

public class AlarmListPanel extends PageHolder {
    private ListView listView;
    private AlarmListAdapter adapter;
    private List<Alarm> alarms;
    private Context context;

    public AlarmListPanel(AlarmListController presenter, View parent) {
        super(presenter, parent.findViewById(R.id.alarmsListViewBox));
        view.setVisibility(View.INVISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void initialize(Context context) {
        this.context = context;
        listView = view.findViewById(R.id.alarmsListView);
        // Registering lets a long press on a row open the context menu filled by fillContextMenu.
        MainActivity.getInstance().registerForContextMenu(listView);
        hide();
    }

    /**
     * Deletes through the controller by the holder's id, then removes the same position from the
     * local list so the adapter redraws without refetching; show must have run first so alarms and
     * adapter exist.
     */
    public void deleteSelectedAlarm(MenuItem item){
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        View rowView = menuInfo.targetView;
        page.deleteAlarm(((AlarmListAdapter.AlarmRowHolder)rowView.getTag()).alarmId);
        alarms.remove(menuInfo.position);
        adapter.notifyDataSetChanged();
    }


    public void fillContextMenu(ContextMenu menu, View v,
                                ContextMenu.ContextMenuInfo menuInfo) {
        // One entry, in group 0 with item id 1.
        menu.add(0, 1, 0, context.getString(R.string.remove));
    }

    public void show() {
        // Reloaded on every show, so edits made elsewhere appear when the page returns.
        alarms = page.getAlarms();
        adapter = new AlarmListAdapter(view.getContext(), R.layout.alarm_list_item_view, page, alarms);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        view.setVisibility(View.VISIBLE);
    }

    //////////events
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View rowView, int position, long l) {
            page.showAlarm(((AlarmListAdapter.AlarmRowHolder)rowView.getTag()).alarmId );
        }
    };
}
