package com.lorsatia.tbird;

import com.lorsatia.tbird.events.TrackerHost;
import com.lorsatia.tbird.listeners.ListenerList;
import com.lorsatia.tbird.listeners.Observer;

public abstract class ListenerComponent extends HandlerComponent {

    public final ListenerList<Observer> listeners = new ListenerList<Observer>();

    @Override
    public void attach(TrackerHost context) {
        super.attach(context);
    }

    @Override
    public void detach() {
        listeners.clear();
        super.detach();
    }

    public final void addListener(Observer observer) {
        listeners.addListener(observer);
    }
}
