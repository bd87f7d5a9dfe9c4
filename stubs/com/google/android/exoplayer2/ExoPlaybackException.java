// Stand-in for ExoPlayer 2.6 ExoPlaybackException: an error the player reports to its listeners.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
