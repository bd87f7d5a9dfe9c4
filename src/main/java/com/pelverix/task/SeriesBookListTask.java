/*
 * Loads one page of a series' books with the tag "myseries" when the local user created the
 * Special, and "series" otherwise. The constructor that takes only a series ID leaves special
 * null, so it always sends "series".
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import java.util.List;

import api.BookApi;

/**
 * 当前用户是专题创建者时传 myseries，否则传 series
 */
public class SeriesBookListTask extends BaseTask {

    @Inject
    BookApi service;

    private String seriesId;

    private Special special;

    private int pageNo;

    public SeriesBookListTask(Context context, Special _seriesBook, int _pageNo) {
        super(context);
        this.special = _seriesBook;
        // The series ID is copied from the Special when the task is built, so changes to the
        // Special after that do not change which series is requested.
        this.seriesId = _seriesBook.getSeriesID();
        this.pageNo = _pageNo;
    }

    public SeriesBookListTask(Context context, String _seriesId, int _pageNo) {
        super(context);
        this.seriesId = _seriesId;
        this.pageNo = _pageNo;
    }

    @Override
    public Object run() throws Exception {
        return fetchSeriesBooks();
    }

    public List<Book> fetchSeriesBooks() throws Exception {

        boolean isMySeries = false;

        if (special != null) {

            User user = AppPreferences.getUser();
            if (user != null) {
                // Both IDs pass through StringUtil.replaceTrim_R_N and are compared ignoring case,
                // so "AB12" and "ab12" count as the same user.
                String createUserID = StringUtil.replaceTrim_R_N(special.getCreateUserID());
                String localUserID = StringUtil.replaceTrim_R_N(user.getUserID());
                if (localUserID.equalsIgnoreCase(createUserID)) {
                    isMySeries = true;
                }
            }
        }

        String seriesTag = isMySeries ? "myseries" : "series";

        return service.getBooksBySeriesId(seriesId, pageNo, seriesTag);
    }

    public int getPageNo() {
        return pageNo;
    }

}
