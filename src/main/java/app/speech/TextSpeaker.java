package app.speech;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import app.util.EmptyChecks;

import java.util.HashMap;
import java.util.Locale;

/**
 * Wraps a TextToSpeech engine that is created lazily and keeps at most one pending text until
 * initialisation finishes.
 */
public class TextSpeaker {

    private Context context;
    private String language;
    private SpeechCallback callback;
    private TextToSpeech tts;
    /**
     * Indicates whether text-to-speech is ready.
     */
    private boolean ready      = false;
    /**
     * Incremented before each API 21+ utterance, so ids start at "1" and are unique for the life
     * of this object.
     */
    private int utteranceCount = 0;
    /**
     * The pending text to speak if engine is not ready. Will be spoken when
     * engine is initialised. Set to null if speaking has been started or
     * no text is pending.
     */
    private String pendingText = null;
    /**
     * Used for speech volume setting. (0.0 to 1.0 expected).
     */
    private float volume       = 0.5f;

    /**
     * Initialise this object for speaking.
     *
     * @param context the context.
     * @param language the language code.
     * @param callback the callback which is called when the engine initialisation has finished.
     */
    public TextSpeaker(Context context, String language, SpeechCallback callback) {
        this.context = context;
        this.language = language;
        this.callback = callback;
    }

    /**
     * Shutdown the text-to-speech and stop the current speaking.
     */
    private void stopAndRelease() {
        // Cleared first so speak() treats the engine as not ready and reinitialises it on the next
        // request.
        ready = false;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * Initiates the speech engine.
     */
    private void initEngine() {
        // exit if already exists
        if(tts != null) {
            // Guards against creating a second engine while the first is still initialising;
            // pendingText is simply replaced.
            return;
        }

        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS) {
                    // The language string is used as a bare language code, so the country part of
                    // the Locale is empty.
                    final int result = tts.setLanguage(new Locale(language));

                    // Missing or unsupported language results leave ready false, and the pending
                    // text stays unspoken.
                    if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                            result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                        // A rate below 1.0 makes speech a little slower than the engine's normal
                        // rate.
                        tts.setSpeechRate(0.92f);
                        ready = true;
                        // check if text is pending
                        if(EmptyChecks.isNotEmpty(pendingText)) {
                            speakNow(pendingText);
                        }
                    }
                }
                if (!ready) {
                    // A failed engine is let go, so the next text starts a new one.
                    stopAndRelease();
                }

                if(callback != null) {
                    // Called on success and failure alike; ready tells the caller which one
                    // happened.
                    callback.onReady(ready);
                }
            }
        });
    }

    /**
     * Speaks the given text.
     *
     * @param text the text to speak.
     */
    private void speakNow(String text) {
        // Cleared before the checks so a pending text is spoken at most once, even if the engine
        // is not ready.
        pendingText = null;
        if (EmptyChecks.isNullOrEmpty(text)) {
            return;
        }

        if (ready) {
            // if speaking is in progress then stop it to start
            // speaking the newly requested text.
            if (tts.isSpeaking()) {
                tts.stop();
            }
            // Before API 21 the volume is passed as a string in a HashMap; from 21 it is a float
            // in a Bundle with an utterance id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            } else { // API 21
                Bundle params = new Bundle();
                params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
                String utteranceId = String.valueOf(++utteranceCount);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
            }
        }
    }

    /**
     * Shutdown the text-to-speech and stop the current speaking.
     */
    public void shutdown() {
        stopAndRelease();
    }

    /**
     * Requests to speak the given text. If the engine is not ready yet, it is
     * started and the text is spoken once it is initialised.
     *
     * @param text the text you want to speak.
     */
    public void speak(String text) {
        if (EmptyChecks.isNullOrEmpty(text)) {
            return;
        }

        if (ready) {
            speakNow(text);
        } else {
            // engine is currently not ready, so remember the text to
            // speak later
            pendingText = text;
            initEngine();
        }
    }

    /**
     * Set the speech volume and speak the given text. Volume must be in range 0 < volume <= 1.0.
     * Defaults to the previously set or initial value when not in range.
     */
    public void speakWithVolume(String text, float volume) {
        // A value of 0 or below, or above 1.0, is ignored; for example 1.5 keeps the previous
        // volume, 0.5 by default.
        if(volume > 0 && volume <= 1.0) {
            this.volume = volume;
        }
        speak(text);
    }

    /**
     * Call this method to start the text-to-speech engine.
     */
    public void start() {
        initEngine();
    }
}
