/*
 * Shows a text dialog with a positive and a negative button, filling a null title or button label
 * from the static defaults that setDefaults stores.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.util.ViewUtils;

public class DialogUtils {

    /**
     * These are shared by all calls and stay null until setDefaults runs.
     */
    private static String defaultTitle, defaultPositive, defaultNegative;

    public static void setDefaults(String title, String positive, String negative) {
        defaultTitle = title;
        defaultPositive = positive;
        defaultNegative = negative;
    }

    public static void showDialog(Context context, DialogInterface.OnClickListener listener,
                                  String text, String positive, String negative, String title) {
        if (title == null) {
            title = defaultTitle;
        }
        if (positive == null) {
            positive = defaultPositive;
        }
        if (negative == null) {
            negative = defaultNegative;
        }
        // The negative button has no listener, so pressing it only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, null)
                .setTitle(title)
                .setView(ViewUtils.createLinkText(context, text, 22, 10, 10, 10, 10))
                .create();
        // Any exception from show is printed and swallowed, so the caller gets no sign that the
        // dialog did not appear.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
