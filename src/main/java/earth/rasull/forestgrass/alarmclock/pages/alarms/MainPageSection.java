/*
 * Runs the main alarm page inside the controller's view: an add button, a list panel and an editor
 * panel, plus a box asking for overlay permission. setup must run before the other methods,
 * because it looks up the add button and creates both panels. showAlarm switches to the editor by
 * hiding the button and list, and showAddButton switches back. Clicks are turned into controller
 * calls, either to create a new alarm or to request settings access.
 */
package earth.rasull.forestgrass.alarmclock.pages.alarms;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import app.util.ViewUtils;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;
import earth.rasull.forestgrass.alarmclock.alarmitem.AlarmItemEditor;
import earth.rasull.forestgrass.alarmclock.alarmlist.AlarmListPanel;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;

public class MainPageSection extends PageHolder {

	private AlarmListPanel listHelper;
	private View addButton;
	private AlarmItemEditor editorHelper;


	public MainPageSection(AlarmListController page, View view) {
		super(page, view);
	}

	/**
	 * Tapping the add button asks the controller to open a new alarm.
	 */
	View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			page.showNewAlarm();
		}
	};

	/**
	 * Attached only when the permission box is shown; a tap sends the user toward the settings
	 * screen through the controller.
	 */
	View.OnClickListener permissionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			page.requestSettingsAccess();
		}
	};


	public void setup(Context context) {
		addButton = view.findViewById(R.id.buttonAddAlarm);
		addButton.setOnClickListener(addClickListener);

		listHelper = new AlarmListPanel(page, view);
		listHelper.initialize(context);

		// bindViews runs here once; later, showAlarm only binds data into the views it found.
		editorHelper = new AlarmItemEditor(page, view);
		editorHelper.bindViews();

		updatePermissionBox();
	}


	public void onItemSelected(MenuItem menuItem) {
		listHelper.deleteSelectedAlarm(menuItem);
	}


	public void onCreateMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		listHelper.fillContextMenu(menu, view, menuInfo);
	}


	/**
	 * The editor is bound before the list is hidden, so the page never shows neither panel.
	 */
	public void showAlarm(AlarmWithSounds alarmWithSounds) {
		addButton.setVisibility(View.GONE);
		editorHelper.bind(alarmWithSounds);
		listHelper.hide();
	}


	/**
	 * Returns false only before setup, while addButton is still null; otherwise it restores the
	 * list view and reports true.
	 */
	public boolean showAddButton() {
		if (addButton == null) {return false;}
		addButton.setVisibility(View.VISIBLE);
		listHelper.show();
		editorHelper.hide();
		return true;
	}


	public void updatePermissionBox() {
		View permissionBox = view.findViewById(R.id.boxNeedPermissions);
		// Before API 23 no overlay permission is requested at runtime, and canDrawOverlays exists
		// only from API 23, so the check is short-circuited on older devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| Settings.canDrawOverlays(view.getContext())){
			permissionBox.setVisibility(View.GONE);
		}
		else{
			permissionBox.setVisibility(View.VISIBLE);
			ViewUtils.underline(view.findViewById(R.id.buttonNeedPermissions));
			// The listener goes on the whole box, so a tap anywhere in it requests access, not
			// only on the underlined button.
			permissionBox.setOnClickListener(permissionClickListener);
		}
	}

}
