/*
 * Hosts the alarms page: onCreateView inflates the layout, builds an AlarmListController on it and
 * shows and refreshes the alarm list. Menu, context-menu, back and permission-result calls are
 * then passed on to that controller. The controller field is set only in onCreateView, so these
 * forwarding calls depend on the view having been created first.
 */
package earth.rasull.forestgrass.alarmclock.pages.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;

public class AlarmsPageFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Null until onCreateView runs; handleBack checks for that, while the menu and permission
	 * methods expect it to be set already.
	 */
	AlarmListController alarmPage;
	private View rootView;

	public AlarmsPageFragment() {
		// the receiver is created but never registered
		new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				switch (action){
					case "earth.rasull.forestgrass.alarmclock.broadcast.UPDATE_ALARM_STATE":
						alarmPage.showAlarmList();
						break;
				}
			}
		};
	}


	public boolean onItemSelected(MenuItem menuItem) {
		return alarmPage.onMenuItemClick(menuItem);
	}


	public void onCreateMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		alarmPage.onCreateContextMenu(menu, view, menuInfo);
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.alarms_main_page, container, false);
		// The controller gets the inflated root's context and only the alarmClockPage child view,
		// not the whole root.
		alarmPage = new AlarmListController(rootView.getContext(), rootView.findViewById(R.id.alarmClockPage));
		// The list is shown first and then refreshed, so the page is visible before the alarms are
		// reloaded.
		alarmPage.showAlarmList();
		alarmPage.refreshAlarms();
		return rootView;
	}


	/**
	 * Returns false before the view is created; otherwise the result of showAlarmList decides
	 * whether back was handled.
	 */
	public boolean handleBack(){
		if (alarmPage == null){
			return false;
		}
		return alarmPage.showAlarmList();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		alarmPage.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
}
