/*
 * Syncs reading progress in both directions between local read records and the account's cloud
 * shelf. It builds a progress entry for each local read record whose book is in the book table, is
 * not imported, and has an ID that differs from its MD5 ID. It saves those entries locally under
 * the user, pushes them to the server, then fetches the server list. Server entries that differ
 * from the local progress table update read records when they are at least as far along, and are
 * saved to the table. The result is the whole local progress table in reversed order, and each
 * step's timing is appended to a log that getLog returns.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UpdateProgressDao;
import com.pelverix.db.UserDao;
import com.pelverix.model.Book;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.UpdateProgressParam;

import api.UserApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadProgressSyncTask extends AccountAuthenticatedTask<List<UpdateProgressParam>> {

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    BookDao bookDao;

    @Inject
    UpdateProgressDao progressDao;

    @Inject
    ProgressSyncDateDao syncDateDao;

    @Inject
    UserDao userDao;

    @Inject
    UserApi service;

    private String syncTag;

    /**
     * Set only after a successful push and fetch; stays "" when the run returns early.
     */
    private String lastUpdateDate = "";

    /**
     * Rebuilt on each run; getLog returns "" before the first run.
     */
    StringBuilder log = null;

    @Override
    protected List<UpdateProgressParam> run(Account account) throws Exception {
        return syncProgress(account);
    }

    public ReadProgressSyncTask(Context context) {
        super(context);
    }

    protected List<UpdateProgressParam> syncProgress(Account account) throws Exception {

        log = new StringBuilder();
        String userId = account.name;

        long start = System.currentTimeMillis();
        log.append("开始时间:").append(String.valueOf(start)).append("\n");

        List<ReadRecord> readRecordList = readRecordDao.getAllReadRecords();
        long tmpTime = System.currentTimeMillis();
        log.append("readRecordListTime:").append(String.valueOf(tmpTime - start)).append("\n");
        List<UpdateProgressParam> serverBookList = new ArrayList<UpdateProgressParam>();
        for (ReadRecord rr : readRecordList) {
            if (rr != null) {
                String bookId = rr.getBookID();
                if (bookId != null && bookId.trim().length() != 0) {

                    Book book = null;
                    // A lookup failure is printed and only that record is skipped, not the whole
                    // sync.
                    try {
                        book = bookDao.getBookById(bookId);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // Only books with a server-side identity are sent: imported books, and books
                    // whose ID equals their MD5 ID, stay local.
                    if (book != null && !book.isImportedBook() && !book.getBookID().equalsIgnoreCase(book.getMd5BookId())) {

                        UpdateProgressParam param = new UpdateProgressParam(rr.getBookID(), rr.getChapterIndex(), rr.getProgressOfChapter(), rr.getProgressOfAll(), rr.getLastReadDate());
                        param.setBookTitle(book.getBookTitle());
                        param.setBookAuthor(book.getBookAuthor());
                        param.setBookCoverURL(book.getBookCoverURL());
                        param.setEbookURL(book.getBookURL());
                        param.setBookSize(book.getBookSize());
                        param.setBookScore((int) book.getBookScore());
                        param.setBookid(book.getBookID());
                        serverBookList.add(param);
                    }
                }
            }
        }

        long tmpTime2 = System.currentTimeMillis();

        log.append("paramTime:").append(String.valueOf(tmpTime2 - tmpTime)).append("\n");

        for (UpdateProgressParam param : serverBookList) {
            // The row key sid is book ID plus user ID, e.g. "b1" and "u9" give "b1u9", so saving
            // the same book for the same user again reuses the key.
            param.setSid(param.getBookid() + userId);
            param.setUserId(userId);
            progressDao.save(param);
        }

        long tmpTime3 = System.currentTimeMillis();

        log.append("saveParamsTime:").append(String.valueOf(tmpTime3 - tmpTime2)).append("\n");

        ProgressSyncDate psd = syncDateDao.getProgressSyncDate(userId);
        long tmpTime4 = System.currentTimeMillis();

        log.append("readConfigTime:").append(String.valueOf(tmpTime4 - tmpTime3)).append("\n");
        // 没有登录，不同步书架
        if (StringUtil.isEmpty(userId)) {
            return null;
        }
        // Without a stored password the server calls are skipped, although local progress rows
        // were already saved above.
        if (StringUtil.isEmpty(getLoginPwd())) {
            return null;
        }

        // 先把自己书架上的书同步到服务器上
        boolean hasSync = service.syncCloudBooks(serverBookList);
        // A failed push ends the run with null before any fetch, so the sync date is not saved.
        if (!hasSync) {
            return null;
        }

        List<UpdateProgressParam> resultList = service.getProgressBooksByUser(account.name, getLoginPwd());

        long tmpTime5 = System.currentTimeMillis();


        log.append("serviceTime:").append(String.valueOf(tmpTime5 - tmpTime4)).append("\n");

        // Stamped with local time in "yyyy-MM-dd HH:mm:ss" once the fetch returns, whatever it
        // contains.
        psd.setLastUpdateDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        psd.setUserId(userId);

        lastUpdateDate = psd.getLastUpdateDate();

        syncDateDao.saveProgressSyncDate(psd);

        List<UpdateProgressParam> oldParamList = progressDao.findByUserId(userId);
        Map<String, String> oldParamMap = new HashMap<String, String>();
        if (oldParamList != null && oldParamList.size() > 0) {
            for (UpdateProgressParam p : oldParamList) {
                // The fingerprint joins book ID, last-read date, total percent and chapter
                // percent; a server entry with an identical fingerprint is skipped as already
                // known.
                oldParamMap.put(p.getBookid() + p.getLastReadDate() + p.getTotalPercent() + p.getPerInChapter(), "");
            }
        }

        // 用云端返回的数据更新本地数据
        if (resultList != null && resultList.size() > 0) {
            // The server list is applied in reverse, so when one book appears more than once, the
            // entry nearer the front of the server list is saved last.
            Collections.reverse(resultList);
            // Only the keys matter: they mark books that already have a local read record.
            Map<String, Object> rrMap = new HashMap<String, Object>();
            for (ReadRecord rr : readRecordList) {
                rr.setUserId(userId);
                rrMap.put(rr.getBookID(), null);
            }
            for (UpdateProgressParam p : resultList) {
                if(oldParamMap.containsKey(p.getBookid() + p.getLastReadDate() + p.getTotalPercent() + p.getPerInChapter())){
                    continue;
                }
                try {
                    ReadRecord rr = null;
                    // A book without a local record starts from a fresh ReadRecord.getInstance;
                    // otherwise the latest stored record is loaded.
                    if (!rrMap.containsKey(p.getBookid())) {
                        rr = ReadRecord.getInstance(p.getBookid());
                    } else {
                        rr = readRecordDao.getLastReadRecord(p.getBookid());
                    }
                    // Local position is overwritten only when server total progress is equal or
                    // greater: local 0.4 against server 0.6 updates, local 0.7 against 0.6 keeps
                    // the local record. The server entry is saved to the progress table either
                    // way.
                    if (rr.getProgressOfAll() <= p.getTotalPercent()) {
                        rr.setBookID(p.getBookid());
                        rr.setChapterIndex(p.getChapter());
                        rr.setUserId(userId);
                        rr.setProgressOfAll(p.getTotalPercent());
                        rr.setProgressOfChapter(p.getPerInChapter());
                        readRecordDao.saveReadRecord(rr);
                    }

                    p.setSid(p.getBookid() + userId);
                    p.setUserId(userId);
                    progressDao.save(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 获取全部
        List<UpdateProgressParam> allData = progressDao.findByUserId(userId);
        // Returned in the reverse of the order findByUserId gives.
        Collections.reverse(allData);

        long tmpTime6 = System.currentTimeMillis();


        log.append("saveServerDataTime:").append(String.valueOf(tmpTime6 - tmpTime5)).append("\n");

        return allData;
    }

    public String getLog() {
        return log == null ? "" : log.toString();
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
