/*
 * Finds locally imported books that are not yet uploaded for the signed-in account. For each book
 * from getBooksByFrom, it locates the import file, skips umd, ebk2 and mobi files, and keeps a
 * per-user ".data" JSON record keyed by the MD5 of the file path. The record holds the file's MD5
 * and an upload status. Books whose record has status 1 are skipped. The rest are sent by file MD5
 * to checkBookByMd5, and any the server reports are marked status 1 locally and dropped. Returns
 * the remaining books, or null when none are pending.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import api.BookSeriesApi;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.UploadFileSaveInfo;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PendingUploadBooksTask extends AccountAuthenticatedTask<List<Book>> {

    @Inject
    BookSeriesApi bookSeriesApi;
    @Inject
    BookDao bookDao;


    public PendingUploadBooksTask(Context context) {
        super(context);
    }

    protected List<Book> loadPendingBooks(Account account) throws Exception {
        String userName = account.name;
        if (StringUtil.isEmpty(userName)) {
            return null;
        }
        List<Book> books = bookDao.getBooksByFrom();
        if (books == null || books.size() == 0) {
            return null;
        }

        // tmpBooks is keyed by file MD5 and keeps insertion order, so books with identical file
        // contents collapse to the last one seen. tmpMaps maps each file MD5 to its path MD5 for
        // the record writes after the server check.
        LinkedHashMap<String, Book> tmpBooks = new LinkedHashMap<String, Book>();
        Map<String, String> tmpMaps = new HashMap<String, String>();
        for (Book book : books) {
            // The epub path is tried first and the temporary import path is the fallback; a book
            // with neither file present is skipped.
            String ppath = PathUtil.getEpubBookPath(book);
            File importFile = null;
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

            String bookPath = importFile.getAbsolutePath();
            String bookPathMd5 = MD5Util.toMd5(bookPath);
            // The record lives at uploadDir + userName + "/" + pathMd5 + ".data"; because it is
            // keyed by path, the same file at a new path gets a fresh record and is hashed again.
            String dataPath = buildDataPath(userName, bookPathMd5);
            UploadFileSaveInfo uploadFileSaveInfo = null;
            if (IOUtil.fileExist(dataPath)) {
                // A record that cannot be read or parsed is treated like a missing one, so the
                // file is hashed again and the record rewritten.
                try {
                    String uploadJson = FileUtil.getTextByFilePath(dataPath);
                    if (StringUtil.isNotEmpty(uploadJson)) {
                        uploadFileSaveInfo = GsonUtil.getGson().fromJson(uploadJson, new TypeToken<UploadFileSaveInfo>() {
                        }.getType());
                    }
                } catch (Exception e) {

                }
            }
            // On first sight, the whole file is hashed once and saved with status 0, so later runs
            // reuse the stored MD5 instead of rehashing.
            if (uploadFileSaveInfo == null) {
                String fileMd5 = MD5Util.toMd5(importFile);
                uploadFileSaveInfo = new UploadFileSaveInfo(fileMd5, 0);
                tmpBooks.put(fileMd5, book);
                saveUploadInfo(dataPath, uploadFileSaveInfo);
                tmpMaps.put(fileMd5, bookPathMd5);
                continue;
            }
            // Status 1 means the book is already known to be uploaded, so it is neither checked
            // with the server nor returned.
            if (uploadFileSaveInfo.getUploadStatus() == 1) {
                continue;
            }
            String fileMd5 = uploadFileSaveInfo.getFileMd5();
            tmpBooks.put(fileMd5, book);
            tmpMaps.put(fileMd5, bookPathMd5);
        }

        if (tmpBooks.size() == 0) {
            return null;
        }
        String md5Json = GsonUtil.getGson().toJson(new ArrayList<String>(tmpBooks.keySet()));
        // The request body is a JSON array of the pending file MD5s. A non-empty value in the
        // response marks that MD5 as already held by the server.
        Map<String, String> map = bookSeriesApi.checkBookByMd5(md5Json, userName);
        for (String md5 : map.keySet()) {
            String value = map.get(md5);
            if (StringUtil.isNotEmpty(value)) {
                if (tmpMaps.containsKey(md5)) {
                    try {
                        String bookPathMd5 = tmpMaps.get(md5);
                        String dataPath = buildDataPath(userName, bookPathMd5);
                        UploadFileSaveInfo uploadFileSaveInfo = new UploadFileSaveInfo(md5, 1);
                        // Writing status 1 lets later runs skip this book without asking the
                        // server; a failed write is ignored, and the book is still removed from
                        // this result.
                        FileUtil.saveTextToFilePath(dataPath, GsonUtil.getGson().toJson(uploadFileSaveInfo));
                    } catch (Exception e) {
                    }
                }
                tmpBooks.remove(md5);
            }
        }
        return new ArrayList<Book>(tmpBooks.values());
    }

    private String buildDataPath(String userName, String key) {
        return PathUtil.getUploadDir() + userName + "/" + key + ".data";
    }

    private void saveUploadInfo(String dataPath, UploadFileSaveInfo nInfo) {
        try {
            FileUtil.saveTextToFilePath(dataPath, GsonUtil.getGson().toJson(nInfo));
        } catch (Exception e) {

        }
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    @Override
    protected List<Book> run(Account account) throws Exception {
        return loadPendingBooks(account);
    }

    @Override
    public boolean isSingleTask() {
        return true;
    }
}
