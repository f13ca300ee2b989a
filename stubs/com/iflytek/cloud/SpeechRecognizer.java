/*
 * Stand-in for the speech SDK's cloud dictation and the device's microphone: no speech service
 * is reached here. What the user says is read, when listening starts, from the text file that
 * the system property "speech.input" names; its words are what the service hears.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;

public class SpeechRecognizer {
    static final int ERROR_NO_SPEECH = 10118;
    static final int ERROR_AUDIO_RECORD = 20006;
    static final int ERROR_NOT_INIT = 21001;

    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private RecognizerListener mListener = null;
    private String[] mWords = null;
    private boolean mDestroyed = false;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(SpeechUtility.sUtility != null ? 0 : ERROR_NOT_INIT);
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    /** Takes the input: returns 0, or an error code when nothing can be recorded. */
    public int startListening(RecognizerListener listener) {
        if (mDestroyed || SpeechUtility.sUtility == null) {
            return ERROR_NOT_INIT;
        }
        byte[] audio;
        try {
            audio = Files.readAllBytes(new File(System.getProperty("speech.input", "")).toPath());
            String audioPath = mParams.get("asr_audio_path");
            if (audioPath != null) {
                try (OutputStream out = new FileOutputStream(audioPath)) {
                    out.write(audio);
                }
            }
        } catch (IOException e) {
            return ERROR_AUDIO_RECORD;
        }
        String said = new String(audio).trim();
        mWords = said.isEmpty() ? new String[0] : said.split("\\s+");
        mListener = listener;
        listener.onBeginOfSpeech();
        for (String word : mWords) {
            // Volume on the service's 0 to 30 scale: a longer word is a louder one.
            listener.onVolumeChanged(Math.min(30, 3 * word.length()));
        }
        return 0;
    }

    /** Ends the utterance: each word is a result, and an empty last part closes it. */
    public void stopListening() {
        RecognizerListener listener = mListener;
        mListener = null;
        if (listener == null) {
            return;
        }
        listener.onEndOfSpeech();
        if (mWords.length == 0) {
            listener.onError(new SpeechError(ERROR_NO_SPEECH, "No speech was heard"));
            return;
        }
        for (String word : mWords) {
            listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(word) + "}]}]}"), false);
        }
        listener.onResult(new RecognizerResult("{\"ws\":[]}"), true);
    }

    public void cancel() {
        mListener = null;
    }

    public boolean destroy() {
        cancel();
        mDestroyed = true;
        return true;
    }
}
