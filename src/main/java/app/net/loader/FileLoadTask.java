/*
 * Runs HttpFetcher.fetch in the background. On the UI thread it hands the body or the error, with
 * a caller tag, to a LoaderCallback and then drops its references.
 */
package app.net.loader;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class FileLoadTask extends AsyncTask<String, Integer, String>
{
    private Context context;

    private LoaderCallback callback;

    private String tag;

    String errorMessage;

    public FileLoadTask(Context context, LoaderCallback callback){

        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {

        // params must hold url, tag and method, then query strings; fewer than three entries
        // throws.
        tag = params[1];

        List<String> queryParams = new ArrayList<>();

        // Everything from index 3 onward passes through unchanged, as alternating names and values
        // for POST.
        for(int i = 3; i < params.length; i++){
            queryParams.add(params[i]);
        }

        HttpFetcher fetcher = new HttpFetcher(context);

        FetchResult fr = fetcher.fetch(params[0], params[2], queryParams);

        errorMessage = fr.errorMessage;

        return fr.body;
    }

    @Override
    protected void onPostExecute(String result) {

        if(callback != null) {
            if(errorMessage != null)
                callback.onLoaded(errorMessage, tag);
            else
                callback.onLoadFailed(result, tag);

            callback = null;
        }

        // Cleared so the finished task keeps no Context.
        context = null;

    }

}
