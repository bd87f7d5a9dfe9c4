// Stand-in for ExoPlayer 2.6 extractor.DefaultExtractorsFactory (no decoding).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
