/*
 * Two methods FileLoadTask calls when a fetch finishes, each with two strings.
 */
package app.net.loader;

public interface LoaderCallback
{
    void onLoaded(String url, String tag);

    void onLoadFailed(String m, String u);
}
