package com.lorsatia.tbird;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorsatia.tbird.events.TrackerHost;

public class ScreenStateReceiver extends BroadcastReceiver
{
    public TrackerHost owner;

    /** Registers this component as a broadcast receiver for Screen state changes. */
    public ScreenStateReceiver(TrackerHost context)
    {
        owner = context;
        final IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(Intent.ACTION_SCREEN_ON);
        commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
        owner.getAppContext().registerReceiver(this, commandFilter);
    }

    /** Forwards broadcast to the owner. */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // forward broadcast intents to owner
        owner.handleIntent(intent);
    }
}
