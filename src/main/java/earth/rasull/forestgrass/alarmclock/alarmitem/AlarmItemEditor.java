/*
 * Edits one alarm on a single screen. The constructor keeps the view hidden, and bindViews must
 * run once before bind, because bind uses the day buttons, spinners and checkboxes that bindViews
 * assigns. bind copies an AlarmWithSounds into the widgets, and the save button copies the widget
 * state back into that same object before passing it to page.saveAlarm. Sound and phrase choices
 * go through dialogs opened on page, with this editor as the listener, so they report back through
 * onSelectionSaved and onSaved. Day toggles and dialog results change the alarm right away, while
 * time, spinners, careful options and off text are written only on save.
 */
package earth.rasull.forestgrass.alarmclock.alarmitem;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import app.util.EmptyChecks;
import app.util.ParseUtils;
import app.util.TextFormatter;
import app.util.ViewUtils;

import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.controller.AlarmListController;
import earth.rasull.forestgrass.alarmclock.pages.alarms.PageHolder;
import earth.rasull.forestgrass.alarmclock.phrasegroups.SavedListener;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SaveListener;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.SpeechSettings;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.SoundItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * a view holder that contains a single alarm item editor.
 */
public class AlarmItemEditor extends PageHolder implements SaveListener, SavedListener {


    /**
     * Taken from the editor's view and used for spinner adapters and string lookups.
     */
    private final Context context;

    /**
     * Holds seven toggles in screen order, each tagged with a day number from 1 to 7; bind reads
     * them to fill the widgets and save reads them to write the days back.
     */
    private ArrayList<ToggleButton> dayButtons;
    /**
     * Holds the time currently shown; it is written into the alarm only when save is clicked.
     */
    private int hour;
    private int minute;
    private TextView timeView;
    private Spinner insistenceAmount;
    private Spinner insistencePeriod;
    private TextView selectSoundButton;
    private EditText offText;


    private TextView phrasesButton;
    private View carefulOptions;
    private View carefulSecondOptions;
    private TextView carefulSound1Button;
    private TextView carefulSound2Button;
    private Spinner carefulMinutes1;
    private Spinner carefulMinutes2;
    private CheckBox carefulCheck;
    private CheckBox carefulSecondCheck;
    /**
     * Holds the alarm being edited. The listeners change it directly, so it can differ from the
     * stored copy before save is clicked.
     */
    private AlarmWithSounds alarm;

