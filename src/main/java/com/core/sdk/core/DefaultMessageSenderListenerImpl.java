/*
 * Gives any holder of a BaseApplication the same sending behaviour as BaseReceiver by forwarding
 * events and messages to that application. Messages are tagged with this class's name. Events
 * without an origin get getLocation, which uses the runtime class, so a subclass name appears
 * there.
 */
package com.core.sdk.core;

import android.os.Message;

public class DefaultMessageSenderListenerImpl implements MessageSendListener {

    private final Location from = new Location(DefaultMessageSenderListenerImpl.class.getName());

    /**
     * Every send method calls through this, so it must be non-null.
     */
    private BaseApplication app;

    public DefaultMessageSenderListenerImpl(BaseApplication app) {
        this.app = app;
    }

    @Override
    public final void sendEvent(BaseEvent event) {
        if (event.getFrom() == null) {
            event.setFrom(getLocation());
        }
        app.sendEvent(event);
    }

    @Override
    public final void sendMessage(Message msg) {
        BaseMessage bg = new BaseMessage(from, msg);
        app.sendMessage(bg);
    }

    @Override
    public final void sendEmptyMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;

        BaseMessage bg = new BaseMessage(from, msg);
        app.sendMessage(bg);
    }

    @Override
    public final void sendMessageDelayed(Message msg, long delayMillis) {
        BaseMessage bg = new BaseMessage(from, msg);
        app.sendMessageDelayed(bg, delayMillis);
    }

    @Override
    public final void sendEmptyMessageDelayed(int what, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        BaseMessage bg = new BaseMessage(from, msg);
        app.sendMessageDelayed(bg, delayMillis);

    }


    /**
     * Built from getClass, so events from subclasses carry the subclass name, while messages keep
     * the fixed from value.
     */
    protected final Location getLocation() {
        return new Location(getClass().getName());
    }
}
