/*
 * Loads a book's chapter list and bought-chapter ids, keeps its reading record, and decides for
 * each chapter whether it plays without payment. getChapterList fills and caches both the chapter
 * list and the bought set. loadChapter indexes into that cached list, so getChapterList must run
 * first. checkDownloadState relies on canAutoDownload, which checks both the static bought set on
 * BookReadingActivityNew and the local boughtIds.
 */
package com.pelverix.audio;

import android.os.Bundle;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.BuyedListLoadTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaInfoLoaderImpl implements MediaInfoLoader {

    private volatile ReadRecordDao recordDb;
    private volatile ReadRecord readRecord;
    private final Book book;

    /**
     * Used as the lock for reading and saving the record. It is an interned string literal, so any
     * code synchronizing on the same literal shares this lock.
     */
    private final String tag = "MediaInfoLoaderImpl";

    /**
     * Bought chapter ids are the keys; only the keys are read here.
     */
    private final HashMap<String, String> boughtIds = new HashMap<>();
    private final List<OnLineChapterInfo> chapters = new ArrayList<>();

    public MediaInfoLoaderImpl(Book book) {
        this.book = book;
        recordDb = ReadRecordDao.getInstance();
        try {
            // If the lookup throws or returns null, the finally block falls back to a fresh record
            // for the book, so readRecord is never null after construction.
            readRecord = recordDb.getLastReadRecord(book.getBookID());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (readRecord == null) {
                readRecord = ReadRecord.getInstance(book.getBookID());
            }
        }
        chapters.clear();
    }

    @Override
    public void onLoadError(Exception e, Bundle ext) {

    }

    @Override
    public final OnLineChapterInfo loadChapter(Bundle ext, int chapterId) throws Exception {
        // Throws IndexOutOfBoundsException when getChapterList has not yet filled the list or the
        // index is out of range.
        OnLineChapterInfo chapter = chapters.get(chapterId);
        // ext is filled before the state check, so a caller that catches
        // NotCanAutoDownloadException still has the chapter index, id and JSON.
        if (ext != null) {
            ext.putInt("chapter_index", chapterId);
            ext.putString("chapter_id", chapter.getId());
            ext.putString("chapter_info", GsonUtil.getGson().toJson(chapter));
        }
        int state = checkDownloadState(chapter);
        // A paid, unbought chapter makes this method throw with its state, chapter and index
        // instead of returning the chapter.
        if (state != DownloadOnLineFreeBookTask.STATE_OK) {
            throw new NotCanAutoDownloadException(state, chapter, chapterId);
        }
        return chapter;
    }

    @Override
    public final ReadRecord getReadRecord() {
        synchronized (tag) {
            return readRecord;
        }
    }

    @Override
    public final void saveRecord() {
        synchronized (tag) {
            try {
                recordDb.saveReadRecord(readRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChapterLoaded(OnLineChapterInfo chapter) {

    }

    @Override
    public final boolean canAutoDownload(OnLineChapterInfo chapter) {
        // True only for a paid chapter (coin > 0) that has no local file and appears in neither
        // the static bought set nor boughtIds. For example, coin 0 gives false at once, so
        // checkDownloadState returns STATE_OK.
        return chapter.getCoin() > 0
                && !IOUtil.fileExist(PathUtil.getOnlineBookFile(book.getBookID(), chapter.getId()))
                && (!BookReadingActivityNew.isChapterBought(chapter.getId()) && !boughtIds.containsKey(chapter.getId()));
    }

    @Override
    public final int checkDownloadState(OnLineChapterInfo chapter) {
        if (!canAutoDownload(chapter)) {
            return DownloadOnLineFreeBookTask.STATE_OK;
        }
        int coin = chapter.getCoin();
        // A paid chapter still counts as OK when the computed pay number is zero or less. For
        // example, payNum 0 returns STATE_OK without asking getChapterState.
        int payNum = R2aActivity.getChapterPayInfo(chapter, coin, book).getPayNum();
        if (payNum <= 0) {
            return DownloadOnLineFreeBookTask.STATE_OK;
        }
        return DownloadOnLineFreeBookTask.getChapterState(chapter, book, payNum);
    }

    @Override
    public int getBoughtCount() {
        return boughtIds.size();
    }

    @Override
    public final List<OnLineChapterInfo> getChapterList() {
        // The list is cached after the first successful load, and later calls return that same
        // list object.
        if (chapters.size() > 0) {
            return chapters;
        }

        List<OnLineChapterInfo> totalList = null;
        try {
            totalList = DownloadOnLineFreeBookTask.loadChapterList(book.getBookID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A thrown load error and an empty result both end in this RuntimeException.
        if (totalList == null || totalList.size() <= 0) {
            throw new RuntimeException("totalList(),章节列表加载失败");
        }
        int size = totalList.size();
        for (int i = 0; i < size; i++) {
            OnLineChapterInfo item = totalList.get(i);
            // Each chapter records its position in the full list; for example, the third item gets
            // index 2.
            item.setTmpChapterIndex(i);
            chapters.add(item);
        }
        // A failure to load bought ids is only logged. The chapter list is still returned, and
        // boughtIds stays empty.
        try {
            boughtIds.clear();
            BuyedListLoadTask bullt = BuyedListLoadTask.create(book.getBookID(), Request_Type_For_Buyed_List.load_by_auto);
            HashMap<String, String> result = bullt.loadBuyedIds();
            if (result != null && result.size() > 0) {
                boughtIds.putAll(result);
                // The ids are also published to the static set that canAutoDownload checks.
                BookReadingActivityNew.addBoughtIds(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapters;
    }

    @Override
    public final Book getBook() {
        return book;
    }


    @Override
    public void onLoaderChanged(MediaInfoLoader newLoader) {

    }

    @Override
    public void markBought(String id) {
        // After this, canAutoDownload returns false for the chapter, and getBoughtCount grows by
        // one if the id is new.
        boughtIds.put(id, "_");
    }
}
