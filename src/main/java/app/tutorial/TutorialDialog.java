/*
 * Shows a full-width, untitled dialog whose title and body come from a TutorialProvider for a
 * single tutorial id. Its forward button closes the dialog, and when notifyOnForward is true it
 * first reports the id back to the provider.
 */
package app.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.tutorial.model.TutorialText;

import earth.rasull.forestgrass.alarmclock.R;

/**
 * This class creates a tutorial dialog with instructions how to use the
 * corresponding activity.
 *
 */
public class TutorialDialog extends Dialog {

    private boolean notifyOnForward;
    private Context context;
    private TutorialProvider listener;
    private int tutorialId;

    View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The provider is notified before dismiss, so it runs while the dialog is still
            // showing.
            if (notifyOnForward) {
                listener.onTutorialFinished(tutorialId);
            }
            dismiss();
        }
    };

    public TutorialDialog(Context context, int tutorialId, boolean notifyOnForward, TutorialProvider listener) {
        super(context);
        this.context = context;
        this.tutorialId = tutorialId;
        this.notifyOnForward = notifyOnForward;
        this.listener = listener;

        // Android requires window features to be requested before setContentView, or it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tutor_layout);

        // set dialog width
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // populate runs inside the constructor, so context, tutorialId and listener must be set
        // first, as they are above.
        populate();
    }

    @Override
    public void dismiss() {
        // Drops the context reference so a dismissed dialog does not keep it alive.
        context = null;
        super.dismiss();
    }

    private void populate() {
        // The provider must return a non-null TutorialText, or reading its fields below throws.
        TutorialText text = listener.getTutorialText(context, tutorialId);

        // set title
        TextView title = findViewById(R.id.titleTutor);
        title.setText(text.title);

        // set text
        TextView banner = findViewById(R.id.tutorTextField);
        banner.setText(text.text);

        // listener
        findViewById(R.id.buttonTutorForward).setOnClickListener(forwardListener);
    }
}
