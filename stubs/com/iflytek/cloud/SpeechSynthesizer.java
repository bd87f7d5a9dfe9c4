// Stand-in for iFlytek MSC com.iflytek.cloud.SpeechSynthesizer (plain): the speech engine is absent on this host, so
// init reports ERROR_COMPONENT_NOT_INSTALLED (posted to the main thread, as the engine does) and nothing is spoken.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** The engine's code for "speech component not installed". */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    private final Map<String, String> params = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ERROR_COMPONENT_NOT_INSTALLED);
                }
            });
        }
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        // Never calls the listener; the real engine returns 0 on start and reports progress to it.
        return ERROR_COMPONENT_NOT_INSTALLED;
    }

    public void pauseSpeaking() {
    }

    public void resumeSpeaking() {
    }

    public void stopSpeaking() {
    }

    public boolean destroy() {
        return true;
    }
}
