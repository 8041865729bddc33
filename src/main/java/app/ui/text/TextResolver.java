package app.ui.text;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import app.util.TextFormatter;

public class TextResolver
{
    /**
     * Returns the trimmed field text, or else the trimmed primaryText. When both are empty, it
     * shows the string resource in outputView and returns an empty string.
     */
    public static String resolveText(Context context, EditText editText, String primaryText, int resolvedStringId, TextView outputView) {

        if(editText == null)
            return "";

        String txt1 = TextFormatter.trimSpaces(editText.getText().toString());
        String primaryTxt = TextFormatter.trimSpaces(primaryText); // a fallback instead of a string from resources

        // txt1 is empty, make use of primaryTxt
        if(txt1.length() == 0) {
            if(primaryTxt.length() > 0) {
                txt1 = primaryTxt;

            } else if(outputView != null && resolvedStringId > 0) {

                // The resource is looked up only when the id is positive and there is a view to
                // show it in.
                String strn = context.getResources().getString(resolvedStringId);

                outputView.setText(strn);
            }
        }

        return txt1;
    }
}
