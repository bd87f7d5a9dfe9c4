// Stand-in for ExoPlayer 2.6 PlaybackParameters (passed to onPlaybackParametersChanged).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
