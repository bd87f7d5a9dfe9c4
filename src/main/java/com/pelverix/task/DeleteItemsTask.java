package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从书架删除分组和书籍。groupsWithBooks 为 true 时分组里的书一起删除，否则这些书回到书架根目录。
 * 删除书籍时去掉它的阅读记录，下载的书还删掉解压目录；导入书籍的原文件不动。
 */
public class DeleteItemsTask extends BaseTask {

    @Inject
    BookDao bookDao;

    @Inject
    BookGroupDao bookGroupDao;

    @Inject
    ReadRecordDao readRecordDao;

    private final List<Integer> groupIds;
    private final List<String> bookIds;
    private final boolean groupsWithBooks;

    public DeleteItemsTask(Context context, List<Integer> groupIds, List<String> bookIds, boolean groupsWithBooks) {
        super(context);
        this.groupIds = groupIds;
        this.bookIds = bookIds;
        this.groupsWithBooks = groupsWithBooks;
    }

    @Override
    protected Object run() throws Exception {
        // The ids are copied into a new list so that adding group books never changes the caller's
        // bookIds list.
        List<String> ids = new ArrayList<String>();
        if (bookIds != null) {
            ids.addAll(bookIds);
        }
        if (groupIds != null && groupIds.size() > 0) {
            if (groupsWithBooks) {
                List<Book> inGroups = bookDao.getBooksByGroupIds(groupIds);
                if (inGroups != null) {
                    for (Book b : inGroups) {
                        // A book listed both by id and through a group is deleted only once.
                        if (!ids.contains(b.getBookID())) {
                            ids.add(b.getBookID());
                        }
                    }
                }
            } else {
                // Books move back to the shelf root before their groups are deleted, so none
                // points at a removed group.
                bookDao.resetGroupIds(groupIds);
            }
            bookGroupDao.deleteGroups(groupIds);
        }
        if (ids.size() > 0) {
            // Books are read before the rows are deleted, because their data is needed afterwards
            // to clear read records and unzip directories.
            List<Book> books = bookDao.getBooksByIds(ids);
            bookDao.deleteBooksByIds(ids);
            if (books != null) {
                for (Book b : books) {
                    readRecordDao.deleteByBookId(b.getBookID());
                    deleteUnzipDir(b);
                }
            }
        }
        return null;
    }

    private static void deleteUnzipDir(Book book) {
        // Imported books keep their source files. With no unzip root, nothing is deleted.
        if (book.isImportedBook() || PathUtil.getBooksUnzipDir() == null) {
            return;
        }
        String dir = PathUtil.getBookDir(book);
        // Only a path that starts with the unzip root and is longer than it is removed, so the
        // root itself is never deleted.
        if (dir != null && dir.startsWith(PathUtil.getBooksUnzipDir()) && dir.length() > PathUtil.getBooksUnzipDir().length()) {
            IOUtil.deleteDir(new File(dir));
        }
    }
}
