/*
 * Imports a local file as a Book and saves it through BookDao. If the file does not exist, it
 * returns null. If BookFileImporter reports the file as already imported against the stored
 * file-name keys, and the database holds a book under the built ID, that stored book is returned
 * without parsing. Otherwise .mobi files are parsed by MobiConverter and all other files by
 * BookFileImporter. The result has its URL cleared before it is saved.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import app.mobi.MobiConverter;

import java.io.File;
import java.util.Map;

/**
 * 导入书籍 <br/>
 */
public class ImportBookTask extends BaseTask {

    @Inject
    BookDao bookDao;

    File bookFile = null;

    public ImportBookTask(Context context, File bookFile) {
        super(context);
        this.bookFile = bookFile;
    }

    @Override
    protected Object run() throws Exception {
        return importBook();
    }

    protected Book importBook() throws Exception {
        Book result = null;

        // A missing file gives null, not an exception.
        if (bookFile.exists()) // 如果文件存在才进行导入操作
        {
            // The check uses the lower-cased absolute path, so the text in any case, in any folder
            // or file name, is rejected.
            if (bookFile.getAbsolutePath().toLowerCase().contains("aireader")) {
                throw new Exception("禁止打开AIReader目录内的书籍！");
            }

            Map<String, String> feks = bookDao.getBookFileNameKeys();

            // 如果已经导入过,判断数据库是否存在该书
            boolean imported = BookFileImporter.isFileImported(bookFile,
                    feks);
            // An imported file whose database row is missing falls through and is imported again.
            if (imported) {

                String bookId = BookFileImporter.buildBookId(bookFile);
                result = bookDao.getBookById(bookId);
                if (result != null) {
                    return result;
                }
            }

            // The app root directory is created before either parser runs.
            IOUtil.mkDir(PathUtil.getAppRootDir());
            // The extension is compared in lower case, so "Book.MOBI" takes the MobiConverter
            // path.
            if (StringUtil.toLowerCase(bookFile.getAbsolutePath()).trim()
                    .endsWith(".mobi")) {
                try {
                    MobiConverter mobiConverter = new MobiConverter(getContext(), bookFile.getAbsolutePath());

                    Book mBook = mobiConverter.parseBook();
                    // The cover URL is set to the book file's own path.
                    mBook.setEbookCoverURL(bookFile.getAbsolutePath());
                    result = mBook;
                } catch (Exception e) {
                    result = null;
                    e.printStackTrace();
                }

            } else {
                Book book = BookFileImporter.createBookFromFile(bookFile);
                BookFileImporter.fillBookInfoFromFile(book.getTmpImportFilePath(),
                        bookFile.getName(), book);
                result = book;

            }

            if (result != null) {
                // Cleared so the saved record carries no URL.
                result.setBookURL(null);
                bookDao.saveBook(result);
            }
        }

        return result;
    }

}
