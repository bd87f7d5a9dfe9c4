/*
 * Loads one page of comments for a target id in a chosen order through
 * CommunityApi.getBookComments; run delegates to loadComment.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import api.CommunityApi;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.Orderable;
import com.pelverix.model.BookCommentNew;

/**
 * task for load book comment data.
 */

public class GetCommentByTypeTask extends BaseTask<BookCommentNew> {

    @Inject
    CommunityApi bookClubApi;
    /**
     * The default 1 never survives construction, since the only constructor assigns pageNo.
     */
    private int pageNo = 1;
    private final String targetId;
    private Orderable commentOrder;

    public GetCommentByTypeTask(Context context, String targetId, Orderable commentOrder, int pageNo) {
        super(context);
        this.targetId = targetId;
        this.pageNo = pageNo;
        this.commentOrder = commentOrder;
    }

    @Override
    protected BookCommentNew run() throws Exception {
        return loadComment();
    }

    protected BookCommentNew loadComment() throws Exception {
        BookCommentNew bcn = null;
        // An empty or null target id skips the network call, and the task yields null rather than
        // throwing.
        if (StringUtil.isEmpty(targetId)) {
            return bcn;
        }
        bcn = bookClubApi.getBookComments(targetId, commentOrder, pageNo);
        return bcn;
    }

    public int getPageNo() {
        return pageNo;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
