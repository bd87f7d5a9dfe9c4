package com.pelverix.audio;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.pelverix.model.OnLineChapterInfo;

/**
 * 音频播放操作接口
 */
public interface AudioPlayer {


    /**
     * Receives the sleep timer's remaining time as mm:ss, or its finish text.
     */
    interface UrlCallback {
        void onSleepTimerTick(String text);
    }

    void setChapter(int chapterIndex, OnLineChapterInfo chapter);

    void addListener(Player.EventListener listener);

    /**
     * Playback turns off after the given minutes.
     */
    void startSleepTimer(int minutes, UrlCallback callback);

    void setSleepTimerListener(final UrlCallback callback);

    boolean setLoader(MediaInfoLoader loader);

    int getSleepTimerMinutes();

    void removeListener(Player.EventListener listener);

    void fastForward();

    void cancelSleepTimer();

    // 快退
    void rewind();

    // 播放
    void play();

    boolean isPlaying();

    // 暂停
    void pause();

    // 上一章
    void previous();

    // 下一章
    void next();

    // 释放资源
    void release();

    /**
     * 保存阅读记录
     */
    void saveReadRecord();

    ExoPlayer getPlayer();

    /**
     * Returns the service's current chapter entry, the player's playback position within the
     * chapter list.
     */
    AudioPlayService.ChapterEntry getPlaybackState();

    public MediaInfoLoader getLoader();


}
