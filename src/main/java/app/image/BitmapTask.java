/*
 * Downloads and decodes one image off the UI thread, then on the UI thread passes the bitmap, its
 * url and a per-instance id to a BitmapCallback. The bitmap is null when opening, reading or
 * decoding fails, since every Throwable is caught.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * AsyncTask that will return either a distant bitmap through the interface onBitmapLoaded
 * or NULL if there was an error.
 */
public class BitmapTask extends AsyncTask
{
    private BitmapCallback callback;

    private String url;

    private Bitmap bitmap;

    private static int sCounter = 0;

    private int taskId;

    public BitmapTask(BitmapCallback callback, String url) {

        // Ids come from a shared static counter, so the first task gets 1 and the next 2.
        taskId = ++sCounter; // to differentiate our tasks.

        this.callback = callback;
        this.url = url;
    }
    public int getTaskId() {
        return taskId;
    }
    public String getUrl(){
        return this.url != null ? this.url : "";
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        try
        {
            InputStream in = new URL(this.url).openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // A cancelled task never reaches this method, so its callback is not called.
        callback.onBitmapLoaded(bitmap, url, taskId);

        bitmap = null;
        callback = null;
    }
}
