/*
 * Shows a full-screen alarm over the lock screen, plays the alarm through an AlarmController and
 * offers finish, repeat and mute buttons over a silent looping background video. onCreate sets the
 * window flags, inflates the layout, initializes the controller with the launching intent, wires
 * the views and then starts the alarm. Which buttons show depends on the controller's alarm type,
 * where type 3 is the main alarm. The controller calls back into pauseVideo and resumeVideo as
 * playback stops and starts. Leaving the screen finishes the activity, and onDestroy releases the
 * controller before the video.
 */
package earth.rasull.forestgrass.alarmclock.view.alarmView;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.locale.LocaleSwitcher;

import app.util.RandomUtils;

import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import earth.rasull.forestgrass.alarmclock.R;

import java.io.IOException;

public class AlarmClockActivity extends Activity{
    /**
     * Created in onCreate and released in onDestroy; every button handler and updateButtons reads
     * the alarm through it, so it must be initialized before setupViews runs.
     */
    private AlarmController controller;
    private ScalableVideoView backgroundVideo;
    private View repeatButton;
    private View muteButton;
    private Button finishButton;


    private void setupViews() {
        // These immersive flags hide the status and navigation bars; with the STICKY flag, bars
        // revealed by a swipe hide again on their own.
        findViewById(R.id.alarmClockNiceView).setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        repeatButton = findViewById(R.id.alarmClockRepeat);
        repeatButton.setOnClickListener(clickListener);

        muteButton = findViewById(R.id.alarmClockMute);
        muteButton.setOnClickListener(clickListener);

        finishButton = findViewById(R.id.alarmClockFinish);
        finishButton.setOnClickListener(clickListener);

        backgroundVideo = findViewById(R.id.alarmBackground);
        setupVideo(backgroundVideo);

        // Needs controller.init to have loaded the alarm, because it reads the alarm type and
        // title.
        updateButtons();
    }

    /**
     * Stops the sound but keeps the screen open, and swaps the mute button for the finish button
     * so the alarm can still be dismissed.
     */
    private void muteAlarm() {
        controller.stopAlarm(false);
        muteButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.VISIBLE);
    }

    private void setupVideo(final ScalableVideoView video) {
        try {
            // one of the bundled background videos, picked at random
            int videoRes = getApplicationContext().getResources().getIdentifier("video_" + RandomUtils.randomInRange(1, 15), "raw", getApplicationContext().getPackageName());
            video.setRawData(videoRes);
            // The video is muted so that only the alarm player is heard.
            video.setVolume(0f, 0f);
            video.setLooping(true);
            video.setScalableType(ScalableType.CENTER_CROP);
            // Playback starts only once asynchronous preparation completes; if setRawData throws
            // IOException the view simply stays empty.
            video.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    video.start();
                }
            });
        } catch (IOException ex) {

        }

    }

    /**
     * Type 3 shows the finish button, labelled with the alarm's title, and hides mute; every other
     * type hides finish and shows mute until muteAlarm reveals finish. Repeat is shown for all
     * types.
     */
    private void updateButtons() {
        int alarmType = controller.getAlarmType();
        boolean mainAlarm = (alarmType == 3);
        finishButton.setText(controller.getTitle());

        finishButton.setVisibility(mainAlarm ? View.VISIBLE : View.GONE);
        repeatButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(mainAlarm ? View.GONE : View.VISIBLE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.alarmClockFinish:
                    // Dismiss runs before finish, because finish leads to onDestroy, which
                    // releases the controller.
                    controller.dismiss();
                    finish();
                    break;
                case R.id.alarmClockRepeat:
                    // Only the main alarm (type 3) is rescheduled through snooze; for other types
                    // repeat just silences the alarm and closes the screen.
                    if (controller.getAlarmType() == 3)
                        controller.snooze();

                    controller.stopAlarm(false);
                    finish();
                    break;
                case R.id.alarmClockMute:
                    muteAlarm();
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context context) {
        // Resources of this activity are looked up through the context that
        // LocaleSwitcher.wrapContext returns.
        super.attachBaseContext(LocaleSwitcher.wrapContext(context));
    }

    public void pauseVideo() {
        // The null check covers calls made before setupViews has found the view; any player
        // exception is swallowed so that stopping the alarm is not interrupted.
        if (backgroundVideo != null)
            try {
                backgroundVideo.pause();
            } catch (Exception ex) {

            }
    }

    public void resumeVideo() {
        if (backgroundVideo != null)
            try {
                backgroundVideo.start();
            } catch (Exception ex) {

            }
    }

    public void releaseVideo() {
        if (backgroundVideo != null)
            try {
                backgroundVideo.stop();
                backgroundVideo.release();
            } catch (Exception ex) {

            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.e("AFFIRM_ALARM_CLOCK", "AlarmClockActivity onCreate 1");

        // From API 27 on, the activity's own setShowWhenLocked, setTurnScreenOn and
        // requestDismissKeyguard are used; older releases get the matching window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // Keeps the display on for as long as the alarm screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The window type is set before setContentView so the layout is attached to an overlay
        // window; without the overlay permission such a window is refused, so it stays plain.
        if (Settings.canDrawOverlays(this))
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        setContentView(R.layout.alarm_layout);

        Log.e("AFFIRM_ALARM_CLOCK", "AlarmClockActivity onCreate 2");
        if (controller == null) {
            controller = new AlarmController();
        }

        Log.e("AFFIRM_ALARM_CLOCK", "AlarmClockActivity onCreate 3");
        // Must come after setContentView, because init looks up views in the inflated layout, and
        // before setupViews, which reads the loaded alarm.
        controller.init(this, getIntent());

        Log.e("AFFIRM_ALARM_CLOCK", "AlarmClockActivity onCreate 4");
        setupViews();

        // Started last, so the buttons and video are set up before the first sound is requested.
        controller.startAlarm();
    }

    @Override
    protected void onDestroy() {
        // The controller is released first, because stopping the alarm inside release still calls
        // pauseVideo on the video.
        controller.release();
        releaseVideo();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new alarm intent replaces the current one only when the player is not prepared; while
        // a sound is loaded, the intent is ignored.
        if (!controller.isPlaying()) {
            controller.stopAlarm(false);
            controller.loadAlarm(intent);
            updateButtons();
            controller.startAlarm();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finish();
    }
}
