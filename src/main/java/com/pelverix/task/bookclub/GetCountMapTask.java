/*
 * Fetches a map of named counts from CommunityApi.getCommentTotalCounts and returns it unchanged;
 * run delegates to loadCounts. The task takes no parameters, so every instance makes the same
 * request.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import api.CommunityApi;
import com.pelverix.base.BaseTask;

import java.util.HashMap;

/**
 * 获取点评、讨论、点赞、回复各个数量
 */

public class GetCountMapTask extends BaseTask<HashMap<String, Integer>> {

    @Inject
    CommunityApi bookClubApi;

    public GetCountMapTask(Context context) {
        super(context);
    }

    @Override
    protected HashMap<String, Integer> run() throws Exception {
        return loadCounts();
    }

    protected HashMap<String, Integer> loadCounts() throws Exception {
        return bookClubApi.getCommentTotalCounts();
    }

}
