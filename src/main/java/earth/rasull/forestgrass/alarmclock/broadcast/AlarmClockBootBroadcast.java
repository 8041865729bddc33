/*
 * Runs when its broadcast arrives (MainActivity enables it at runtime). It starts an
 * AlarmRestoreTask so active alarms are rescheduled from the database off the main thread.
 */
package earth.rasull.forestgrass.alarmclock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import earth.rasull.forestgrass.alarmclock.AlarmRestoreTask;

public class AlarmClockBootBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AFFIRM_ALARM_CLOCK", "AlarmClockBootBroadcast");

        AlarmRestoreTask restoreTask = new AlarmRestoreTask(context);
        restoreTask.execute();
    }
}
