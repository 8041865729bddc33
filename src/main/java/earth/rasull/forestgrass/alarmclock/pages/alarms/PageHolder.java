/*
 * Base for page sections: it keeps the controller and the root view as protected fields for
 * subclasses to use.
 */
package earth.rasull.forestgrass.alarmclock.pages.alarms;

import android.view.View;

import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;

public class PageHolder {
	protected AlarmListController page;
	protected View view;


	public PageHolder(AlarmListController page, View view) {
		this.page = page;
		this.view = view;
	}

}
