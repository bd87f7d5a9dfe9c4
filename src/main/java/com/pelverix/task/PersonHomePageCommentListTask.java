package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * Loads one page of a user's dynamics (comments and replies, U:GetUserDynamics).
 */
public class PersonHomePageCommentListTask extends BaseTask {

    @Inject
    UserApi service;

    private final String userId;

    private final int page;

    public PersonHomePageCommentListTask(Context context, String userId, int page) {
        super(context);
        this.userId = userId;
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        // userId and page are sent as given, and no login is required.
        return service.getUserDynamics(userId, page);
    }

    /**
     * Returned so the handler of the result knows which page arrived.
     */
    public int getPage() {
        return page;
    }
}
