/*
 * Delivers a downloaded bitmap with its url and the id of the task that fetched it.
 */
package app.image;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    void onBitmapLoaded(Bitmap bitmap, String url, int taskId);
}
