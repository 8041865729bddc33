/*
 * Re-arms every stored alarm whose active flag is 1, off the main thread. doInBackground walks the
 * database's alarm list and hands each active alarm to AlarmScheduler.computeNextAlarm.
 * onPostExecute then closes the database helper and drops the context reference, so an instance is
 * done after one run.
 */
package earth.rasull.forestgrass.alarmclock;

import android.content.Context;
import android.os.AsyncTask;

import app.data.DatabaseHelper;
import earth.rasull.forestgrass.alarmclock.model.Alarm;

public class AlarmRestoreTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private DatabaseHelper database;

    public AlarmRestoreTask(Context context) {
        this.context = context;
        database = new DatabaseHelper(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (Alarm alarm : database.getAlarmSettingsList()) {
            // computeNextAlarm is called with nextAfterNow false, so a trigger falling exactly at
            // the current moment still counts as upcoming.
            if (alarm.isActive() == 1)
                AlarmScheduler.computeNextAlarm(context, alarm, false);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        context = null;
        database.close();
        database = null;
    }
}
