package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * Loads a user's home page (U:GetUserHomePage): profile, reading and comments.
 */
public class PersonHomePageTask extends BaseTask {

    @Inject
    UserApi service;

    private final String userId;

    /**
     * isSelf (the logged-in user's own page) changes only what the screen shows; the page is asked
     * for by id either way.
     */
    public PersonHomePageTask(Context context, String userId, boolean isSelf) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected Object run() throws Exception {
        // No login is needed, even for the user's own page.
        return service.getUserHomePage(userId);
    }
}
