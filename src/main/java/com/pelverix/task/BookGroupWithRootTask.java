/*
 * Returns all stored book groups with a root entry of id 0 inserted at the front of the list.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 得到全部图书分组,这个包含根目录
 *
 *
 */
public class BookGroupWithRootTask extends BaseTask<List<BookGroup>> {

    @Inject
    BookGroupDao groupDao;

    @Override
    protected List<BookGroup> run() throws Exception {
        return loadGroupsWithRoot();
    }

    public BookGroupWithRootTask(Context context) {
        super(context);
    }

    protected List<BookGroup> loadGroupsWithRoot() throws Exception {
        List<BookGroup> tmp = groupDao.getAllGroups();
        // A null result becomes an empty list, so the returned list always holds at least the root
        // entry; for example, no stored groups gives a one-item list.
        if (tmp == null) {
            tmp = new ArrayList<>();
        }
        BookGroup rootGroup = new BookGroup(0, "书架根目录");
        tmp.add(0, rootGroup);
        return tmp;
    }

}
