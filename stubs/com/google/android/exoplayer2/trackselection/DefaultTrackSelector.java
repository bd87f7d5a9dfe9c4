// Stand-in for ExoPlayer 2.6 trackselection.DefaultTrackSelector (no decoding, so no tracks to pick).
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory factory) {
    }
}
