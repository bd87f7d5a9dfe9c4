/*
 * Unpacks a stored book file into the book's own directory, by a method chosen from the book's
 * type, and reports true when no exception was thrown. The source path and the target directory
 * both come from PathUtil. The retry count is overridden to 0.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;

import app.content.EpubUtil;

public class BookExtractTask extends BaseTask {

    Book book;

    public BookExtractTask(Context context, Book _book) {
        super(context);
        this.book = _book;
    }

    @Override
    public Object run() throws Exception {
        return unzipBook();
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    public Boolean unzipBook() throws Exception {
        extractBook(book);
        return true;
    }

    private String extractBook(Book book) throws Exception {
        final String epub_name = PathUtil.getEpubBookPath(book);
        // A missing source file fails the task with an exception that names the path, before any
        // directory is created.
        if (!new File(epub_name).exists()) {
            throw new Exception("源文件:" + epub_name + "不存在!");
        }
        String target_name = PathUtil.getBookDir(book);
        IOUtil.mkDir(target_name);
        // EPUB and PDF are both unzipped with EpubUtil, and TXT goes through
        // BookDownloadRoboTask.unZipTxt. EBK2 and UMD leave the new directory as it is, and any
        // other type throws.
        if (book.getBookType() == Book.BookType.EPUB || book.getBookType() == Book.BookType.PDF)
            EpubUtil.unzip(epub_name, target_name);
        else if (book.getBookType() == Book.BookType.TXT) {
            //如果是TXT，则需要处理
            BookDownloadRoboTask.unZipTxt(epub_name, book);
        }
        //EBK2或UMD不做处理
        else if (book.getBookType() == Book.BookType.EBK2) {
        } else if (book.getBookType() == Book.BookType.UMD) {

        } else
            throw new RuntimeException("未受支持的书籍格式-3");
        // unzipBook ignores this directory path and returns true.
        return target_name;
    }

}
