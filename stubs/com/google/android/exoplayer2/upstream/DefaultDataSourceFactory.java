// Stand-in for ExoPlayer 2.6 upstream.DefaultDataSourceFactory (nothing is fetched: no decoding).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
