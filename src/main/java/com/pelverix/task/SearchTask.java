package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.model.Book;
import com.pelverix.util.ReglexUtil.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 在整本书中搜索关键词。每找到一处就发给 callback(边搜边显示)，结束时返回全部结果。
 * 没有传入已打开的阅读器时，先按阅读时的方式打开书籍。
 */
public class SearchTask extends BaseTask {

    /**
     * 搜索结果消息的 what，与 BookReadingActivityNew.SearchResultCallback 一致
     */
    static final int WHAT_SEARCH_RESULT = 1380095568;

    /**
     * 结果最多这么多条
     */
    static final int MAX_RESULTS = 500;

    /**
     * 结果中关键词前后各显示的字数
     */
    private static final int CONTEXT_CHARS = 20;

    private final Handler callback;
    private final String keyword;
    private final Book book;
    private BookPageBuilder reader;

    public SearchTask(Context context, Handler callback, String keyword, Book book, BookPageBuilder reader) {
        super(context);
        this.callback = callback;
        this.keyword = keyword;
        this.book = book;
        this.reader = reader;
    }

    @Override
    protected Object run() throws Exception {
        List<SearchResult> results = new ArrayList<SearchResult>();
        // A null or empty keyword returns no results. An empty keyword would otherwise match at
        // every position.
        if (keyword == null || keyword.length() == 0) {
            return results;
        }
        // A reader opened here is kept in the field for the rest of the run.
        if (reader == null) {
            BookReaderLoader loader = new BookReaderLoader(getContext(), book, ReaderStyle.getInstace(),
                    ReadRecord.getInstance(book.getBookID()), false);
            reader = loader.openReader();
        }
        int count = reader.getChapterCount();
        // MAX_RESULTS caps the results across all chapters, not per chapter.
        for (int i = 0; i < count && results.size() < MAX_RESULTS; i++) {
            String content = reader.readContent(i);
            // Chapters whose content cannot be read are skipped.
            if (content == null) {
                continue;
            }
            String title = reader.getChapterTitle(i);
            for (int pos = content.indexOf(keyword); pos >= 0 && results.size() < MAX_RESULTS;
                 pos = content.indexOf(keyword, pos + keyword.length())) {
                // Up to 20 characters are taken on each side: a hit at 5 of length 2 in 100
                // characters takes 0..27.
                int from = Math.max(0, pos - CONTEXT_CHARS);
                int to = Math.min(content.length(), pos + keyword.length() + CONTEXT_CHARS);
                // \r is dropped and \n becomes a space, so each snippet shows on one line.
                String text = content.substring(from, to).replace("\r", "").replace("\n", " ");
                SearchResult sr = new SearchResult(i, title, keyword, pos, text);
                results.add(sr);
                if (callback != null) {
                    Message msg = callback.obtainMessage(WHAT_SEARCH_RESULT, sr);
                    // Each hit is posted as soon as it is found, and the full list is still
                    // returned at the end.
                    callback.sendMessage(msg);
                }
            }
        }
        return results;
    }
}
