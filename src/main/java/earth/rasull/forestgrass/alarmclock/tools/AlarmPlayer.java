/*
 * Plays an alarm sound through one MediaPlayer at a time and reports the outcome to a
 * PlayerListener. Each play call first stops and releases any earlier player. Local URIs are
 * created, looped and started at once. http URIs are prepared asynchronously, with a timer that
 * reports an error if preparation takes too long. stop is the shared teardown path: it clears both
 * flags, cancels the timer and releases the player. Stream errors call onError, and local failures
 * call onFailed.
 */
package earth.rasull.forestgrass.alarmclock.tools;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import java.io.IOException;

public class AlarmPlayer {
	private PlayerListener listener = null;
	private Context context;

	private MediaPlayer mediaPlayer = null;
	private CountDownTimer timeoutTimer = null;
	/**
	 * Set when playback starts, on either path; cleared by stop.
	 */
	public boolean isStarted = false;
	/**
	 * Set only on the stream path, once preparation finishes.
	 */
	public boolean isPrepared = false;

	private float volume;
	private String label = "";

	public AlarmPlayer(Context context, PlayerListener listener) {
		this.context = context;
		this.listener = listener;
	}


	public void detach(){
		stop();
		listener = null;
	}


	public boolean isPlaying(){
		// All three checks must pass: a player exists, one of the flags is set, and the player
		// reports that it is playing.
		return (mediaPlayer != null && (isStarted || isPrepared) && mediaPlayer.isPlaying());
	}


	public void play(Uri path, String label, float volume){
		stop();
		this.volume = volume;
		this.label = label;
		cancelTimeout();
		if (path != null && (path.toString().indexOf("http") == 0)){
			playStream(path, label);
			return;
		}

		try{
			// create prepares the player synchronously; when it fails it returns null, and the
			// next line's call then lands in the catch block.
			mediaPlayer = MediaPlayer.create(context, path);
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
			listener.onStarted();
			isStarted = true;
		}
		catch(Exception ex){
			// Reached if create returns null or start throws; reportFailure does not stop or
			// release.
			reportFailure();
		}
	}


	private void playStream(Uri path, String label){
		cancelTimeout();
		this.label = label;
		mediaPlayer = new MediaPlayer();

		// IOException leaves the default code 5, and the other three exceptions set codes 2 to 4.
		int errorCode = 5;
		boolean failed = true;
		try{
			mediaPlayer.setDataSource(path.toString());
			failed = false;
		} catch (IllegalArgumentException e) {
			errorCode = 2;
		} catch ( SecurityException e) {
			errorCode = 3;
		} catch ( IllegalStateException e) {
			errorCode = 4;
		} catch ( IOException e) {}

		// An error ends here: the player is released and the listener may already play another.
		if (failed){
			reportError(errorCode);
			return;
		}

		// Code 6 is used for IllegalStateException and 7 for any other exception from the listener
		// setup or prepareAsync.
		errorCode = 7;
		failed = true;
		try{
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.prepareAsync();
			failed = false;
		}
		catch ( IllegalStateException e) {
			errorCode = 6;
		}
		catch (Exception ex){}
		if (failed){
			reportError(errorCode);
			return;
		}

		// reports error 1 if the stream is not prepared within 4 seconds
		timeoutTimer = new CountDownTimer(4000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
				reportError(1);
			}
		}.start();
	}

	/**
	 * Cancelling the timeout first stops error 1 from firing after a late preparation; the null
	 * check skips starting if stop already released the player.
	 */
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer player) {
			cancelTimeout();
			if (mediaPlayer != null){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					AudioAttributes attrs = new AudioAttributes.Builder()
							.setFlags(6)
							.build();
					mediaPlayer.setAudioAttributes(attrs);
				}
				else {
					// Before API 21 the player is routed to the music stream instead of using
					// audio attributes.
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.start();
				isStarted = true;
				isPrepared = true;
			}

			if (listener != null){
				listener.onPrepared();
			}
		}
	};


	public void stop(){
		isStarted = false;
		isPrepared = false;
		cancelTimeout();
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			Log.e("AFFIRM_ALARM_CLOCK", e.toString());
		}
	}


	/**
	 * Only a player that is currently playing is changed, and the stored volume field stays as it
	 * was, so a stream still being prepared starts at the volume given to play.
	 */
	public void setVolume(float volume){
		if (mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.setVolume(volume, volume);
		}
	}


	private void cancelTimeout(){
		if (timeoutTimer != null){
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}


	/**
	 * stop runs before the callback, so the player is already released when the listener reacts;
	 * for example, label "Rain" and code 1 produce "Rain 1".
	 */
	private void reportError(int errorCode) {
		stop();
		if (listener != null){
			listener.onError(label + " " + errorCode);
		}
	}


	private void reportFailure(){
		if (listener != null){
			listener.onFailed(label);
		}
	}
}
