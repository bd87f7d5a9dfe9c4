/*
 * Looks up a single book group in the local database by the id string given at construction. run()
 * returns the DAO's result unchanged, so a caller must handle whatever the DAO yields for an
 * unknown id.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;

/**
 * 得到书籍分组
 *
 *
 */
public class BookGroupLoadTask extends BaseTask {
    @Inject
    BookGroupDao groupDao;
    String groupId;
    String groupName;

    @Override
    protected Object run() throws Exception {
        return loadGroup();
    }

    public BookGroupLoadTask(Context context, String groupId, String groupName) {
        super(context);
        this.groupId=groupId;
        this.groupName=groupName;
    }


    protected BookGroup loadGroup() throws Exception {
        BookGroup bookGroup = groupDao.getGroupByTagId(this.groupId);
        return bookGroup;
    }
}
