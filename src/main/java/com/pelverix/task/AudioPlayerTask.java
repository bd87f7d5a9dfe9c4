/*
 * Returns a media info loader for a book. It reuses the running player's loader when that loader
 * serves the same book id; otherwise it builds a new one and preloads its chapter list and chapter
 * 0 on this background thread.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Bundle;

import com.pelverix.audio.AudioPlayService;
import com.pelverix.audio.AudioPlayer;
import com.pelverix.audio.MediaInfoLoader;
import com.pelverix.audio.MediaInfoLoaderImpl;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

/**
 * 得到播放器loader
 * 
 */
public class AudioPlayerTask extends BaseTask {

    private Book book;

    @Override
    protected Object run() throws Exception {
        return loadAudioPlayer();
    }

    public AudioPlayerTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    protected MediaInfoLoader loadAudioPlayer() throws Exception {

        AudioPlayer player = AudioPlayService.getInstance();
        MediaInfoLoader loader = null;
        if (player != null) {
            loader = player.getLoader();
            // Reuse is matched by book id only, and a null player always leads to a fresh loader.
            if (loader != null && book.getBookID().equals(loader.getBook().getBookID())) {
                return loader;
            }
        }

        loader = new MediaInfoLoaderImpl(book);
        //预先加载章节
        loader.getChapterList();
        //预先加载第0章
        loader.loadChapter(new Bundle(), 0);
        return loader;
    }

}
