/*
 * Handles a fired alarm PendingIntent. It loads the alarm named by the alarmClockId extra, opens
 * AlarmClockActivity for that id, and then schedules the alarm's next occurrence strictly after
 * now. If the extra is missing or not positive, nothing happens.
 */
package earth.rasull.forestgrass.alarmclock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.data.DatabaseHelper;

import earth.rasull.forestgrass.alarmclock.AlarmScheduler;
import earth.rasull.forestgrass.alarmclock.model.Alarm;
import earth.rasull.forestgrass.alarmclock.view.alarmView.AlarmClockActivity;

public class AlarmClockShowActivityBroadcast extends BroadcastReceiver {

    public static final String INTENT_SHOW_CLOCK =
            "example.devstudio.affirmator.alarmClock.ALARM_CLOCK_NOTIFY";

    private Alarm loadAlarmFromIntent(Context context, Intent intent) {
        if (intent != null) {
            int id = intent.getIntExtra("alarmClockId", 0);
            // The default of 0 covers a missing extra, and ids of 0 or below return null, so
            // onReceive neither shows the activity nor reschedules.
            if (id > 0) {
                DatabaseHelper db = new DatabaseHelper(context);
                Alarm alarm = db.getAlarmSettings(id);
                db.close();
                return alarm;
            }
        }

        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AFFIRM_ALARM_CLOCK", "AlarmClockShowActivityBroadcast");
        Alarm alarm = loadAlarmFromIntent(context, intent);
        if (alarm != null) {
            Intent alarmIntent = new Intent(context, AlarmClockActivity.class);
            alarmIntent.setAction(Intent.ACTION_VIEW);
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK /* required when starting from a broadcast */);
            int alarmId = intent.getIntExtra("alarmClockId", 0);
            alarmIntent.putExtra("alarmClockId", alarmId);
            Log.e("AFFIRM_ALARM_CLOCK", "AlarmClockShowActivityBroadcast startActivity " + alarmId);
            // The application context has no task of its own, which is why the NEW_TASK flag is
            // set above.
            context.getApplicationContext().startActivity(alarmIntent);

            // With nextAfterNow true, a trigger at the current second counts as past, so the alarm
            // that just rang is not armed again for the same moment.
            AlarmScheduler.computeNextAlarm(context, alarm, true);
        }
    }
}
