/*
 * Builds the title and text of a tutorial screen from string resources, chosen by a numeric
 * tutorial id.
 */
package app.tutor.content;

import android.content.Context;

import app.tutorial.model.TutorialText;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialFactory {
    // Replaces the {0}, {1}, ... placeholders of the resource string with the given arguments.
    private static String formatString(Context context, int resId, List<String> args) {
        String s = context.getString(resId);
        // Each index replaces every occurrence of its placeholder; placeholders without a matching
        // argument, such as {2} with two arguments, stay in the text.
        for (int i = 0; i < args.size(); i++) {
            s = s.replace("{" + i + "}", args.get(i));
        }
        return s;
    }

    public static TutorialText buildTutorial(Context context, int tutorialId) {
        TutorialText tt = new TutorialText();
        List<String> args = new ArrayList<>();
        String text;
        // Id 1 fills {0} and {1} of tutorSound with the select-sound and save labels; id 2 passes
        // no arguments, so tutorPhrases is used as written; any other id returns with title and
        // text untouched.
        switch (tutorialId) {
            case 1:
                tt.title = context.getString(R.string.action_select_sound);
                args.add(context.getString(R.string.action_select_sound));
                args.add(context.getString(R.string.save));
                text = formatString(context, R.string.tutorSound, args);
                break;
            case 2:
                tt.title = context.getString(R.string.phrases_groups_title);
                text = formatString(context, R.string.tutorPhrases, args);
                break;
            default:
                return tt;
        }
        tt.text = text;
        return tt;
    }
}
