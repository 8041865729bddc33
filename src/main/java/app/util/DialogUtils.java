package app.util;

import android.app.Dialog;
import android.view.ViewGroup;

public class DialogUtils {
    /**
     * Widens the dialog to the full window width; must follow setContentView.
     */
    public static void applyDialogStyle(Dialog dialog) {
        // The height wraps the content, so only the width changes to fill the window.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
