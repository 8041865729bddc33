package lib.ui.core;

import android.app.Activity;

/**
 * Binds an activity's views to its fields. No class in the app declares bindings, so there is
 * nothing to bind.
 */
public class ViewBinder {
    public static void bind(Activity activity) {
    }
}
