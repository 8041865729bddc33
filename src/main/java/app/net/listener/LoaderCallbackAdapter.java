/*
 * Implements LoaderCallback with empty methods, so a subclass overrides only the calls it handles;
 * attach ignores its context.
 */
package app.net.listener;

import android.content.Context;

import app.net.loader.LoaderCallback;

public class LoaderCallbackAdapter
        implements LoaderCallback
{
    public void attach(Context context) {}

    @Override
    public void onLoaded(String data, String url) {}

    @Override
    public void onLoadFailed(String errorMessage, String url) {}
}
