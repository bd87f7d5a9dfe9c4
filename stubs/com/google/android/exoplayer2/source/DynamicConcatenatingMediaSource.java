// Stand-in for ExoPlayer 2.6 source.DynamicConcatenatingMediaSource: a playlist of
// sources that can change while prepared.
package com.google.android.exoplayer2.source;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each change is reported to the preparing player; an add's completion action runs on the main thread afterwards,
 * as in the library.
 */
public final class DynamicConcatenatingMediaSource implements MediaSource {

    private final List<MediaSource> sources = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public synchronized void addMediaSource(int index, MediaSource source, final Runnable actionOnCompletion) {
        sources.add(index, source);
        // Notifies the listener at once on the calling thread; ExoPlayer applies playlist changes
        // on its playback thread instead.
        refreshed();
        if (actionOnCompletion != null) handler.post(actionOnCompletion);
    }

    public synchronized void removeMediaSource(int index) {
        sources.remove(index);
        refreshed();
    }

    public synchronized int getSize() {
        return sources.size();
    }

    public synchronized MediaSource getMediaSource(int index) {
        return sources.get(index);
    }

    @Override
    public synchronized int getWindowCount() {
        int count = 0;
        for (MediaSource s : sources) count += s.getWindowCount();
        return count;
    }

    @Override
    public void prepareSource(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void releaseSource() {
        listener = null;
    }

    private void refreshed() {
        if (listener != null) listener.onSourceInfoRefreshed(this);
    }
}
