package app.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Responsible for showing a Bitmap inside the ImageView passed to load().
 * Fails silently. Hides the ProgressBar when done.
 */
public class ImageLoader
        implements BitmapCallback
{
    private BitmapTask task;

    private ImageView imageView;

    private ProgressBar progressBar;

    private CompletionCallback completionCallback;

    private int maxSize;

    private String url;

    public ImageLoader() {}

    private void showImage() {

        imageView.setVisibility(View.VISIBLE);
        if (progressBar != null) { // a progress bar is animated only when the image is being loaded
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void startLoad() {

        task = new BitmapTask(this, url);
        task.execute();
    }

    private void applyBitmap(Bitmap bitmap) {
        if(bitmap != null) {

            float w = bitmap.getWidth();
            float h = bitmap.getHeight();

            // Scales down with the aspect ratio kept. For example, 2000x1000 with maxSize 500
            // gives f = 0.25 and a 500x250 result.
            if (w > maxSize || h > maxSize) {

                float fw = maxSize / w;
                float fh = maxSize / h;
                float f = (fw < fh ? fw : fh);

                // Each side keeps at least one pixel, so a long thin image scales too.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * f)), Math.max(1, (int) (h * f)), false);
            }

            if (bitmap != null && bitmap.isRecycled() == false) {
                imageView.setImageBitmap(bitmap);
            }

            showImage();
        }
        else { // bad url format etc.
            // This branch does not check progressBar for null, unlike showImage.
            progressBar.setVisibility(View.INVISIBLE); // remove animation
        }

        if(completionCallback != null) {
            completionCallback.onComplete();
        }

        // The views are released after one delivery, so each load needs a new call to load().
        completionCallback = null;
        imageView = null;
        progressBar = null;
    }

    private void showPlaceholder() {

        imageView.setVisibility(View.INVISIBLE);
        if (progressBar != null) { // a progress bar is animated only when the image is being loaded
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    // receive the distant image
    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url, int taskId) {

        // The task is cleared only when the result comes from the current task.
        if(task != null && task.getTaskId() == taskId) {
            task = null;
        }

        // if we already asked for a new bitmap before receiving to old one, don't apply the
        // old bitmap
        if(this.url.compareTo(url) == 0) {
            this.applyBitmap(bitmap);
        }
    }

    public void load(ImageView imageView, ProgressBar progressBar, String url, int maxSize) {

        // a load() operation is already running.
        if(task != null) {
            // if it's the same url, don't take any action.
            if(task.getUrl().compareTo(url) == 0) {
                return;
            }

            // otherwise we need to cancel the current task to load the new url
            if(task.isCancelled() == false) {
                // Passing false lets a running download finish. Its result is then filtered out by
                // the URL check in onBitmapLoaded.
                task.cancel(false);
            }

            task = null;
        }
        // The size is clamped to at least 1 so the scale division never uses zero or a negative
        // number.
        if(maxSize <= 0) {
            maxSize = 1;
        }

        this.maxSize = maxSize;
        this.imageView = imageView;
        this.progressBar = progressBar;
        // This requires a non-null progressBar, even though showImage allows null.
        this.progressBar.setLeft(imageView.getLeft());
        this.progressBar.setRight(imageView.getRight());

        this.url = url;

        this.showPlaceholder();
        this.startLoad();
    }
}
