/*
 * Base for the app's broadcast receivers: each broadcast arrives through handleReceive, which
 * takes the BaseApplication from the context and hands off to the subclass's doReceive. The send
 * methods wrap messages in BaseMessage tagged with this receiver's class as origin, then forward
 * them and events to that application.
 */
package com.core.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import roboguice.receiver.RoboBroadcastReceiver;

/**
 * 项目中的广播接收者继承此类
 */
public abstract class BaseReceiver extends RoboBroadcastReceiver implements MessageSendListener {

    private final Location from = new Location(getClass().getName());
    protected final String tag = getClass().getSimpleName();

    public BaseReceiver() {
        super();
    }

    /**
     * Set only in handleReceive, so the send methods must run during or after a receive while app
     * is non-null.
     */
    private BaseApplication app = null;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        this.app = (BaseApplication) context.getApplicationContext();
        // Any exception from doReceive is printed and swallowed, so a failing subclass never
        // escapes the receive call.
        try {
            doReceive(context, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void doReceive(Context context, Intent intent);


    @Override
    public final void sendEvent(BaseEvent event) {
        // An origin the caller already set is kept; only events with no origin get this receiver's
        // location.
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
        // Taken from Android's shared Message pool rather than newly built.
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


    protected Location getLocation() {
        return new Location(getClass().getName());
    }

    protected Location findLocation(Class<?> cls) {
        return new Location(cls.getName());
    }

}
