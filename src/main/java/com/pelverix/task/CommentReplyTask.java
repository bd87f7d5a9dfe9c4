/*
 * Fetches one page of replies to a comment from the community service; the page number comes from
 * the constructor, and getPage lets a callback tell which page a result belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import api.CommunityApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.CommentReplyNew;

public class CommentReplyTask extends BaseTask {

    @Inject
    CommunityApi commentService;

    private final String commentId;
    private int page = 1;

    public CommentReplyTask(Context context,String commentId, int page)
    {
        super(context);
        this.commentId=commentId;
        this.page = page;
    }

    protected CommentReplyNew fetchCommentReply() throws  Exception
    {
        return commentService.getCommentReplies(commentId, page);
    }

    @Override
    protected Object run() throws Exception {
        return fetchCommentReply();
    }

    public int getPage() {
        return page;
    }
}
