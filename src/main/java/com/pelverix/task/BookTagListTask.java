/*
 * Fetches book tags by book ID, or by the tag name passed as a category ID when the ID is blank.
 * Returns null when both are null or blank.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookTag;

import java.util.List;

import api.BookApi;

public class BookTagListTask extends BaseTask {

    @Inject
    BookApi service;

    private String tagId;

    private String tagName;

    public BookTagListTask(Context context, String _tagId, String _tagName) {
        super(context);
        this.tagId = _tagId;
        this.tagName = _tagName;
    }

    @Override
    protected Object run() throws Exception {
        return fetchTags();
    }

    @Override
    protected boolean isOpened() {
        return true;
    }

    protected List<BookTag> fetchTags() throws Exception {
        // The ID is trimmed before it is sent. The name is checked in its trimmed form but sent as
        // it was given.
        if (tagId != null && tagId.trim().length() > 0)
            return service.getBookTagsByBookId(tagId.trim());
        else {
            if (tagName != null && tagName.trim().length() > 0)
                return service.getBookTagsByCategoryId(tagName);
        }
        return null;
    }
}
