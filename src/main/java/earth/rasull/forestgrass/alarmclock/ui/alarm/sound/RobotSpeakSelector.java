/*
 * Handles the robot-speech option: a checkbox bound to SpeechSettings, plus a test link and a
 * notice shown only while speech is not known to work and the box is checked. bindViews must run
 * before the rest; with no settings it hides the whole block and readSettings returns null. A test
 * creates a TextSpeaker once and waits for onReady, which records whether speech works and either
 * speaks a sample phrase or marks speech as failed. readSettings copies the checkbox back into the
 * same settings object.
 */
package earth.rasull.forestgrass.alarmclock.ui.alarm.sound;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ViewUtils;
import app.speech.SpeechCallback;
import app.speech.TextSpeaker;

import earth.rasull.forestgrass.alarmclock.R;

/**
 * The RobotSpeakSelector class provides the robot speak option of the
 * sound selector and lets the user test speech synthesis.
 *
 */
public class RobotSpeakSelector implements SpeechCallback {
    private ViewGroup container = null;
    private SpeechSettings settings = null;
    private CheckBox speakCheckBox;
    private TextView testButton;
    private View noticeView;
    private ProgressBar preloader;
    private TextSpeaker speechPlayer = null;
    /**
     * Set by showUnavailable and never cleared, so later tests return early and rechecking the box
     * is undone.
     */
    private boolean speechFailed = false;

    public RobotSpeakSelector(ViewGroup container, SpeechSettings settings) {
        this.container = container;
        this.settings = settings;
    }

    /**
     * Example: speech unknown and box checked shows both; after a successful test speechAvailable
     * is true and both hide.
     */
    private void updateVisibility() {
        int visibility = (!this.settings.speechAvailable && speakCheckBox.isChecked())
                ? View.VISIBLE : View.GONE;
        testButton.setVisibility(visibility);
        noticeView.setVisibility(visibility);
    }

    private void showUnavailable() {
        // After a failure, later check and test attempts are blocked.
        speechFailed = true;
        Context context = container.getContext();
        Toast.makeText(context, context.getString(R.string.notAvailableSpeech), Toast.LENGTH_SHORT).show();
        // Unchecking fires checkChangeListener with false, which only refreshes visibility and so
        // hides the test link and notice.
        speakCheckBox.setChecked(false);
    }

    View.OnClickListener testClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.robotSpeakTest:
                    startSpeechTest();
                    break;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener checkChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Once speech is known to work, the box needs no checks.
                    if (RobotSpeakSelector.this.settings.speechAvailable) {
                        return;
                    }
                    // Rechecking after a failure toasts again and unchecks the box, which
                    // re-enters this listener with false.
                    if (speechFailed && checked) {
                        showUnavailable();
                        return;
                    }
                    updateVisibility();
                }
            };

    private void startSpeechTest() {
        if (speechFailed) {
            return;
        }

        // The preloader stays visible until onReady hides it.
        preloader.setVisibility(View.VISIBLE);
        // One speaker is created on the first test and reused for later ones.
        if (speechPlayer == null) {
            Context context = container.getContext();
            speechPlayer = new TextSpeaker(context,
                    context.getString(R.string.currentLanguage), this);
        }
        speechPlayer.start();

        updateVisibility();
    }

    @Override
    public void onReady(boolean result) {
        // Writes into the shared settings object, so updateVisibility and the check listener see
        // the new availability at once.
        settings.speechAvailable = result;
        preloader.setVisibility(View.GONE);
        if (result) {
            speechPlayer.speak(container.getContext().getString(R.string.robotSpeakTestPhrase));
        } else {
            showUnavailable();
        }
        updateVisibility();
    }

    public void bindViews() {
        if (settings == null) {
            container.setVisibility(View.GONE);
            return;
        }
        speakCheckBox = container.findViewById(R.id.speakRobotCheckBox);
        testButton = container.findViewById(R.id.robotSpeakTest);
        noticeView = container.findViewById(R.id.robotSpeakNotice);
        preloader = container.findViewById(R.id.robotSpeakPreloader);

        speakCheckBox.setChecked(settings.speakRobot);
        updateVisibility();
        // Listeners are attached only when speech was not known to work at bind time; otherwise
        // the box just shows and returns the setting.
        if (!settings.speechAvailable) {
            testButton.setOnClickListener(testClickListener);
            ViewUtils.underline(testButton);
            speakCheckBox.setOnCheckedChangeListener(checkChangeListener);
        }
        preloader.setVisibility(View.GONE);
    }

    public SpeechSettings readSettings() {
        if (settings == null) {
            return null;
        }
        // The settings object is updated in place and returned.
        settings.speakRobot = speakCheckBox.isChecked();
        return settings;
    }
}
