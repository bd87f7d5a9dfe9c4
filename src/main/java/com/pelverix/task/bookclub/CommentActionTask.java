/*
 * Fetches the current user's comment data for a target id, picking the CommunityApi call by an
 * action code: ACTION_ADD loads issued comments and ACTION_REMOVE loads reply comments. run
 * delegates to runAction, which reads the action and targetId fields set by a constructor or by
 * setAction.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import api.CommunityApi;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookCommentNew;

/**
 * 点评相关的类
 */

public class CommentActionTask extends BaseTask<BookCommentNew> {

    /**
     * These are the action codes runAction switches on; any other value makes it throw
     * IllegalArgumentException.
     */
    public static final int ACTION_ADD = 0, ACTION_REMOVE = 1;

    @Inject
    CommunityApi bookClubApi;
    private int targetId = 1;
    private int action;

    /**
     * This constructor leaves action at its default 0, so the task behaves as ACTION_ADD unless
     * setAction is called before it runs.
     */
    public CommentActionTask(Context context, int targetId) {
        super(context);
        this.targetId = targetId;
    }

    public CommentActionTask(Context context, int action, int targetId) {
        super(context);
        this.action = action;
        this.targetId = targetId;
    }

    @Override
    protected BookCommentNew run() throws Exception {
        return runAction();
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    protected BookCommentNew runAction() throws Exception {
        BookCommentNew bcn;
        switch (action) {
            case ACTION_ADD:
                bcn = bookClubApi.getMyIssuedComments(targetId);
                break;
            case ACTION_REMOVE:
                bcn = bookClubApi.getMyReplyComments(targetId);
                break;
            default:
                throw new IllegalArgumentException("Action unknown.");
        }
        return bcn;
    }

    public int getTargetId() {
        return targetId;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
