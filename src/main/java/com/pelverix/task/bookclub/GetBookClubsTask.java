/*
 * Loads the book-club list for a book by asking CommunityApi for comment counts, keyed by the
 * stored user's id and the given book id; run delegates to loadBookClubs. pageSize is only stored
 * and read back through getPageSize, and it is not sent to the API.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import api.CommunityApi;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookClub;
import com.pelverix.util.AppPreferences;

import java.util.List;

/**
 * task for get book club data.
 */

public class GetBookClubsTask extends BaseTask<List<BookClub>> {

    @Inject
    CommunityApi bookClubApi;
    private String bookId;
    private int pageSize;

    @Override
    protected List<BookClub> run() throws Exception {
        return loadBookClubs();
    }

    public GetBookClubsTask(Context context, String bookId, int pageSize) {
        super(context);
        this.bookId = bookId;
        this.pageSize = pageSize;
    }

    protected List<BookClub> loadBookClubs() throws Exception {
        String userId = AppPreferences.getUser().getUserID();
        // With no stored user id, no request is made and the task yields null instead of a list.
        if (StringUtil.isEmpty(userId))
            return null;
        List<BookClub> bcList = bookClubApi.getCommentCountList(userId, bookId);
        return bcList;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
