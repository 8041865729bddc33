/*
 * Dialog for adding a phrase to a lesson, or editing one when a phrase is passed; null means add.
 * onCreate wires the buttons and fills the field. Save validates the text through TextResolver,
 * then calls updatePhrase or addPhrase with the group id, then onClose. The microphone button
 * starts speech recognition through the listener with request code 2. The host must pass the
 * result data to onSpeechResult, which puts the top match into the field.
 */
package ui.phrase;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.controller.MainPresenter;
import app.tutor.TutorPhrase;
import app.ui.text.TextResolver;
import app.util.DialogUtils;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.ArrayList;

public class AddPhraseDialog extends Dialog {


    private Context context;
    private PhraseDialogListener listener;
    private TutorPhrase phrase;
    private long groupId;
    private EditText phraseField;



    public AddPhraseDialog(final Context context, WindowManager windowManager, PhraseDialogListener listener, long groupId, TutorPhrase phrase) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.groupId = groupId;
        this.phrase = phrase;
        setContentView(R.layout.add_phrase_dialog);
        DialogUtils.applyDialogStyle(this);
        setTitle(getString(phrase == null ? R.string.addYourPhrase : R.string.editMyPhrase));
    }


    /**
     * A Dialog has no startActivityForResult, so the listener both launches the recognizer and
     * resolves the prompt string. Devices with no recognizer raise ActivityNotFoundException,
     * which becomes a message.
     */
    View.OnClickListener microphoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, listener.getString(R.string.pleaseDictateBarcode));
                listener.startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException error) {
                MainPresenter.getInstance().showMessage(getString(R.string.notAvailableOnThisDevice));
            }
        }
    };


    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView errorTextView = findViewById(R.id.errorMessage);
            // An empty result shows the warning in errorTextView and leaves the dialog open.
            // Unlike the group dialog, no trimSpaces step is applied here.
            String text = TextResolver.resolveText(context, phraseField, "", R.string.phraseTextEmptyWarning, errorTextView);
            if (text.length() == 0) {
                return;
            }
            if (phrase != null) {
                listener.updatePhrase(phrase, text);
            } else {
                // The dialog's groupId is passed as the lesson id argument of addPhrase.
                listener.addPhrase(groupId,  text);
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


    private void bindViews() {
        findViewById(R.id.buttonSave).setOnClickListener(saveListener);
        findViewById(R.id.buttonClose).setOnClickListener(closeListener);
        findViewById(R.id.microphoneButton).setOnClickListener(microphoneListener);

        // Assigned only here in onCreate, so onSpeechResult and saveListener need the dialog to
        // have been shown first.
        phraseField = findViewById(R.id.userPhraseField);

        if (phrase != null) {
            phraseField.setText(phrase.getText());
        }

    }



    /**
     * Clears the listener and context before dismissing, so the dialog stops holding the host.
     */
    public void close() {
        listener = null;
        context = null;
        this.dismiss();
    }


    /**
     * Recognizer results are ordered best match first, so index 0 is used. An empty list leaves
     * the field unchanged.
     */
    public void onSpeechResult(Intent data) {
        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches.size() > 0) {
            phraseField.setText(matches.get(0));
        }
    }


    /**
     * Back defers to the listener instead of dismissing the dialog itself.
     */
    @Override
    public void onBackPressed() {
        listener.onClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }
}
