package com.pelverix.audio;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.pelverix.model.OnLineChapterInfo;

/**
 * 音频播放操作接口
 */
public interface AudioPlayer {


    /**
     * Receives a playable URL for a chapter, which may arrive asynchronously.
     */
    interface UrlCallback {
        void onUrlReady(String url);
    }

    void setChapter(int id, OnLineChapterInfo chapter);

    void addListener(Player.EventListener listener);

    /**
     * Index is a position in the loader's chapter list, not a chapter id.
     */
    void loadChapterUrl(int index, UrlCallback callback);

    void resolveUrl(final UrlCallback callback);

    boolean setLoader(MediaInfoLoader loader);

    int getCurrentIndex();

    void removeListener(Player.EventListener listener);

    void stop();

    void init();

    // 播放
    void play();

    // 暂停
    void pause();

    boolean isPlaying();

    // 恢复
    void resume();

    // 上一章
    void previous();

    // 下一章
    void next();

    // 释放资源
    void release();

    /**
     * 重置
     */
    void reset();

    ExoPlayer getPlayer();

    /**
     * Returns the service's current chapter entry, the player's playback position within the
     * chapter list.
     */
    AudioPlayService.ChapterEntry getPlaybackState();

    public MediaInfoLoader getLoader();


}
