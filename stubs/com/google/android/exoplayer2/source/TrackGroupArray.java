// Stand-in for ExoPlayer 2.6 source.TrackGroupArray (passed to onTracksChanged).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
}
