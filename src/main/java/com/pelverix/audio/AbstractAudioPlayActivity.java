/*
 * Base screen for audio playback. On creation it starts the audio service for its own concrete
 * class. It then turns service lifecycle events into two callbacks that subclasses implement, and
 * both callbacks run on the UI thread. Events that are not ServiceStateEvent get only the parent's
 * handling.
 */
package com.pelverix.audio;

import android.os.Bundle;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.event.ServiceStateEvent;
import com.pelverix.activity.R2cActivity;

public abstract class AbstractAudioPlayActivity extends R2cActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getClass() passes the runtime subclass rather than this abstract type.
        AudioPlayService.start(this, getClass());
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event instanceof ServiceStateEvent) {
            ServiceStateEvent sse = (ServiceStateEvent) event;
            if (sse.getState() == ServiceStateEvent.State.create) {
                // runOnUiThread hands the callback to the main thread, so subclasses may update
                // views inside it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAudioServiceStarted();
                    }
                });
            } else if (sse.getState() == ServiceStateEvent.State.destroy) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAudioServiceStopped();
                    }
                });
            }
        }
    }

    abstract void onAudioServiceStopped();

    abstract void onAudioServiceStarted();
}
