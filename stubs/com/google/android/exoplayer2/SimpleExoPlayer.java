// Stand-in for ExoPlayer 2.6 SimpleExoPlayer (Central serves only 2.14+): a player
// without decoding that keeps the playlist state and tells its listeners of each change.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the timeline, current window, play-when-ready and a position clock that runs while playing, and tells the
 * listeners of every change on the main thread, as the library does. With nothing decoded the duration is unknown.
 */
public class SimpleExoPlayer implements ExoPlayer, MediaSource.Listener {

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaSource source;
    private Timeline timeline = Timeline.EMPTY;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;
    private long clockStart;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (source != null && source != mediaSource) source.releaseSource();
        source = mediaSource;
        windowIndex = 0;
        positionMs = 0;
        clockStart = SystemClock.elapsedRealtime();
        mediaSource.prepareSource(this);
        timeline = new Timeline(mediaSource.getWindowCount());
        notifyTimeline();
        setState(timeline.isEmpty() ? STATE_ENDED : STATE_READY);
    }

    @Override
    public void onSourceInfoRefreshed(MediaSource mediaSource) {
        timeline = new Timeline(mediaSource.getWindowCount());
        if (windowIndex >= timeline.getWindowCount()) windowIndex = Math.max(timeline.getWindowCount() - 1, 0);
        notifyTimeline();
        if (state != STATE_IDLE) setState(timeline.isEmpty() ? STATE_ENDED : STATE_READY);
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        clockStart = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        final int s = state;
        post(new Notifier() {
            @Override
            void call(EventListener l) {
                l.onPlayerStateChanged(playWhenReady, s);
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex < 0 || (!timeline.isEmpty() && windowIndex >= timeline.getWindowCount())) {
            throw new IndexOutOfBoundsException("window " + windowIndex + " of " + timeline.getWindowCount());
        }
        final boolean newWindow = windowIndex != this.windowIndex;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
        clockStart = SystemClock.elapsedRealtime();
        post(new Notifier() {
            @Override
            void call(EventListener l) {
                l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                l.onSeekProcessed();
                // another window plays another period, whose tracks the library reports as changed
                if (newWindow) l.onTracksChanged(TrackGroupArray.EMPTY, TrackSelectionArray.EMPTY);
            }
        });
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public int getNextWindowIndex() {
        return windowIndex + 1 < timeline.getWindowCount() ? windowIndex + 1 : C.INDEX_UNSET;
    }

    @Override
    public int getPreviousWindowIndex() {
        return windowIndex > 0 && !timeline.isEmpty() ? windowIndex - 1 : C.INDEX_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        if (playWhenReady && state == STATE_READY) {
            return positionMs + SystemClock.elapsedRealtime() - clockStart;
        }
        return positionMs;
    }

    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public void release() {
        if (source != null) source.releaseSource();
        source = null;
        timeline = Timeline.EMPTY;
        state = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(final int newState) {
        if (state == newState) return;
        positionMs = getCurrentPosition();
        clockStart = SystemClock.elapsedRealtime();
        state = newState;
        final boolean pwr = playWhenReady;
        post(new Notifier() {
            @Override
            void call(EventListener l) {
                l.onPlayerStateChanged(pwr, newState);
            }
        });
    }

    private void notifyTimeline() {
        final Timeline t = timeline;
        post(new Notifier() {
            @Override
            void call(EventListener l) {
                l.onTimelineChanged(t, null);
                l.onTracksChanged(TrackGroupArray.EMPTY, TrackSelectionArray.EMPTY);
            }
        });
    }

    private void post(final Notifier notifier) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) notifier.call(l);
            }
        });
    }

    private abstract static class Notifier {
        abstract void call(EventListener l);
    }
}
