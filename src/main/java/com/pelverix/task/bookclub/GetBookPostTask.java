/*
 * Loads one page of book posts, in the order given by postOrder, through
 * CommunityApi.getBookPosts; run delegates to loadPost. Both values are fixed by the constructor
 * and can be read back through their getters.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import api.CommunityApi;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.Orderable;
import com.pelverix.model.BookPost;

/**
 * task for get book post data.
 */

public class GetBookPostTask extends BaseTask<BookPost> {

    @Inject
    CommunityApi bookClubApi;
    private int pageNo = 1;
    private final Orderable postOrder;

    @Override
    protected BookPost run() throws Exception {
        return loadPost();
    }

    public GetBookPostTask(Context context, int pageNo, Orderable postOrder) {
        super(context);
        this.pageNo = pageNo;
        this.postOrder = postOrder;
    }

    protected BookPost loadPost() throws Exception {
        // The API takes the order first and the page second, which is the reverse of the
        // constructor's parameter order.
        BookPost result = bookClubApi.getBookPosts(postOrder, pageNo);
        return result;
    }

    public int getPageNo() {
        return pageNo;
    }

    public Orderable getPostOrder() {
        return postOrder;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
