// Stand-in for umeng push com.umeng.message.PushAgent (plain; the served push 6.0.1 lacks removeAlias and fails JDK 17
// verification): no push server, so no registration id and alias requests fail; enable/disable succeed.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {

    private static final String NO_SERVICE = "no push service";

    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable(IUmengCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    /** No push server registered this device, so there is no token. */
    public String getRegistrationId() {
        return "";
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (callBack != null) callBack.onMessage(false, NO_SERVICE);
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
        if (callBack != null) callBack.onMessage(false, NO_SERVICE);
    }
}
