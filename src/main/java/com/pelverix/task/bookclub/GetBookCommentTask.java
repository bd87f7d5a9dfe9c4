/*
 * Loads a BookCommentNew for one comment id through CommunityApi.getGoodComments; run simply
 * delegates to loadComment.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import api.CommunityApi;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookCommentNew;

/**
 * 获取精华评论的列表
 */

public class GetBookCommentTask extends BaseTask<BookCommentNew> {

    @Inject
    CommunityApi bookClubApi;

    /**
     * The initial 1 never survives construction, because the only constructor assigns commentId,
     * and no setter changes it afterwards.
     */
    private int commentId = 1;

    public GetBookCommentTask(Context context, int commentId) {
        super(context);
        this.commentId = commentId;
    }

    @Override
    protected BookCommentNew run() throws Exception {
        return loadComment();
    }

    protected BookCommentNew loadComment() throws Exception {
        BookCommentNew bcn = bookClubApi.getGoodComments(commentId);
        return bcn;
    }

    public int getCommentId() {
        return commentId;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
