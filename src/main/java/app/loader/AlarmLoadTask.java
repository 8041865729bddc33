package app.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import app.tutor.TutorPhrase;
import app.tutor.TutorSource;

import java.util.List;

/**
 * Loads phrases for one date off the UI thread and shows the progress bar meanwhile.
 */
public class AlarmLoadTask extends AsyncTask<String, Integer, String> {

    private AlarmsCallback callback;
    private ProgressBar progressBar;
    private TutorSource database;
    private long date;
    private List<TutorPhrase> phrases;

    public AlarmLoadTask(Context context, AlarmsCallback callback, long date,
                         TutorSource database, ProgressBar progressBar) {
        super();
        this.callback = callback;
        this.date = date;
        this.database = database;
        this.progressBar = progressBar;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // Runs on a background thread; the URL arguments are ignored.
        phrases = database.getPhrases(date);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; references are dropped after the callback so the task holds no
        // views or listeners.
        progressBar.setVisibility(ProgressBar.GONE);
        progressBar = null;
        callback.onAlarmsLoaded(phrases, date);
        callback = null;
        database = null;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(ProgressBar.VISIBLE);
    }

}
