/*
 * Checks connectivity through ConnectivityManager's active network and, when offline, can pass a
 * stored message to Messenger.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.common.util.net.Messenger;

public class NetworkUtils {
    private static String pendingMessage = null;

    // Returns whether a network is available; when offline, optionally shows the pending message.
    public static boolean isOnlineOrNotify(Context context, boolean showError) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A connection still being set up counts as online; no active network counts as offline.
        boolean online = info != null && info.isConnectedOrConnecting();
        if (!online && pendingMessage != null && showError) {
            Messenger.send(context, pendingMessage, null, null);
        }
        return online;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, mobile data or any other non-Wi-Fi type all return false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
