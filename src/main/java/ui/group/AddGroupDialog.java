/*
 * Dialog for adding a group, or renaming one when a group is passed; null means add. Views are
 * wired in onCreate. Save reads the title through TextResolver and trims it, then either updates
 * the existing group or adds a new one after a duplicate check through the listener. A successful
 * save, the close button and Back all end in listener.onClose.
 */
package ui.group;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.controller.MainPresenter;
import app.tutor.Lesson;
import app.ui.text.TextResolver;
import app.util.DialogUtils;
import app.util.TextFormatter;

import earth.rasull.forestgrass.alarmclock.R;

public class AddGroupDialog extends Dialog {


    private Context context;
    private GroupDialogListener listener;
    private Lesson group;
    private EditText titleField;


    public AddGroupDialog(Context context, GroupDialogListener listener, Lesson group) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.group = group;
        setContentView(R.layout.add_group_dialog);
        DialogUtils.applyDialogStyle(this);
        setTitle(getString(group == null ? R.string.addYourGroup : R.string.editMyGroup));
    }




    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView errorTextview = findViewById(R.id.errorMessage);
            // TextResolver gets the empty-title warning and the error view. An empty result ends
            // the click, so the dialog stays open.
            String title = TextFormatter.trimSpaces(TextResolver.resolveText(context, titleField, "", R.string.groupTitleEmptyWarning, errorTextview));
            if (title.length() == 0) {
                return;
            }
            if (group != null) {
                listener.updateGroup(group, title);
            } else {
                // The duplicate check runs only when adding. A duplicate shows a message and keeps
                // the dialog open without calling onClose.
                if (listener.groupExists(title)) {
                    MainPresenter.getInstance().showMessage(getString(R.string.duplicateGroupTitle));
                    return;
                }
                listener.addGroup(title);
            }
            listener.onClose();
        }
    };

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onClose();
        }
    };


    private String getString(int resourceId) {
        return this.context.getResources().getString(resourceId);
    }


    /**
     * Called from onCreate, so titleField stays null until the dialog is first shown, and
     * saveListener depends on it.
     */
    private void bindViews() {
        findViewById(R.id.buttonSave).setOnClickListener(saveListener);
        findViewById(R.id.buttonClose).setOnClickListener(closeListener);

        titleField = findViewById(R.id.userPhraseField);

        if (group != null) {
            titleField.setText(group.getTitle());
        }

    }


    /**
     * Back does not dismiss directly; it leaves closing to the listener.
     */
    @Override
    public void onBackPressed() {
        listener.onClose();
    }

    /**
     * Drops the listener and context references before dismissing.
     */
    public void close() {
        this.listener = null;
        context = null;
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }
}
