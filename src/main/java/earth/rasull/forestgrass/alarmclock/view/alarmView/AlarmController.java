/*
 * Drives one alarm screen: init builds the VolumeState, AlarmState and AlarmPlayer, binds the
 * views, loads the alarm from the intent and starts a one-second Timer. On each tick,
 * AlarmTickTask refreshes the clock, ramps the volume, counts down the playing time and, for the
 * main alarm type 3, speaks the time once. Player callbacks show or hide the close button and
 * volume bar and fall back from the radio stream to the alarm sound on errors. The volume, the
 * counters and the AlarmState fields are shared between the timer thread and the main thread; the
 * tick and release lock on the controller. init must run before startAlarm, and release must be
 * the last call, because it sets alarmState to null.
 */
package earth.rasull.forestgrass.alarmclock.view.alarmView;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.speech.SpeechCallback;
import app.speech.TextSpeaker;

import app.util.EmptyChecks;
import app.util.NetworkUtils;

import earth.rasull.forestgrass.alarmclock.AlarmScheduler;
import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.tools.AlarmPlayer;
import earth.rasull.forestgrass.alarmclock.tools.PlayerListener;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmController implements SpeechCallback, PlayerListener{
    /**
     * Player volume from 0 to 1, changed by the per-tick ramp, by the seek bar and by the radio
     * start, and reapplied when the player becomes prepared.
     */
    private float volume = 0.001f;
    private Timer timer = null;
    private TextSpeaker speaker = null;
    /**
     * elapsedCount equal to initialCount (-1) means no speech is pending. startAlarm sets it to 0,
     * and each tick adds 1, so the time is spoken on the third tick after the start, since
     * speakDelayTicks is 3.
     */
    private int speakDelayTicks = 3;
    private int initialCount = -1;
    private int elapsedCount = -1;
    private VolumeState volumeState = null;
    private AlarmState alarmState = null;
    private AlarmClockActivity activity = null;
    private AlarmPlayer player = null;
    private View contentBox;
    private TextView phraseView;
    private TextView timeView;
    private View closeButton;
    private SeekBar volumeBar;

    private void bindViews() {
        contentBox = activity.findViewById(R.id.phraseContentBox);
        phraseView = activity.findViewById(R.id.phraseTextView);
        timeView = activity.findViewById(R.id.currentTimeField);
        closeButton = activity.findViewById(R.id.closeButton);
        volumeBar = activity.findViewById(R.id.volumeController);
        // seekListener lets the user set the player volume directly.
        volumeBar.setOnSeekBarChangeListener(seekListener);
    }

    // switches from the alarm sound to the radio stream when online
    private void startRadio() {
        // Runs on the timer thread; the stream starts on the main thread, whose looper serves the
        // player, so the ticks go on.
        stopAlarm(false);
        volumeState.maximizeVolume(activity);

        if (NetworkUtils.isOnlineOrNotify(activity, false)) {
            Uri radioUri = Uri.parse(alarmState.radioUrl);
            if (radioUri == null) return;

            // The radio plays at a fixed 0.2; the volume step is already 0 at this point, so the
            // ramp leaves this level unchanged.
            volume = 0.2f;
            new Handler(Looper.getMainLooper()).post(() -> player.play(radioUri, "", volume));
        }
    }

    private void updatePhrase() {
        if (EmptyChecks.isNotEmpty(alarmState.phrase)) {
            contentBox.setVisibility(View.VISIBLE);
            phraseView.setText(alarmState.phrase);
        } else {
            contentBox.setVisibility(View.INVISIBLE);
        }
    }

    private void speakTime() {
        // The counter is reset before speaking, so a failure in the speaker cannot make later
        // ticks retry.
        elapsedCount = initialCount;

        try {
            // Only the main alarm (type 3) speaks, and getSpeech returns null when speech is
            // disabled for the alarm.
            if (alarmState.alarmType == 3) {
                String speech = alarmState.getSpeech();
                if (speech != null) {
                    initSpeaker();
                    speaker.speakWithVolume(speech, 0.4f);
                }
            }
        } catch (Exception ignored){
        }
    }

    private void startTimer() {
        // Cancels any previous timer first, so that calling init again does not leave two tick
        // sources running.
        stopTimer();
        timer = new Timer();
        // The first tick comes one second after the call and repeats every second on the Timer's
        // own thread, not the main thread.
        timer.schedule(new AlarmTickTask(), 1000, 1000);
    }

    private void stopTimer() {
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    // ramps the volume by one step per tick until the profile's limit is reached
    private void adjustVolume() {
        try {
            // Nothing happens after stopAlarm, because it sets volumeStep to 0. For example, type
            // 3 starts at 0.001 and adds 0.01 per tick, so it reaches its 0.7 limit after about 70
            // ticks.
            if (player.isPlaying() && alarmState.volumeStep != 0) {
                volume += alarmState.volumeStep;
                player.setVolume(volume);

                if (alarmState.volumeStep > 0) {
                    if(volume >= alarmState.maxVolume) {
                        // The main alarm holds at its limit and may switch to radio. Other types
                        // reverse to -0.001 per tick and fade back down; for type 1 that is about
                        // 79 ticks up from 0.001 to 0.08.
                        if (alarmState.alarmType == 3) {
                            alarmState.volumeStep = 0;
                            if (alarmState.radioEnabled) {
                                startRadio();
                            }
                        } else {
                            alarmState.volumeStep = -0.001f;
                        }
                    }
                } else if (volume <= 0) {
                    stopAlarm(false);
                }

                Log.i("AFFIRM_ALARM_CLOCK", "changeSoundVolume: " + volume + " / " + alarmState.maxVolume);
            }
        } catch (Exception ex) {
            Log.e("AFFIRM_ALARM_CLOCK", ex.toString());
            stopAlarm(false);
        }
    }

    private void initSpeaker() {
        try {
            if (speaker == null)
                speaker = new TextSpeaker(activity, activity.getString(R.string.currentLanguage), this);
        } catch (Exception ignored){
        }
    }

    private void countDown() {
        // Counts playing seconds only; when repeatLeft (180 for type 3, 120 otherwise) drops to 0,
        // the alarm stops. The count is not taken while the player is not playing.
        if (player.isPlaying() && alarmState.repeatLeft > 0) {
            alarmState.repeatLeft--;
            if (alarmState.repeatLeft <= 0)
                stopAlarm(false);
        }
    }

    public String getTitle() {
        return alarmState.getTitle();
    }

    public int getAlarmType() {
        return alarmState.alarmType;
    }

    /**
     * VolumeState is created first, so it captures the user's volume before any maximizeVolume
     * call. bindViews must precede loadAlarm, because updatePhrase uses the bound views.
     */
    public void init(AlarmClockActivity alarmActivity, Intent intent) {
        volumeState = new VolumeState(alarmActivity);
        activity = alarmActivity;
        alarmState = new AlarmState(alarmActivity);
        player = new AlarmPlayer(alarmActivity.getApplicationContext(), this);

        bindViews();
        loadAlarm(intent);
        startTimer();
    }

    public boolean isPlaying() {
        // Reports the player's isPrepared flag, not a check of actual output.
        return player.isPrepared;
    }

    public void startAlarm() {
        // A prepared player makes this a no-op, so onError and onFailed can call it without
        // restarting a sound that is already loaded.
        if (player.isPrepared) return;

        volumeState.maximizeVolume(activity);

        Uri soundUri = alarmState.getSoundUri();
        // Each start begins almost silent, so the ramp in adjustVolume controls how loud the alarm
        // gets.
        volume = 0.001f;
        player.play(soundUri, "", volume);

        if (alarmState.speakEnabled && alarmState.alarmType == 3) {
            initSpeaker();
            // Setting elapsedCount to 0 arms the tick counter that triggers speakTime.
            elapsedCount = 0;
        }
    }

    public void stopAlarm(boolean detach) {
        // Zeroing repeatLeft and volumeStep halts the countdown and the ramp; the timer keeps
        // running, so the clock still updates.
        alarmState.repeatLeft = 0;
        alarmState.volumeStep = 0;

        activity.pauseVideo();
        volumeState.restore(activity);
        player.stop();
        // The player is detached only from release; a plain stop leaves it reusable for
        // startAlarm.
        if (detach){
            player.detach();
        }

        // Message 0 makes visibilityHandler hide the close button and volume bar on the main
        // thread.
        visibilityHandler.sendEmptyMessage(0);
    }

    public void loadAlarm(Intent intent) {
        // An intent without the extra loads alarm id 0.
        int id = intent.getIntExtra("alarmClockId", 0);
        alarmState.loadAlarm(id);
        updatePhrase();
    }

    @Override
    public void onReady(boolean ready) {
    }

    @Override
    public void onPrepared() {
        player.setVolume(volume);
        // Message 1 shows the controls and moves the seek bar to the current volume.
        visibilityHandler.sendEmptyMessage(1);
        Log.i("AFFIRM_ALARM_CLOCK", "START RADIO " + alarmState.radioUrl);
    }

    @Override
    public void onStarted() {
        // Resets to the quiet starting level each time the sound starts, and resumes the video
        // paused by stopAlarm.
        volume = 0.001f;
        player.setVolume(volume);
        activity.resumeVideo();
        Log.i("AFFIRM_ALARM_CLOCK", "START SOUND " + alarmState.ringtoneUri);
    }

    @Override
    public void onError(String error) {
        // Clearing the radio settings keeps adjustVolume from switching back to the stream;
        // startAlarm then plays the alarm sound if no sound is prepared.
        alarmState.radioUrl = "";
        alarmState.radioEnabled = false;
        startAlarm();
    }

    @Override
    public void onFailed(String error) {
        // Only a prepared player is stopped and replaced by the alarm sound, with the radio turned
        // off.
        if (player.isPrepared) {
            alarmState.radioEnabled = false;
            alarmState.radioUrl = "";
            stopAlarm(false);
            startAlarm();
        }
    }

    public void snooze() {
        // Passes the loaded alarm entry to AlarmScheduler.scheduleAlarm.
        AlarmScheduler.scheduleAlarm(activity, alarmState.alarmEntry);
    }

    /**
     * Order matters: the timer must stop first, and the lock waits for a running tick, so no tick
     * touches alarmState after it is set to null; a clock update still queued is dropped.
     */
    public synchronized void release() {
        stopTimer();
        stopAlarm(true);
        timeHandler.removeCallbacksAndMessages(null);

        if (speaker != null) {
            speaker.shutdown();
            speaker = null;
        }

        activity = null;
        alarmState.release();
        alarmState = null;
    }

    public void dismiss() {
        stopAlarm(false);
        // Alarms with repeat days go through snoozeAlarm; one-time alarms are disabled and their
        // pending intent cancelled. Either way, an update broadcast follows.
        if (alarmState.isRepeating())
            AlarmScheduler.snoozeAlarm(activity, alarmState.getAlarmId());
        else {
            AlarmScheduler.setAlarmEnabled(activity, alarmState.getAlarmId(), false);
            AlarmScheduler.cancelAlarmIntent(activity, alarmState.getAlarmId());
        }

        AlarmScheduler.sendUpdateBroadcast(activity);
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags count, so setProgress in visibilityHandler does not feed back into
            // the volume. For example, progress 35 gives a volume of 0.35.
            if (!fromUser) return;
            volume = progress / 100f;
            player.setVolume(volume);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Both handlers are created with the controller inside onCreate, so they run on the main
     * thread; messages sent from the timer thread update the views there.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timeView.setText(alarmState.getTimeString());
        }
    };

    private Handler visibilityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int visibility;
            if (msg.what == 1){
                visibility = View.VISIBLE;
                closeButton.setVisibility(View.VISIBLE);
                // Volume is scaled to percent and rounded up, so 0.001 shows as 1 rather than 0,
                // and 0.2 shows as 20.
                volumeBar.setProgress((int) Math.ceil(volume * 100));
            } else {
                visibility = View.INVISIBLE;
                closeButton.setVisibility(View.INVISIBLE);
            }

            volumeBar.setVisibility(visibility);
        }
    };

    private class AlarmTickTask extends TimerTask {
        @Override
        public void run() {
            // Holding the controller's lock keeps release from running in the middle of a tick.
            synchronized (AlarmController.this) {
                // A tick picked before release stopped the timer finds the alarm gone.
                if (alarmState == null) return;
                timeHandler.sendEmptyMessage(0);
                adjustVolume();
                countDown();

                // Once counting reaches speakDelayTicks (3 ticks), speakTime resets elapsedCount to
                // -1, so the time is spoken once per start.
                if (elapsedCount != initialCount) {
                    elapsedCount++;

                    if (elapsedCount >= speakDelayTicks) {
                        speakTime();
                    }
                }
            }
        }
    }
}
