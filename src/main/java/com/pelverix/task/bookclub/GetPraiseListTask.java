/*
 * Loads a list of Praise entries for a book id, choosing between two CommunityApi calls by the
 * latestOnly flag set at construction; run delegates to loadPraises.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import api.CommunityApi;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Praise;

import java.util.List;

/**
 * 获取点赞信息列表
 */

public class GetPraiseListTask extends BaseTask<List<Praise>> {

    @Inject
    CommunityApi bookClubApi;
    private boolean latestOnly = false;
    private String bookId;

    public GetPraiseListTask(Context context, String bookId, boolean latestOnly) {
        super(context);
        this.latestOnly = latestOnly;
        this.bookId = bookId;
    }

    @Override
    protected List<Praise> run() throws Exception {
        return loadPraises();
    }

    protected List<Praise> loadPraises() throws Exception {
        List<Praise> result;
        // When the flag is true, bookId goes to getPostPraises; when it is false, the same id goes
        // to getCommentPraises.
        if (latestOnly) {
            result = bookClubApi.getPostPraises(bookId);
        } else {
            result = bookClubApi.getCommentPraises(bookId);
        }
        return result;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
