/*
 * Refreshes a book's online chapter list step by step. It reads the cached list and asks the
 * server for chapters changed since the book's stored update time. Changes are merged by chapter
 * id, deleted ones are dropped, and the result is sorted. It is then written to the chapter list
 * file, the book is stamped with a new update time and saved through BookDao. When the server
 * returns nothing, the cached list is returned unchanged and nothing is written. After a merge,
 * the chapter count is recorded in UpdateExtraInfo.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import api.BookApi;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.UpdateExtraInfoDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.UpdateExtraInfo;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ChapterListLoadTask extends BaseTask {

    /**
     * Non-positive values passed to the constructor are replaced by the time of construction.
     */
    private final long lastUpdateMillis;

    @Inject
    BookApi onlineApi;

    private final Book book;

    @Inject
    BookDao bookDao;

    public ChapterListLoadTask(Context context, Book model, long lastUpdateMillis) {
        super(context);
        this.book = model;
        this.lastUpdateMillis = lastUpdateMillis <= 0 ? System.currentTimeMillis() : lastUpdateMillis;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    protected Object run() throws Exception {
        return loadChapters();
    }

    protected List<OnLineChapterInfo> loadChapters() throws Exception {
        String bookId = book.getBookID();
        List<OnLineChapterInfo> cachedChapter = OnlineCache.getCachedChapterList(bookId);
        if (cachedChapter == null || cachedChapter.size() == 0) {
            cachedChapter = new ArrayList<>();
        }
        String lastUpdateTime = book.getLastUpdateTimeForOnLine();
        long lastUpdateTimeL = 0;
        // Only all-digit strings are parsed; digits too many for a long fail to parse and leave 0.
        if (StringUtil.isNotEmpty(lastUpdateTime) && lastUpdateTime.matches("\\d+")) {
            try {
                lastUpdateTimeL = Long.parseLong(lastUpdateTime);
            } catch (Exception e) {
            }
        }
        // Fixed baseline in the device's time zone; it is the "since" time when the book has none,
        // so the server sends every chapter.
        long startUpdateTime = toMillis(1988, 8, 8, 8, 8, 8);
        if (lastUpdateTimeL <= 0) {
            lastUpdateTimeL = startUpdateTime;
        }
        List<OnLineChapterInfo> chapterInfoList = onlineApi.getChaptersByLastUpdateTime(bookId, lastUpdateTimeL);
        if (chapterInfoList != null && chapterInfoList.size() != 0) {
            // Cached chapters go in first, keyed by id; only these get setBookId here.
            LinkedHashMap<Object, OnLineChapterInfo> cacheMap = new LinkedHashMap<>();
            for (OnLineChapterInfo info : cachedChapter) {
                info.setBookId(bookId);
                cacheMap.put(info.getId(), info);
            }
            for (OnLineChapterInfo info : chapterInfoList) {
                if (info.getStatus() == -1) {// 章节被删除了
                    if (cacheMap.containsKey(info.getId())) {
                        cacheMap.remove(info.getId());
                    }
                    continue;
                }
                // A new or changed chapter replaces the cached one with the same id.
                cacheMap.put(info.getId(), info);
            }
            cachedChapter.clear();
            Collection<OnLineChapterInfo> chapterInfos = cacheMap.values();
            cachedChapter.addAll(chapterInfos);
            // Uses OnLineChapterInfo's natural order, so the map's insertion order does not
            // matter.
            Collections.sort(cachedChapter);
            try {
                String chapterInfoListPath = PathUtil.getChapterInfoListPath(bookId);
                IOUtil.saveFileForText(chapterInfoListPath, GsonUtil.getGson().toJson(cachedChapter));
                // Stamps the book with the time given to the constructor. Only a positive value at
                // or before the 1988 baseline falls back to the current time.
                if (lastUpdateMillis > startUpdateTime) {
                    book.setLastUpdateTimeForOnLine(String.valueOf(lastUpdateMillis));
                } else {
                    book.setLastUpdateTimeForOnLine(String.valueOf(System.currentTimeMillis()));
                }
                bookDao.saveBook(book);
            } catch (Exception e) {
                // A failed file write or book save is only printed; the merged list is still
                // returned.
                e.printStackTrace();
            }
            if (cachedChapter.size() > 0) {
                // Records how many chapters the merged list holds.
                UpdateExtraInfo updateExtraInfo = UpdateExtraInfo.getInstance(bookId, cachedChapter.size());
                UpdateExtraInfoDao.save(updateExtraInfo);
            }
        }
        return cachedChapter;
    }

    private static long toMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1. The millisecond field is not cleared, so
        // the baseline carries the current milliseconds and can differ by up to 999 ms between
        // calls.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

}
