package com.lorsatia.tbird;

import android.content.Intent;

import com.lorsatia.tbird.events.IntentHandler;
import com.lorsatia.tbird.events.TrackerHost;
import com.lorsatia.tbird.events.dispatch.Dispatcher;
import com.lorsatia.tbird.listeners.Callback;
import com.lorsatia.tbird.listeners.ListenerList;

import java.util.ArrayList;

/** Base class for intent queue processors. */
public abstract class IntentQueueComponent extends HandlerComponent implements Dispatcher, IntentHandler {

    public final ListenerList<Callback> listeners = new ListenerList<Callback>();

    /** Intents queue. */
    protected final ArrayList<Intent> intents = new ArrayList<Intent>();

    @Override
    public void attach(TrackerHost host) {
        super.attach(host);
    }

    @Override
    public void detach() {
        listeners.clear();
        intents.clear();
        super.detach();
    }

    /** Puts the intent into intents queue for processing. */
    @Override
    public final void handleIntent(final Intent intent) {
        if (intent != null) {
            synchronized (intents) {
                intents.add(intent);
            }
            // data available
            handler.sendMessage(handler.obtainMessage(1001));
        }
    }

    public final Intent pollIntent() {
        synchronized (intents) {
            return intents.size() > 0 ? intents.remove(0) : null;
        }
    }

    /** Handles the intent from handleIntent method call. */
    public void onIntent(final Intent intent) {
    }

    @Override
    public final IntentHandler getHandler() {
        return this;
    }

    @Override
    public final void addListener(Callback listener) {
        listeners.addListener(listener);
    }

    @Override
    public final void removeListener(Callback listener) {
        listeners.removeListener(listener);
    }
}
