package com.lorsatia.tbird;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorsatia.tbird.events.TrackerHost;
import com.lorsatia.tbird.tracking.BroadcastAction;

/**
 * Broadcast receiver for receiving network state changes. (RatStateChanged)
 * Forwards those Broadcasts to the owner.
 */
public class NetworkContextReceiver extends BroadcastReceiver {

    /** The owner which is notified for every broadcast. */
    public TrackerHost owner;

    public NetworkContextReceiver(TrackerHost context) {
        owner = context;
        final IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(BroadcastAction.RatStateChanged.action);
        owner.getAppContext().registerReceiver(this, commandFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // forward broadcast intents to owner
        owner.handleIntent(intent);
    }
}
