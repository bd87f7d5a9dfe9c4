/*
 * Lists local imported books whose titles are not among those the server holds for the account.
 * Candidates are books with an existing import file that is not a umd, ebk2 or mobi file. When the
 * user's cache folder does not exist yet, the server's MD5-and-title list is fetched, and each
 * entry is written to a file named by its MD5 with the title as content. Books whose title equals
 * the content of any file in that folder are dropped. The rest are returned, or null when there
 * are no candidates.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import api.UserApi;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.UploadListSaveInfo;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnsyncedBooksTask extends AccountAuthenticatedTask<List<Book>> {

    @Inject
    BookDao bookDao;
    @Inject
    UserApi userApi;

    public UnsyncedBooksTask(Context context) {
        super(context);
    }

    protected List<Book> loadUnsyncedBooks(Account account) throws Exception {
        String userName = account.name;
        if (StringUtil.isEmpty(userName)) {
            return null;
        }
        List<Book> books = bookDao.getBooksByFrom();
        if (books == null || books.size() == 0) {
            return null;
        }
        List<Book> tmpBooks = new ArrayList<Book>();
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            String ppath = PathUtil.getEpubBookPath(book);
            File importFile = null;
            // The epub path is tried first and the temporary import path is the fallback; a book
            // with neither file present is skipped.
            if (IOUtil.fileExist(ppath)) {
                importFile = new File(ppath);
            } else {
                if (IOUtil.fileExist(book.getTmpImportFilePath())) {
                    importFile = new File(book.getTmpImportFilePath());
                }
            }
            if (importFile == null) {
                continue;
            }
            String suffix = IOUtil.getFileSuffix(importFile);
            if (suffix.equalsIgnoreCase(".umd") || suffix.equalsIgnoreCase(".ebk2") || suffix.equalsIgnoreCase(".mobi")) {
                continue;
            }
            tmpBooks.add(book);
        }
        if (tmpBooks.size() == 0) {
            return null;
        }

        String cacheFolder = buildFolderPath(userName);

        // The server list is fetched only while the folder is absent, so an existing folder is
        // never refreshed here. If the call throws, the error is printed and the method goes on
        // with whatever the folder holds.
        if (!IOUtil.fileExist(cacheFolder)) {
            try {
                List<UploadListSaveInfo> serverInfoList = userApi.getMd5ByUserId(userName);
                for (int i = 0; i < serverInfoList.size(); i++) {
                    UploadListSaveInfo uploadListSaveInfo = serverInfoList.get(i);
                    String cacheFilePath = cacheFolder + uploadListSaveInfo.getMD5HasCode();
                    try {
                        FileUtil.saveTextToFilePath(cacheFilePath, uploadListSaveInfo.getBookTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keyed by title, so two local books with the same title collapse to the last one, and
        // matching is exact string equality with the cache file content.
        Map<String, Book> bookMaps = new HashMap<String, Book>();
        for (Book tb : tmpBooks) {
            String title = tb.getBookTitle();
            bookMaps.put(title, tb);
        }

        File cacheDir = new File(cacheFolder);

        // When the folder does not exist, File.list returns null, the loop is skipped and every
        // candidate book is returned.
        String[] fileNames = cacheDir.list();

        if (fileNames != null && fileNames.length > 0) {
            for (String fn : fileNames) {
                try {
                    String fileContent = FileUtil.getTextByFilePath(cacheFolder + fn);
                    if (bookMaps.containsKey(fileContent)) {
                        bookMaps.remove(fileContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new ArrayList<Book>(bookMaps.values());
    }

    @Override
    protected boolean isOpened() {
        return true;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    @Override
    protected List<Book> run(Account account) throws Exception {
        return loadUnsyncedBooks(account);
    }

    private String buildFolderPath(String userName) {
        return PathUtil.getUploadDir() + userName + "/";
    }

    @Override
    public boolean isSingleTask() {
        return true;
    }
}
