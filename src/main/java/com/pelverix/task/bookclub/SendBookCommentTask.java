/*
 * Sends a reply to a comment, post or chapter discussion, choosing the API by requestType, and
 * returns the API's Boolean result; run delegates to sendComment.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import api.CommunityApi;
import api.UserApi;
import com.pelverix.base.BaseTask;

/**
 * 发送点评类
 */

public class SendBookCommentTask extends BaseTask<Boolean> {

    private String typeId, segmentId, content;

    private RequestType requestType = RequestType.Comment;

    public SendBookCommentTask(Context context, String typeId, String segmentId, String content, RequestType requestType) {
        super(context);
        this.typeId = typeId;
        this.segmentId = segmentId;
        this.content = content;
        this.requestType = requestType;
    }

    @Override
    protected Boolean run() throws Exception {
        return sendComment();
    }

    /**
     * 回复别人发布的点评
     */
    protected Boolean sendComment() throws Exception {
        // typeId and content must be non-empty, or the task throws before any request; segmentId
        // is forwarded unchecked.
        if (StringUtil.isEmpty(typeId))
            throw new IllegalArgumentException("typeId is null.");
        if (StringUtil.isEmpty(content))
            throw new IllegalArgumentException("content is null.");
        boolean result = false;
        // Comment and Seek use CommunityApi's comment and post reply calls, and Chapter uses
        // UserApi.createDiscussReply, each with typeId, segmentId and content. A null requestType
        // sends nothing and yields false.
        if (requestType == RequestType.Comment) {
            result = new CommunityApi().addCommentReply(typeId, segmentId, content);
        } else if (requestType == RequestType.Seek) {
            result = new CommunityApi().addPostReply(typeId, segmentId, content);
        } else if (requestType == RequestType.Chapter) {
            result = new UserApi().createDiscussReply(typeId, segmentId, content);
        }
        return result;
    }

    @Override
    protected boolean isOpened() {
        return true;
    }
}
