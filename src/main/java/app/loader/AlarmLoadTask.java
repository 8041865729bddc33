/*
 * AsyncTask calls onPreExecute, doInBackground and onPostExecute in that order. So the bar is
 * shown, the phrases for groupId are queried, and then the bar is hidden and the list is handed to
 * the callback on the UI thread.
 */
package app.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import app.tutor.TutorPhrase;
import app.tutor.TutorSource;

import java.util.List;

/**
 * Loads the phrases of one group off the UI thread and shows the progress bar meanwhile.
 */
public class AlarmLoadTask extends AsyncTask<String, Integer, String> {

    private AlarmsCallback callback;
    private ProgressBar progressBar;
    private TutorSource database;
    private long groupId;
    /**
     * Written on the background thread and read in onPostExecute, and AsyncTask makes that write
     * visible there.
     */
    private List<TutorPhrase> phrases;

    public AlarmLoadTask(Context context, AlarmsCallback callback, long groupId,
                         TutorSource database, ProgressBar progressBar) {
        super();
        this.callback = callback;
        this.groupId = groupId;
        this.database = database;
        this.progressBar = progressBar;
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs on a background thread; the arguments are ignored.
        phrases = database.getPhrases(groupId);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        progressBar.setVisibility(ProgressBar.GONE);
        // Dropping the bar, the callback and the source after delivery stops the finished task
        // from holding on to them.
        progressBar = null;
        callback.onPhrasesLoaded(phrases, groupId);
        callback = null;
        database = null;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(ProgressBar.VISIBLE);
    }

}
