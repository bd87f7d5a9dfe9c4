/*
 * Loads a map of book ids from the book DAO. When a keyword is given and found among the map's
 * keys, it appends that keyword to a record file for the current day. The path comes from
 * BookAddRecordTask.recordFilePath() with the date in "yyyy-MM-dd" form as the tag, so
 * BookAddRecordTask can read that day's list back as book ids.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索可读书task
 *
 * 
 */
public class SearchHistoryTask extends BaseTask<Map<String, String>> {

    @Inject
    BookDao bookDao;

    @Override
    protected boolean isOpened() {
        return false;
    }

    private String keyword;

    @Override
    protected Map<String, String> run() throws Exception {
        return loadMap();
    }

    public SearchHistoryTask(Context context) {
        super(context);
    }

    public SearchHistoryTask(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    protected Map<String, String> loadMap() throws Exception {
        Map<String, String> temp = bookDao.getCategoryOneBookIds();
        if (StringUtil.isNotEmpty(keyword)) {
            // Only keys present in the map are recorded, so an unknown keyword leaves the file
            // untouched; the map must be non-null whenever a keyword is set.
            if (temp.containsKey(keyword)) {
                recordSearch(keyword);
            }
        }
        return temp;
    }

    private void recordSearch(String keyword) {
        // Any read, parse or write failure is swallowed, so recording never changes the returned
        // map.
        try {
            String filePath = BookAddRecordTask.recordFilePath(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
            List<String> bookIDs = null;
            if (IOUtil.fileExist(filePath)) {
                String bookIDJsonText = FileUtil.getTextByFilePath(filePath);
                bookIDs = GsonUtil.getGson().fromJson(bookIDJsonText, new TypeToken<List<String>>() {
                }.getType());
            }
            if (bookIDs == null) {
                bookIDs = new ArrayList<>();
            }
            // Duplicates are not checked, so the same keyword searched twice in one day appears
            // twice. The whole list is then rewritten as JSON.
            bookIDs.add(keyword);
            FileUtil.saveTextToFilePath(filePath, GsonUtil.getGson().toJson(bookIDs));
        } catch (Exception e) {

        }
    }

}
