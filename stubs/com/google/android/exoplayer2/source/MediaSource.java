// Stand-in for ExoPlayer 2.6 source.MediaSource: one playable item or a playlist of them.
package com.google.android.exoplayer2.source;

public interface MediaSource {

    /** Told by a source when its playlist (timeline) changed. */
    interface Listener {
        /**
         * ExoPlayer also passes the new Timeline and manifest here.
         */
        void onSourceInfoRefreshed(MediaSource source);
    }

    /** Number of windows (playlist items) this source holds. */
    int getWindowCount();

    void prepareSource(Listener listener);

    void releaseSource();
}
