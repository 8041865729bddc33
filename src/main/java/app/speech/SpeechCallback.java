package app.speech;

/**
 * Callback interface for [#TextSpeaker].
 */
public interface SpeechCallback {
    /**
     * Called when the engine initialisation has finished.
     *
     * @param ready whether TextSpeaker is now ready to speak.
     */
    void onReady(boolean ready);
}
