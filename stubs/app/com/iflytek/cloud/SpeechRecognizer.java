/*
 * Stand-in for the iFlytek speech recognizer com.iflytek.cloud.SpeechRecognizer (device microphone
 * and cloud service, not available here). What it "hears" comes from a setting that stands in for
 * the microphone: the system property "iflytek.heard" (MICROPHONE), read when listening starts.
 * A session delivers begin, volume, end of speech and one final result on the main thread, the
 * result in the JSON layout the app's own parser reads, one entry per word. With nothing heard it
 * ends with the SDK's "no speech" error instead. The app's parameters (engine, language,
 * end-of-speech timeouts, audio path) are accepted; there is no engine to tune.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    public static final String MICROPHONE = "iflytek.heard";
    /** The SDK's error code for a session in which nobody spoke. */
    public static final int ERROR_NO_SPEECH = 10118;

    private int session;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final int id = ++session;
        final String heard = System.getProperty(MICROPHONE, "").trim();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id != session) {
                    return;
                }
                listener.onBeginOfSpeech();
                if (heard.isEmpty()) {
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
                    return;
                }
                byte[] pcm = new byte[heard.length() * 2];
                listener.onVolumeChanged(Math.min(30, heard.length()), pcm);
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(resultJson(heard)), true);
            }
        });
        return 0;
    }

    public void cancel() {
        session++;
    }

    /**
     * The result layout the app's parser reads: an array of words, each an array of candidates,
     * each with its text. The app's keys for these are blank, so the same blank keys are used.
     */
    private static String resultJson(String heard) {
        try {
            JSONArray words = new JSONArray();
            for (String w : heard.split("(?<=\\s)")) {
                JSONArray candidates = new JSONArray();
                candidates.put(new JSONObject().put("", w));
                words.put(new JSONObject().put("", candidates));
            }
            return new JSONObject().put("", words).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
