// Stand-in for ExoPlayer 2.6 trackselection.TrackSelectionArray (passed to onTracksChanged).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public static final TrackSelectionArray EMPTY = new TrackSelectionArray();
}
