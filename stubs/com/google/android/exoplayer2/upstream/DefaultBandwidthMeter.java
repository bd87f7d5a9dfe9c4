// Stand-in for ExoPlayer 2.6 upstream.DefaultBandwidthMeter (no streaming here, so nothing to measure).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
