/*
 * Dialog for choosing which phrase groups an alarm uses and whether it shows a single phrase. The
 * constructor sets the layout, style and title; onCreate binds the views and loads the groups from
 * the repository, pre-checking those in the alarm's selected types. Row taps reach the ListView's
 * checked state through setGroupChecked, and saveSettings reads that state back as group ids,
 * writes the note, the one-phrase flag and the ids into the AlarmWithSounds, stores them through
 * MainPresenter and calls the SavedListener. Both buttons close the dialog.
 */
package earth.rasull.forestgrass.alarmclock.phrasegroups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import app.controller.MainPresenter;
import app.tutor.Lesson;
import app.tutor.TutorSource;
import app.util.DialogUtils;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;

import java.util.ArrayList;
import java.util.List;

public class PhraseGroupsDialog extends Dialog implements View.OnClickListener, GroupCheckListener {
    private Context context;
    private TextView selectedPhraseView;
    private CheckBox onePhraseCheckBox;
    private ListView listView;
    private SavedListener callback;
    private AlarmWithSounds alarmSettings;
    private TutorSource phraseStore;

    public PhraseGroupsDialog(Context context, SavedListener callback,
                              AlarmWithSounds alarmSettings) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.alarmSettings = alarmSettings;
        // Repository that supplies the lesson groups listed in the dialog.
        phraseStore = MainPresenter.getInstance().getRepository();
        setContentView(R.layout.alarm_clock_phrases_groups_selector);

        DialogUtils.applyDialogStyle(this);
        this.setTitle(loadString(R.string.phrasesForAlarm));
    }

    private String loadString(int resId){
        return context.getResources().getString(resId);
    }

    private void bindViews(){
        onePhraseCheckBox = findViewById(R.id.onePhraseOrMultiple);
        setupOnePhraseCheckBox();

        selectedPhraseView = findViewById(R.id.oneSelectedPhraseField);
        selectedPhraseView.setText(alarmSettings.getNote());

        listView = findViewById(R.id.listView);
        listView.setLongClickable(false);
        // Multiple choice mode makes the ListView keep a checked state for each row, which
        // saveSettings reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        populateList();

        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.buttonSaveSettings).setOnClickListener(this);
    }

    ///init
    private void populateList(){
        List<Integer> checkedIds = alarmSettings.getSelectedTypes();
        ArrayList<Lesson> groups = phraseStore.getLessons();

        PhraseGroupListAdapter adapter = new PhraseGroupListAdapter(
                getContext(), groups, this, checkedIds);

        listView.setAdapter(adapter);

        // Brings the ListView's own checked state in line with the check marks the adapter draws;
        // only matches are set, so other rows stay unchecked, and getSelectedTypes must not return
        // null here.
        if(checkedIds.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                boolean isChecked = checkedIds.indexOf((int) groups.get(i).getId()) > -1;
                if(isChecked) listView.setItemChecked(i, isChecked);
            }
        }
    }

    private void setupOnePhraseCheckBox(){
        onePhraseCheckBox.setChecked(alarmSettings.getPhrasesType() == 1);
        onePhraseCheckBox.setOnCheckedChangeListener(checkChangeListener);
    }

    ///save
    private void saveSettings() {
        List<Integer> groupIds = new ArrayList<>();
        // These are Lesson ids from the adapter's getItemId, not positions, narrowed back to int
        // to match the stored selected types.
        long[] checkedIds = listView.getCheckedItemIds();
        if (checkedIds != null) {
            for (long checkedId : checkedIds) {
                groupIds.add((int)checkedId);
            }
        }

        alarmSettings.setNote(selectedPhraseView.getText().toString());
        // The live listener already sets this, but it is written again so the saved value reflects
        // the box's final state.
        alarmSettings.setPhrasesType(onePhraseCheckBox.isChecked() ? 1 : 0);
        alarmSettings.setSelectedTypes(groupIds);

        MainPresenter.getInstance().saveAlarmPhrases(alarmSettings);

        callback.onSaved();
    }

    @Override
    public void setGroupChecked(int index, Boolean isChecked) {
        // The adapter has already flipped the row's check mark; this keeps the ListView's checked
        // state, used when saving, in step.
        listView.setItemChecked(index, isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close falls through to closeDialog without saving anything.
            case R.id.closeButton:
                break;
            case R.id.buttonSaveSettings:
                saveSettings();
                break;
            default:
                // Any other view returns without closing the dialog.
                return;
        }
        closeDialog();
    }

    ///life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }

    public void closeDialog() {
        // Both references are dropped before dismissing, so the dialog no longer holds them once
        // closed.
        phraseStore = null;
        context = null;
        dismiss();
    }

    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Updates the alarm settings as soon as the box changes, before any save.
            alarmSettings.setPhrasesType(onePhraseCheckBox.isChecked() ? 1 : 0);
        }
    };
}
