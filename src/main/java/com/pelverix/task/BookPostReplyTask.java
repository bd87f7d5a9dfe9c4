/*
 * Fetches one page of post replies for a book from the community API. The page number stays
 * readable through getPageNo, so a caller can tell which page a result belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookPostReply;

import api.CommunityApi;

public class BookPostReplyTask extends BaseTask {

    @Inject
    CommunityApi service;

    private final String bookId;

    /**
     * The default of 1 is always replaced by the value passed to the constructor.
     */
    private int pageNo = 1;

    public BookPostReplyTask(Context context, String _bookId, int _pageNo) {
        super(context);
        this.bookId = _bookId;
        this.pageNo = _pageNo;
    }

    @Override
    protected Object run() throws Exception {
        return fetchReply();
    }

    protected BookPostReply fetchReply() throws Exception {
        return service.getPostReplies(bookId, pageNo);
    }

    public int getPageNo() {
        return pageNo;
    }
}
