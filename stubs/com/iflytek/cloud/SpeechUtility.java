// Stand-in for iFlytek MSC com.iflytek.cloud.SpeechUtility (plain): the speech service app is not installed here,
// so it reports no service, no speakers and no component download.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /**
     * params is ignored; the real utility reads its appid from it.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        return false;
    }

    /** The engine's parameter JSON (e.g. its speakers for "tts"); none without the engine. */
    public String getParameter(String key) {
        return null;
    }

    /** Where the engine could be downloaded; not known without the engine's host. */
    public String getComponentUrl() {
        return null;
    }

    public boolean openEngineSettings(String type) {
        return false;
    }
}