    /**
     * Converts the 1-based day tag into the alarm's 0-based index (tag 2 becomes index 1), then
     * refreshes the repeat text. It also fires when bind calls setChecked, which writes back the
     * same value.
     */
    CompoundButton.OnCheckedChangeListener dayCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setDayOfWeek((Integer) buttonView.getTag() - 1, buttonView.isChecked() ? 1 : 0);
            updateRepeatNotice();
        }
    };


    /**
     * Both careful checkboxes share this listener; the view id decides which options box to show
     * or hide.
     */
    CompoundButton.OnCheckedChangeListener carefulCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.selectorCarefulAlarmActive:
                    updateCarefulFirstVisibility();
                    break;
                case R.id.selectorCarefulAlarmSecondActive:
                    updateCarefulSecondVisibility();
                    break;
            }
        }
    };

    /**
     * Fills the spinner with the values 1 to 30, so position p shows p + 1. Save adds 1 to the
     * position and bind subtracts 1 from the stored value.
     */
    private void fillMinuteSpinner(Spinner spinner) {
        Integer[] minuteArray = new Integer[30];
        for (int i = 0; i < minuteArray.length; i++) {
            minuteArray[i] = i + 1;
        }

        ArrayAdapter<Integer> minuteAdapter = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_spinner_item,
                minuteArray);
        minuteAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(minuteAdapter);
    }

    /**
     * The amount spinner offers 1 to 7 and the period spinner 1 to 30, both using the same
     * position-plus-one mapping as fillMinuteSpinner. bind's setSelection(value - 1) relies on
     * stored values staying in these ranges.
     */
    private void setupInsistenceSpinners() {
        insistenceAmount = view.findViewById(R.id.insistenceAmount);
        insistencePeriod = view.findViewById(R.id.insistencePeriod);

        Integer[] amountArray = new Integer[7];
        for (int i = 0; i < amountArray.length; i++) {
            amountArray[i] = i + 1;
        }

        ArrayAdapter<Integer> amountAdapter = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_spinner_item,
                amountArray);
        amountAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        insistenceAmount.setAdapter(amountAdapter);

        Integer[] minuteArray = new Integer[30];
        for (int i = 0; i < minuteArray.length; i++) {
            minuteArray[i] = i + 1;
        }

        ArrayAdapter<Integer> minuteAdapter = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_spinner_item,
                minuteArray);
        minuteAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        insistencePeriod.setAdapter(minuteAdapter);
    }

    /**
     * Requires the first seven children of the day row to be ToggleButtons. Each tag selects a
     * day_name_short_N string and is also the alarm's day index plus one.
     */
    private void setupDayButtons() {
        dayButtons = new ArrayList<>();

        ViewGroup dayRow = view.findViewById(R.id.alarmSelectorDays);
        Resources res = view.getResources();

        boolean ruLocale = page.getString(R.string.currentLanguage).equals("ru");


        for (int i = 0; i < 7; i++) {
            // With the ru language, positions 0 to 5 get days 2 to 7 and position 6 is reset to 1
            // below; otherwise positions 0 to 6 get days 1 to 7.
            int day = (ruLocale ? 2 : 1) + i;

            // correct russian week to start with monday
            if (ruLocale && i == 6) {
                day = 1;
            }

            ToggleButton tb = (ToggleButton) dayRow.getChildAt(i);
            tb.setTag(day);
            String dayShortName = res.getString(res.getIdentifier("day_name_short_" + day, "string", view.getContext().getPackageName()));

            tb.setOnCheckedChangeListener(dayCheckListener);
            tb.setTextOn(dayShortName);
            tb.setTextOff(dayShortName);
            dayButtons.add(tb);
        }
    }


    /**
     * Leaves the view invisible until bind shows it.
     */
    public AlarmItemEditor(AlarmListController alarmListController, View parentView) {
        super(alarmListController, parentView.findViewById(R.id.alarmItemView));
        view.setVisibility(View.INVISIBLE);
        context = view.getContext();

    }

    private void setupTimePicker() {
        timeView = view.findViewById(R.id.timePicker);
        timeView.setOnClickListener(timeClickListener);
    }

    /**
     * Opens the picker at the time currently shown, not the time stored in the alarm.
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            page.showTimePicker(timeSetListener, hour, minute);
        }
    };

    /**
     * A value of -1 in either field counts as unset, and then both fields are replaced by the
     * current clock time. The text is each field padded to two characters with "0", joined by a
     * colon.
     */
    private void showTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;

        if (hour == -1 || minute == -1) {
            Calendar c = Calendar.getInstance();
            this.hour = c.get(Calendar.HOUR_OF_DAY);
            this.minute = c.get(Calendar.MINUTE);
        }

        this.timeView.setText(TextFormatter.pad(this.hour, 2, "0", true) + ":" +
                TextFormatter.pad(this.minute, 2, "0", true));
    }

    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            AlarmItemEditor.this.hour = hour;
            AlarmItemEditor.this.minute = minute;

            showTime(hour, minute);
        }
    };

    /**
     * Shows the first careful options box only while its checkbox is checked; GONE also removes
     * the box from the layout.
     */
    private void updateCarefulFirstVisibility() {
        carefulOptions.setVisibility(carefulCheck.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void updateCarefulSecondVisibility() {
        carefulSecondOptions.setVisibility(carefulSecondCheck.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty description hides the label completely rather than showing a blank line.
     */
    private void showSoundName(int selector, String sounds) {
        if (EmptyChecks.isNotEmpty(sounds)) {
            TextView name = view.findViewById(selector);
            name.setText(sounds);
            name.setVisibility(View.VISIBLE);
        } else {
            (view.findViewById(selector)).setVisibility(View.GONE);
        }
    }

    View.OnClickListener phrasesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openPhrases();
        }
    };

    /**
     * Passes this editor as the SavedListener, so onSaved refreshes the phrase summary once the
     * dialog saves.
     */
    private void openPhrases() {
        page.showPhraseDialog(this, alarm);
    }

    /**
     * Called after each day toggle and from bind, so the text follows the alarm's current day
     * flags.
     */
    private void updateRepeatNotice() {
        TextView repeatNoticeField = view.findViewById(R.id.alarmRepeatNoticeField);

        repeatNoticeField.setText(alarm.getRepeatDescription(view.getContext()));
    }


    /**
     * The clicked view's id becomes the key that selectSound uses and that onSelectionSaved gets
     * back.
     */
    View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectSound(v.getId());
        }
    };


    /**
     * The view id picks the sound type. The two careful buttons use types 1 and 2 at low preview
     * volumes, with no speech. Every other id, meaning the main sound button, uses type 3 with
     * the radio, robot speech and full volume. The same id comes back as the key in
     * onSelectionSaved.
     */
    private void selectSound(int id) {
        List<SoundItem> availableSounds;
        List<SoundItem> radioSounds;
        SpeechSettings speechSettings;
        float volume;
        boolean multiSelect;
        boolean showRadio;

        switch (id) {
            case R.id.buttonSelectSoundCareful1:
                availableSounds = alarm.getSoundsOfType(1);
                radioSounds = null;
                speechSettings = null;
                volume = 0.08f;
                multiSelect = false;
                showRadio = false;
                break;
            case R.id.buttonSelectSoundCareful2:
                availableSounds = alarm.getSoundsOfType(2);
                radioSounds = null;
                speechSettings = null;
                volume = 0.06f;
                multiSelect = false;
                showRadio = false;
                break;
            default:
                availableSounds = alarm.getSoundsOfType(3);
                radioSounds = alarm.getRadioSounds();
                // Builds new speech settings each time, from the page's speech availability and
                // the alarm's robot flag; the dialog returns them through onSelectionSaved.
                speechSettings = new SpeechSettings();
                speechSettings.speechAvailable = page.isSpeechAvailable();
                speechSettings.speakRobot = alarm.isSpeakByRobot();
                volume = 1.0f;
                multiSelect = true;
                showRadio = true;
                break;
        }

        page.showSoundDialog(this,
                availableSounds,
                radioSounds,
                id,
                volume,
                multiSelect,
                showRadio,
                speechSettings);
    }

    /**
     * Returns to the list without writing the time, spinners, careful options or off text. Day and
     * sound changes already made in the alarm object stay there.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            page.showAlarmList();
        }
    };
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writes every day flag again from the toggles, using the same tag-minus-one index as
            // dayCheckListener.
            for (int i = 0; i < dayButtons.size(); i++) {
                ToggleButton tb = dayButtons.get(i);
                alarm.setDayOfWeek((Integer) tb.getTag() - 1, tb.isChecked() ? 1 : 0);
            }

            alarm.setHour(hour);
            alarm.setMinute(minute);
            // Spinner position 0 maps to the value 1, so a position of 2 stores 3.
            alarm.setInsistenceAmount(insistenceAmount.getSelectedItemPosition() + 1);
            alarm.setInsistencePeriod(insistencePeriod.getSelectedItemPosition() + 1);

            if (carefulCheck.isChecked()) {
                alarm.setCarefulOn(1);
                int p = ParseUtils.parseIntOrDefault(carefulMinutes1.getSelectedItemPosition() + 1, 0);
                // Keeps the first careful period at 1 minute or more.
                if (p < 1) {
                    p = 1;
                }
                alarm.setCarefulFirstPeriodLength(p);

                // The second careful signal can only be on while the first one is on. Unchecking
                // the first turns both off, whatever the second checkbox shows.
                if (carefulSecondCheck.isChecked()) {
                    alarm.setCarefulSecondOn(1);
                    int p2 = ParseUtils.parseIntOrDefault(carefulMinutes2.getSelectedItemPosition() + 1, 0);
                    if (p2 < 1) {
                        p2 = 1;
                    }
                    alarm.setCarefulSecondPeriodLength(p2);
                } else {
                    alarm.setCarefulSecondOn(0);
                }
            } else {
                alarm.setCarefulOn(0);
                alarm.setCarefulSecondOn(0);
            }

            // The radio flag follows whether any radio sounds are chosen: an empty list stores 0.
            alarm.setPlayRadio(alarm.getRadioSounds().size() > 0 ? 1 : 0);
            alarm.setOffButtonText(offText.getText().toString());
            page.saveAlarm(alarm);

        }
    };

    /**
     * Both careful sound buttons share soundClickListener, and selectSound tells them apart by
     * view id. Each minute spinner gets the 1 to 30 values.
     */
    private void setupCarefulViews() {
        carefulCheck = view.findViewById(R.id.selectorCarefulAlarmActive);
        carefulSecondCheck = view.findViewById(R.id.selectorCarefulAlarmSecondActive);

        carefulOptions = view.findViewById(R.id.carefulOptionsBox);
        carefulSecondOptions = view.findViewById(R.id.carefulOptionsBox2);

        carefulMinutes1 = view.findViewById(R.id.carefulSignalMinutes1);
        carefulMinutes2 = view.findViewById(R.id.carefulSignalMinutes2);

        carefulSound1Button = view.findViewById(R.id.buttonSelectSoundCareful1);
        ViewUtils.underline(carefulSound1Button);
        carefulSound2Button = view.findViewById(R.id.buttonSelectSoundCareful2);
        ViewUtils.underline(carefulSound2Button);

        carefulCheck.setOnCheckedChangeListener(carefulCheckListener);
        carefulSecondCheck.setOnCheckedChangeListener(carefulCheckListener);
        carefulSound1Button.setOnClickListener(soundClickListener);
        carefulSound2Button.setOnClickListener(soundClickListener);
        fillMinuteSpinner(carefulMinutes1);
        fillMinuteSpinner(carefulMinutes2);
    }

    /**
     * Must run once before bind. It finds every widget and attaches the listeners the other
     * methods rely on.
     */
    public void bindViews() {
        setupTimePicker();
        setupDayButtons();

        phrasesButton = view.findViewById(R.id.buttonSelectPhrases);
        ViewUtils.underline(phrasesButton);
        phrasesButton.setOnClickListener(phrasesClickListener);


        selectSoundButton = view.findViewById(R.id.buttonSelectSound);
        ViewUtils.underline(selectSoundButton);

        selectSoundButton.setOnClickListener(soundClickListener);

        offText = view.findViewById(R.id.offAlarmClockButtonText);
        view.findViewById(R.id.saveButton).setOnClickListener(saveClickListener);
        view.findViewById(R.id.cancelButton).setOnClickListener(cancelClickListener);
        setupCarefulViews();
        setupInsistenceSpinners();

    }

    public void bind(AlarmWithSounds item) {
        // Set first, because setChecked on the day toggles below fires dayCheckListener, which
        // writes into the alarm.
        alarm = item;
        view.setVisibility(View.VISIBLE);
        showSoundName(R.id.currentSound, item.describeSounds(context, 3));

        showTime(item.getHour(), item.getMinute());

        for (int i = 0; i < dayButtons.size(); i++) {
            ToggleButton tb = dayButtons.get(i);
            tb.setChecked(item.getDayOfWeek((Integer) tb.getTag() - 1) == 1);
        }

        insistenceAmount.setSelection(item.getInsistenceAmount() - 1);
        insistencePeriod.setSelection(item.getInsistencePeriod() - 1);
        // setChecked fires carefulCheckListener only when the state changes, so the explicit
        // visibility updates below also cover a checkbox whose state did not change.
        carefulCheck.setChecked(item.getCarefulOn() == 1);
        carefulSecondCheck.setChecked(item.getCarefulSecondOn() == 1);

        updateCarefulFirstVisibility();
        updateCarefulSecondVisibility();

        carefulMinutes1.setSelection(item.getCarefulFirstPeriodLength() - 1);
        carefulMinutes2.setSelection(item.getCarefulSecondPeriodLength() - 1);
        showSoundName(R.id.currentSoundCareful1, item.describeSounds(context, 1));
        showSoundName(R.id.currentSoundCareful2, item.describeSounds(context, 2));
        updateRepeatNotice();
        // Fills the phrase summary for the newly bound alarm.
        onSaved();

        String buttonText = item.getOffButtonText();
        // An empty or missing stored text falls back to the default off-button string.
        if (EmptyChecks.isNullOrEmpty(buttonText)) {
            buttonText = context.getString(R.string.offAlarmClock);
        }
        offText.setText(buttonText);
    }

    @Override
    public void onSelectionSaved(List<SoundItem> selectedSounds, List<SoundItem> radioSounds, SpeechSettings speechSettings, int key) {
        int selector;
        String sounds;
        switch (key) {
            case R.id.buttonSelectSoundCareful1:
                alarm.replaceSoundsOfType(selectedSounds, 1);
                selector = R.id.currentSoundCareful1;
                sounds = alarm.describeSounds(context, 1);
                break;
            case R.id.buttonSelectSoundCareful2:
                alarm.replaceSoundsOfType(selectedSounds, 2);
                selector = R.id.currentSoundCareful2;
                sounds = alarm.describeSounds(context, 2);
                break;
            default:
                // The main sound choice updates the page's speech availability, the robot flag,
                // the type 3 sounds and the radio list together.
                page.setSpeechAvailable(speechSettings.speechAvailable);
                alarm.setSpeakByRobot(speechSettings.speakRobot);
                alarm.replaceSoundsOfType(selectedSounds, 3);
                alarm.setRadioSounds(radioSounds);
                selector = R.id.currentSound;
                sounds = alarm.describeSounds(context, 3);
                break;
        }

        showSoundName(selector, sounds);
    }

    /**
     * Asks the page for the alarm's phrase summary and shows it under the phrases button.
     */
    @Override
    public void onSaved() {
        String phrases = page.describeAlarm(alarm);
        TextView tv = view.findViewById(R.id.currentPhrases);
        tv.setText(phrases);
    }

    /**
     * GONE removes the editor from the layout, unlike the INVISIBLE state the constructor leaves
     * it in.
     */
    public void hide() {
        view.setVisibility(View.GONE);
    }
}
