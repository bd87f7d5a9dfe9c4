/*
 * Assigns every book ID in the list to one group with a single DAO call and returns the Integer
 * that setBookGroup gives back.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;

import java.util.List;

/**
 * 将书籍批量添加到分组
 */
public class AddBooksToGroupTask extends BaseTask {

    @Inject
    BookDao bookDao;

    List<String> ids;

    int groupId;

    public AddBooksToGroupTask(Context context, List<String> _ids, int _groupId) {
        super(context);
        this.ids = _ids;
        this.groupId = _groupId;
    }

    @Override
    public Object run() throws Exception {
        return addBooksToGroup();
    }

    public Integer addBooksToGroup() throws Exception {
        // A null or empty list skips the DAO and returns null instead, so callers have to handle a
        // null result.
        if (ids == null || ids.size() == 0)
            return null;
        return bookDao.setBookGroup(ids, groupId);
    }
}
