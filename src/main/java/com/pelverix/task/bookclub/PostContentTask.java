/*
 * Publishes a new post with the given text through CommunityApi.addPost and returns the API's
 * Boolean result; run delegates to postContent.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import api.CommunityApi;
import com.pelverix.base.BaseTask;

/**
 * 图书社区发贴类
 */

public class PostContentTask extends BaseTask<Boolean> {

    @Inject
    CommunityApi bookClubApi;
    private final String content;

    public PostContentTask(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected Boolean run() throws Exception {
        return postContent();
    }

    /**
     * 用于发布新的帖子
     */
    protected Boolean postContent() throws Exception {
        // Empty or null content throws before any request is made, so the task fails instead of
        // posting nothing.
        if (StringUtil.isEmpty(content))
            throw new IllegalArgumentException("Post content is null");
        return bookClubApi.addPost(content);
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
