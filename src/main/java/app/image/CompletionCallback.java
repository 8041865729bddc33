package app.image;

public interface CompletionCallback
{
    /**
     * Called once the loader has finished handling the bitmap.
     */
    void onComplete();
}
