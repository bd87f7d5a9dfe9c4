/*
 * Loads the reading records for one sample book for the logged-in account, optionally merging the
 * server's copy into the local DAO first. loadRecords chooses between a plain local read and a
 * sync. convertToRecords rebuilds records from server note entries by unpacking their
 * underscore-separated position string. The task is single and needs the HIGH login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.PageInfoPositionRecordDao.TempSampleBook;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.UpdateUserNotesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadBookRecordsTask extends AccountAuthenticatedTask {

    @Inject
    PageInfoPositionRecordDao recordDao;

    @Inject
    api.UserApi userApi;


    /**
     * When null, loadRecords returns null without touching the DAO.
     */
    private TempSampleBook sampleBook;


    /**
     * 是否从服务器同步数据
     */
    private boolean syncFromServer;

    public LoadBookRecordsTask(Context context, TempSampleBook sampleBook, boolean syncFromServer) {
        super(context);
        this.sampleBook = sampleBook;
        this.syncFromServer = syncFromServer;
    }


    @Override
    public boolean isSingleTask() {
        return true;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadRecords(account);
    }

    protected List<PageInfoPositionRecord> loadRecords(Account account) throws Exception {
        String userId = account.name;
        // An empty account name or a missing book yields null rather than an exception.
        if (StringUtil.isEmpty(userId)) {
            return null;
        }

        if (sampleBook == null) {
            return null;
        }

        // A bookFrom of "0" is always read locally whatever syncFromServer says; getBookFrom must
        // not be null here.
        if (sampleBook.getBookFrom().equals("0")) {
            return recordDao.findByBookId(sampleBook.getBookId());
        }

        if (!syncFromServer) {
            return recordDao.findByBookId(sampleBook.getBookId());
        }
        // The server list is looked up by user id and book id; a null or empty reply returns null,
        // not the local records.
        List<UpdateUserNotesInfo> noteInfoList =  userApi.getUserNoteProgress(userId, sampleBook.getBookId());
        if (noteInfoList == null || noteInfoList.size() == 0) {
            return null;
        }

        List<PageInfoPositionRecord> records = convertToRecords(noteInfoList);
        // Rids already stored are updated and new ones saved, so re-syncing the same server data
        // adds no duplicate rows; the result is then reread from the DAO instead of returning the
        // converted list.
        Map<String, String> allRids = recordDao.getAllRids();
        for (PageInfoPositionRecord r : records) {
            if (allRids.containsKey(r.getRid())) {
                recordDao.updateRecord(r);
            } else {
                recordDao.save(r);
            }
        }
        return recordDao.findByBookId(sampleBook.getBookId());
    }

    /**
     * Returns null for null or empty input, and an empty list when every entry is skipped.
     */
    public static  List<PageInfoPositionRecord> convertToRecords(List<UpdateUserNotesInfo> noteInfoList) throws Exception {
        if(noteInfoList==null||noteInfoList.size()==0){
            return null;
        }
        List<PageInfoPositionRecord> records = new ArrayList<PageInfoPositionRecord>();
        for (UpdateUserNotesInfo tempInfo : noteInfoList) {
            String rawPosition = tempInfo.getRawPosition();
            // Entries with no underscore or fewer than six parts are skipped, and parts past the
            // sixth are ignored; e.g. "3_10_3_42_2_0" gives start 3/10, end 3/42 and page start
            // 2/0.
            if (StringUtil.isEmpty(rawPosition) || !rawPosition.contains("_")) {
                continue;
            }
            String[] indexArray = rawPosition.split("_");
            if (indexArray.length < 6) {
                continue;
            }
            PageInfoPositionRecord p = new PageInfoPositionRecord();
            p.setRid(tempInfo.getRawID());
            p.setChapterIndex(tempInfo.getChapterIndex());
            p.setBookId(tempInfo.getBookID());
            // A non-numeric raw type or position part throws out of the whole conversion; within
            // this method only the last-update date parse is caught.
            p.setActionType(Integer.parseInt(tempInfo.getRawType()));
            p.setRemarksText(tempInfo.getRemark());
            p.setCreateTime(DateUtil.getMillonsByDateStr(tempInfo.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
            int startShowableIndex = Integer.parseInt(indexArray[0]);
            int startIndexOfShowable = Integer.parseInt(indexArray[1]);
            int endShowableIndex = Integer.parseInt(indexArray[2]);
            int endIndexOfShowable = Integer.parseInt(indexArray[3]);
            int pageStartShowableIndex = Integer.parseInt(indexArray[4]);
            int pageStartIndexOfShowable = Integer.parseInt(indexArray[5]);
            p.setStartShowableIndex(startShowableIndex);
            p.setStartIndexOfShowable(startIndexOfShowable);
            p.setEndShowableIndex(endShowableIndex);
            p.setEndIndexOfShowable(endIndexOfShowable);
            p.setPageStartShowableIndex(pageStartShowableIndex);
            p.setPageStartIndexOfShowable(pageStartIndexOfShowable);
            p.setBookTitle(tempInfo.getBookName());
            p.setChapterTitle(tempInfo.getChapterName());
            p.setOriginalText(tempInfo.getOrigText());
            // Converted records are tagged bookFrom "1", which loadRecords does not send to its
            // local-only branch.
            p.setBookFrom("1");
            // If the last-update date can't be parsed, both sync and modify times stay 0, and
            // UploadNotesTask treats a zero sync time as never uploaded.
            long lastModifyTime = 0;
            try {
                lastModifyTime = DateUtil.getMillonsByDateStr(tempInfo.getLastupdateDate(), "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                e.printStackTrace();
            }
            p.setLastSyncTime(lastModifyTime);
            p.setLastModifyTime(lastModifyTime);
            records.add(p);
        }
        return records;
    }

    public boolean isSyncFromServer() {
        return syncFromServer;
    }
}
