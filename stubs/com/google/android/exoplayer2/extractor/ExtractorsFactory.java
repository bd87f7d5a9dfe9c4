// Stand-in for ExoPlayer 2.6 extractor.ExtractorsFactory (container parsers; none here, no decoding).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
