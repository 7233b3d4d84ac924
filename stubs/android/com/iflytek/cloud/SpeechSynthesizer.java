/*
 * Stand-in for the iFlytek speech SDK, which Maven Central does not serve: text to speech. With no engine it
 * speaks nothing: it writes the text to the log (tag SpeechSynthesizer, "speak: " + text), takes
 * the parameters and reports a text's run to the listener on the main thread as the engine does:
 * begin, the text buffered and spoken in full, completed without error. startSpeaking answers 0
 * (started).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(() -> listener.onInit(0));
        }
        return synthesizer;
    }

    /** A null value removes the parameter; the name "params" with null clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        final int length = text != null ? text.length() : 0;
        Log.i("SpeechSynthesizer", "speak: " + text);
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onSpeakBegin();
            listener.onBufferProgress(100, 0, length, null);
            listener.onSpeakProgress(100, 0, length);
            listener.onCompleted(null);
        });
        return 0;
    }
}
