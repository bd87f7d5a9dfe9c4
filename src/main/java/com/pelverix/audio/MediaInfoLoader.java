/*
 * Contract for supplying a book's chapters, reading record and purchase state to the audio player.
 * It also has hooks that are notified when a chapter loads, when loading fails, or when the loader
 * is replaced.
 */
package com.pelverix.audio;

import android.os.Bundle;

import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

import java.util.List;

public interface MediaInfoLoader {


    /**
     * 加载章节内容
     *
     * @param chapterId 章节索引下标
     */
    OnLineChapterInfo loadChapter(Bundle ext, int chapterId) throws Exception;

    /**
     * 获取阅读记录
     */
    ReadRecord getReadRecord();

    /**
     * 保存阅读记录
     */
    void saveRecord();

    /**
     * 章节是否为未购买且未下载的收费章节
     */
    boolean canAutoDownload(OnLineChapterInfo chapter);

    /**
     * 检查书籍章节的下载状态
     */
    int checkDownloadState(OnLineChapterInfo chapter);


    /**
     * 获取目录列表
     */
    List<OnLineChapterInfo> getChapterList();

    /**
     * The book whose chapters and reading record this loader serves.
     */
    Book getBook();

    /**
     * Loader 改变
     */
    void onLoaderChanged(MediaInfoLoader newLoader);

    void markBought(String id);

    /**
     * 章节加载
     */
    public void onChapterLoaded(OnLineChapterInfo chapter);

    public void onLoadError(Exception e, Bundle extra);
    /**
     * Number of chapter ids known as bought.
     */
    int getBoughtCount();
}
