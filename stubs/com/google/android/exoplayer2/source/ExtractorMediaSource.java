// Stand-in for ExoPlayer 2.6 source.ExtractorMediaSource as the app's fork has it: one media item with the
// chapter index and id the fork attaches; nothing is loaded or decoded.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private int chapterIndex = -1;
    private String chapterId;

    /**
     * Arguments are ignored; nothing loads, so onLoadError never fires, unlike ExoPlayer.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
    }

    public void setChapterIndex(int chapterIndex, String chapterId) {
        this.chapterIndex = chapterIndex;
        this.chapterId = chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getChapterId() {
        return chapterId;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public void prepareSource(Listener listener) {
    }

    @Override
    public void releaseSource() {
    }
}
