/*
 * Uploads locally changed reading records for the logged-in account as one JSON batch, then marks
 * them synced. uploadNotes picks records that were never synced or were modified after their last
 * sync. It converts each into an UpdateUserNotesInfo, with its position packed by
 * buildRawPosition, and sends the list through the user API. Only on success are sync times
 * stamped and records in delete state removed. The task is single, needs the HIGH login level, and
 * returns false whenever nothing is sent or the server refuses.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.UpdateUserNotesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadNotesTask extends AccountAuthenticatedTask<Boolean> {

    @Inject
    PageInfoPositionRecordDao recordDao;

    @Inject
    api.UserApi userApi;

    public UploadNotesTask(Context context) {

        super(context);
    }

    @Override
    protected Boolean run(Account account) throws Exception {
        return uploadNotes(account);
    }

    @Override
    public boolean isSingleTask() {
        return true;
    }

    protected Boolean uploadNotes(Account account) throws Exception {
        String userId = account.name;
        if (StringUtil.isEmpty(userId)) {
            return false;
        }

        // An empty user id or an empty local store also returns false, so false alone doesn't tell
        // these cases from a refused upload.
        List<PageInfoPositionRecord> records = recordDao.getLocalRecords();
        if (records == null || records.size() == 0) {
            return false;
        }
        List<PageInfoPositionRecord> localRecords = new ArrayList<>();
        for (PageInfoPositionRecord record : records) {
            long lastModifyTime = record.getLastModifyTime();
            long lastUpdateTime = record.getLastSyncTime();
            // A zero sync time means never uploaded; otherwise only a modify time strictly after
            // the sync time counts, e.g. modified 5000 and synced 5000 is skipped, while 5001 is
            // sent.
            if (lastUpdateTime == 0) {
                localRecords.add(record);
            } else {
                if (lastModifyTime > lastUpdateTime) {
                    localRecords.add(record);
                }
            }
        }

        if (localRecords.size() == 0) {
            LogUtil.d(tag, "本次无上传的笔记!");
            return false;
        }
        List<UpdateUserNotesInfo> updateUserNotesInfoList = new ArrayList<>();
        Map<String, String> needDeleteMap = new HashMap<String, String>();
        for (PageInfoPositionRecord record : localRecords) {
            UpdateUserNotesInfo info = new UpdateUserNotesInfo();
            info.setBookID(record.getBookId());
            info.setRawID(record.getRid());
            info.setRawType("" + record.getActionType());
            // 构造rawPosition字段
            info.setRawPosition(buildRawPosition(record));
            info.setChapterID("");
            // Op state 2 is sent with chapter index -1, and its rid is kept for local deletion
            // after a successful upload.
            if (record.getOpState() == 2) {
                info.setChapterIndex(-1);
                needDeleteMap.put(record.getRid(), "");
            } else {
                info.setChapterIndex(record.getChapterIndex());
            }

            // Only note records carry remark text; every other type sends an empty remark.
            if (record.getActionType() == PageInfoPositionRecord.ACTION_TYPE_NOTES) {
                info.setRemark(record.getRemarksText());
            } else {
                info.setRemark("");
            }
            info.setLastupdateDate(DateUtil.formatDate(record.getLastModifyTime(), "yyyy-MM-dd HH:mm:ss"));
            info.setCreateDate(DateUtil.formatDate(record.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            info.setBookName(record.getBookTitle());
            info.setChapterName(record.getChapterTitle());
            info.setOrigText(record.getOriginalText());
            // Percent and file name are always sent as 0 and empty.
            info.setPersent(0F);
            info.setFileName("");
            updateUserNotesInfoList.add(info);
        }

        String noteJsonContent=GsonUtil.getGson().toJson(updateUserNotesInfoList);
        boolean final_flag = userApi.updateNoteProgress(userId, noteJsonContent);
        if (final_flag) {
            // Every uploaded record gets the same sync time, so each one stays unselected until
            // its modify time passes that time.
            long nowMillons = System.currentTimeMillis();
            for (PageInfoPositionRecord p : localRecords) {
                p.setLastSyncTime(nowMillons);
                recordDao.save(p);
            }
            // Deleted records are removed locally only once the server has taken the deletion.
            deleteRecordsByIds(needDeleteMap);
        }
        return final_flag;
    }

    private void deleteRecordsByIds(Map<String, String> cacheMap) {
        if (cacheMap == null || cacheMap.size() == 0) {
            return;
        }
        // Only the map keys are used, so each rid is deleted once.
        for (String k : cacheMap.keySet()) {
            recordDao.deleteById(k);
        }
    }

    /**
     * Packs the six position indices as "a_b_c_d_e_f", the layout that convertToRecords in
     * LoadBookRecordsTask splits back; e.g. 3, 10, 3, 42, 2, 0 becomes "3_10_3_42_2_0". A null
     * record gives an empty string.
     */
    private String buildRawPosition(PageInfoPositionRecord record) throws Exception {
        if (record == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(record.getStartShowableIndex());
        stringBuilder.append("_");
        stringBuilder.append(record.getStartIndexOfShowable());
        stringBuilder.append("_");
        stringBuilder.append(record.getEndShowableIndex());
        stringBuilder.append("_");
        stringBuilder.append(record.getEndIndexOfShowable());
        stringBuilder.append("_");
        stringBuilder.append(record.getPageStartShowableIndex());
        stringBuilder.append("_");
        stringBuilder.append(record.getPageStartIndexOfShowable());
        return stringBuilder.toString();
    }


    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }
}
