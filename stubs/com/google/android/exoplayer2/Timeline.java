// Stand-in for ExoPlayer 2.6 Timeline: the windows (playlist items) the player can play.
package com.google.android.exoplayer2;

public final class Timeline {
    public static final Timeline EMPTY = new Timeline(0);

    private final int windowCount;

    public Timeline(int windowCount) {
        this.windowCount = windowCount;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }
}
