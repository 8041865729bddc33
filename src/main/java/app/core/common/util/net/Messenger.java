package app.core.common.util.net;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message to the user.
 */
public class Messenger {
    /**
     * Shows the text as a toast; a non-null title goes before it.
     */
    public static void send(Context context, String text, String title, Integer duration) {
        // For example, title "Error" and text "No network" show "Error: No network".
        String message = title == null ? text : title + ": " + text;
        // A null duration gives a long toast.
        Toast.makeText(context, message, duration == null ? Toast.LENGTH_LONG : duration).show();
    }
}
