/*
 * Task that sends the keyword given at construction to UserApi.searchLenovo and returns its
 * SearchLenovoResult. The keyword is passed unchanged, and, as in LoadSearchDefaultTask, isOpened
 * is overridden to return false.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.SearchLenovoResult;

import api.UserApi;

public class SearchLenovoTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.search();
    }

    @Inject
    UserApi service;

    private String keyword;

    public SearchLenovoTask(Context context, String keyword) {
        super(context);
        this.keyword=keyword;
    }

    protected SearchLenovoResult search() throws Exception {
        return service.searchLenovo(keyword);
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
