package com.lorsatia.tbird;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lorsatia.tbird.events.TrackerHost;
import com.lorsatia.tbird.events.dispatch.Dispatcher;
import com.lorsatia.tbird.listeners.Callback;
import com.lorsatia.tbird.core.types.EventType;

/** Base class for components with a handler. */
public abstract class HandlerComponent {

    /** Owner engine. */
    public TrackerHost engine;

    /** For posting a message to the thread. */
    public Handler handler;

    /** Background thread for processing messages. */
    private HandlerThread handlerThread;

    private Object lock;
    private boolean ready;
    private Looper looper;

    public void attach(TrackerHost host) {
        handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        looper = handlerThread.getLooper();
        this.engine = host;
        handler = new Handler(looper) {
            @Override
            public final void handleMessage(final Message message) {
                if (engine != null) {
                    HandlerComponent.this.dispatchMessage(message);
                }
            }
        };
        lock = new Object();
        ready = false;
    }

    public void detach() {
        engine = null;
        looper = null;
    }

    /** Puts a stop message (2000) in the queue and waits for the thread to finish. */
    public final void stopAndWait() {
        handler.sendMessage(handler.obtainMessage(2000));

        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final Context getContext() {
        return engine.getAppContext();
    }

    public void dispatchMessage(Message message) {
        switch (message.what) {
            // stop running
            case 2000: {
                handler.removeCallbacksAndMessages(null);
                ready = true;
                synchronized (lock) {
                    lock.notify();
                }
                if (handlerThread != null) {
                    handlerThread.quit();
                }
                break;
            }
        }
    }

    /** Posts an event message to the thread associated with this component. */
    public final void sendMessageWhat(int what) {
        sendMessage(what, null);
    }

    /** Posts an {@link Message} to sendMessage queue. */
    protected final void sendMessage(int what, Object obj) {
        Message message = handler.obtainMessage(what);
        message.obj = obj;

        // send message to the queue.
        handler.sendMessage(message);
    }

    public final void dispatchToEngine(final EventType eventType, Callback eventListener,
                                 boolean subscribe) {
        Dispatcher dispatcher = engine.getDispatcher(eventType);
        if (dispatcher != null) {
            if (subscribe) {
                dispatcher.addListener(eventListener);
            } else {
                dispatcher.removeListener(eventListener);
            }
        }
    }
}
