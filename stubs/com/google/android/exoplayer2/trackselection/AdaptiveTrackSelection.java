// Stand-in for ExoPlayer 2.6 trackselection.AdaptiveTrackSelection (no decoding, so no tracks to pick).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    public static final class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
