package app.ui.text;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import app.util.TextFormatter;

public class TextResolver
{
    /**
     * Returns the trimmed field text, or else the trimmed fallbackText. When both are empty, it
     * shows the string resource emptyWarningId in outputView and returns an empty string.
     */
    public static String resolveText(Context context, EditText editText, String fallbackText, int emptyWarningId, TextView outputView) {

        if(editText == null)
            return "";

        String text = TextFormatter.trimSpaces(editText.getText().toString());
        String fallback = TextFormatter.trimSpaces(fallbackText);

        // text is empty, make use of fallback
        if(text.length() == 0) {
            if(fallback.length() > 0) {
                text = fallback;

            } else if(outputView != null && emptyWarningId > 0) {

                // The resource is looked up only when the id is positive and there is a view to
                // show it in.
                outputView.setText(context.getResources().getString(emptyWarningId));
            }
        }

        return text;
    }
}
