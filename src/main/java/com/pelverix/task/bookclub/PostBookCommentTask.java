/*
 * Publishes a book comment for a signed-in account through CommunityApi.addBookComment and returns
 * the API's string result. Because it extends AccountAuthenticatedTask, run receives an Account,
 * and the task asks for the HIGH login-check level.
 */
package com.pelverix.task.bookclub;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import api.CommunityApi;

/**
 * 发布图书点评
 */

public class PostBookCommentTask extends AccountAuthenticatedTask<String> {

    @Inject
    CommunityApi bookClubApi;
    private String bookId, refId, content;
    /**
     * The default 4 is always overwritten, because the only constructor assigns rating.
     */
    private int rating = 4;

    @Override
    protected String run(Account account) throws Exception {
        return postComment(account);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    public PostBookCommentTask(Context context, String bookId, String refId, String content, int rating) {
        super(context);
        this.bookId = bookId;
        this.refId = refId;
        this.content = content;
        this.rating = rating;
    }

    protected String postComment(Account account) throws Exception {
        final String userID = account.name;
        // The checks run in this order: the account name must match a stored user in userDao, then
        // bookId and content must be non-empty. The first failed check throws and nothing is sent,
        // while refId is passed through unchecked.
        if (userDao.findByUserId(userID) == null)
            throw new Exception("请先登录");
        if (StringUtil.isEmpty(bookId))
            throw new IllegalArgumentException("Book id is null.");
        if (StringUtil.isEmpty(content))
            throw new IllegalArgumentException("Comment content is null.");
        return bookClubApi.addBookComment(bookId, refId, content, rating);
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
