// Stand-in for ExoPlayer 2.6 C (the app calls the 2.6 API of a fork; Central only serves 2.14+).
package com.google.android.exoplayer2;

public final class C {
    public static final int INDEX_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
