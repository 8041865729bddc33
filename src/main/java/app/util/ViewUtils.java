/*
 * Creates TextViews with tappable web links and adds underlines to existing TextViews.
 */
package app.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class ViewUtils {
    public static TextView createLinkText(Context context, String text, int size, int left, int top, int right, int bottom) {
        TextView tv = new TextView(context);
        tv.setTextSize(size);
        tv.setPadding(left, top, right, bottom);
        SpannableString s = new SpannableString(text);
        // Linkify marks web URLs as spans, and the LinkMovementMethod set below makes those spans
        // react to taps.
        Linkify.addLinks(s, Linkify.WEB_URLS);
        tv.setText(s);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return tv;
    }

    public static void underline(TextView tv) {
        // ORing in the flag keeps the view's other paint flags intact.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
