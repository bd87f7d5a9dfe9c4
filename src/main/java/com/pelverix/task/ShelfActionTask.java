/*
 * Adds a book to, or removes it from, the user's favourites or shelf through BookApi, then updates
 * the matching local record. The type constants select favourite or shelf, and the action
 * constants select add or remove. The server call always comes first and its result is returned.
 * Login is checked at the HIGH level before run receives the account.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.util.EventTracker;

import java.util.HashMap;
import java.util.Map;

import api.BookApi;
import app.task.FavouriteTask;

/**
 * 收藏/取消收藏某本书，或将其放入/移出书架
 */
public class ShelfActionTask extends AccountAuthenticatedTask<Boolean> {

    public static final int TYPE_FAVORITE = 1;

    public static final int TYPE_SHELF = 2;

    public static final int ACTION_ADD = 1;

    public static final int ACTION_REMOVE = 2;

    @Inject
    BookApi service;
    private String itemId;
    private int type;
    private int action;

    @Override
    protected Boolean run(Account account) throws Exception {
        return execute(account);
    }

    public ShelfActionTask(Context context, String itemId, int type, int action) {
        super(context);
        this.itemId = itemId;
        this.type = type;
        this.action = action;
    }

    protected Boolean execute(Account account) throws Exception {
        boolean success = this.service.addOrRemoveFavourite(itemId, type, action);
        // For favourites, the event is tracked and FavoriteUtil updated only when the server
        // reports success; any action other than ACTION_ADD counts as a removal.
        if (type == TYPE_FAVORITE) {
            Map<String, Object> map = new HashMap<String, Object>();
            // account.name serves as the user id in the tracked event's parameters.
            map.put("uid", account.name);
            map.put("iid", itemId);
            if (success) {
                if (action == ACTION_ADD) {
                    EventTracker.trackEvent(getContext(), "MAddFav", map);
                    FavoriteUtil.addBookId(itemId);
                } else {
                    EventTracker.trackEvent(getContext(), "MRmFav", map);
                    FavoriteUtil.removeBookId(itemId);
                }
            }
        }
        else if (type == TYPE_SHELF) {
            // For shelf items the FavouriteTask cache is updated whatever the server returned,
            // e.g. an add that the server rejects still puts itemId in the cache.
            if (action == ACTION_ADD) {
                FavouriteTask.addToCache(itemId);
            } else if (type == TYPE_SHELF) {
                FavouriteTask.removeFromCache(itemId);
            }
        }
        return success;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    public String getItemId() {
        return itemId;
    }

    public int getAction() {
        return action;
    }
}
