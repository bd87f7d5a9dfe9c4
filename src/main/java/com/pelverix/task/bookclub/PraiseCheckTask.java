/*
 * Sends a like for a comment, post or chapter discussion, and keeps a local file of the targets
 * each user has liked. run calls checkPraised, which reads the user id from AppPreferences into
 * the userId field and then dispatches on requestType. recordPraise reuses that field, so it does
 * nothing unless the task has run first, while isPraised is static and only reads the file.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import api.CommunityApi;
import api.UserApi;
import com.pelverix.base.BaseTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 点赞任务，同时负责本地点赞记录的检查与保存
 */

public class PraiseCheckTask extends BaseTask<Boolean> {

    /**
     * One file is shared by every instance, and its text is parsed as a map from user id to the
     * list of target ids that user has liked.
     */
    private static String praiseFilePath = PathUtil.getAppDir() + "praise/praise.txt";
    private String target, userId;
    private RequestType requestType = RequestType.Comment;

    public PraiseCheckTask(Context context, String target, RequestType requestType) {
        super(context);
        this.target = target;
        this.requestType = requestType;
    }

    @Override
    protected Boolean run() throws Exception {
        return checkPraised();
    }

    /**
     * 申请添加评论点赞
     */
    protected Boolean checkPraised() throws Exception {
        userId = AppPreferences.getUser().getUserID();
        // When no user is stored or the target is empty, the method returns false without a
        // request; a null requestType also falls through to false at the end.
        if (StringUtil.isEmpty(userId))
            return false;
        if (StringUtil.isEmpty(target)) {
            return false;
        }
        // Comment and Seek go to CommunityApi with the user and target, while Chapter goes to
        // UserApi.praiseDiscuss with the target alone; each branch builds a new API object.
        if (requestType == RequestType.Comment) {
            return new CommunityApi().praiseComment(userId, target);
        } else if (requestType == RequestType.Seek) {
            return new CommunityApi().praisePost(userId, target);
        } else if (requestType == RequestType.Chapter) {
            return new UserApi().praiseDiscuss(target);
        }
        return false;
    }

    public String getTarget() {
        return target == null ? null : target;
    }

    /**
     * 判断是否点过赞
     */
    public static boolean isPraised(String userId, String target) {
        boolean isExist = false;
        // An empty input, a failed read, an empty file, an empty map or a user with no list each
        // answer false. Otherwise the answer is whether that user's list contains target, so user
        // u1 with [c9, c12] and target c12 gives true.
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(target)) {
            return false;
        }
        String content;
        try {
            content = FileUtil.getTextByFilePath(praiseFilePath);
        } catch (Exception e) {
            return isExist;
        }
        if (StringUtil.isEmpty(content)) {
            isExist = false;
        } else {
            Type type = new TypeToken<HashMap<String, ArrayList<String>>>() {}.getType();
            HashMap<String, ArrayList<String>> map = GsonUtil.getGson().fromJson(content, type);
            if (map == null || map.size() == 0) {
                isExist = false;
            } else {
                ArrayList<String> values = map.get(userId);
                if (values == null || values.size() == 0){
                    isExist = false;
                }else {
                    isExist = values.contains(target);
                }
            }
        }
        return isExist;
    }

    /**
     * 将点赞记录写入本地文件
     */
    public void recordPraise(String target){
        // This relies on the userId field set by checkPraised, so on a task that has not run it
        // returns at once.
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(target))
            return;
        String exist = null;
        try {
            exist = FileUtil.getTextByFilePath(praiseFilePath);
        }catch (Exception e){}
        if (StringUtil.isEmpty(exist)){//尚未存在点赞记录，直接写入文件
            try {
                writeNewRecord(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                Type type = new TypeToken<HashMap<String, ArrayList<String>>>() {}.getType();
                HashMap<String, ArrayList<String>> map = GsonUtil.getGson().fromJson(exist, type);
                if (map == null || map.size() == 0) {//没有点赞记录，直接写入
                    writeNewRecord(target);
                } else {//已存在点赞记录，将点赞id添加到列表中并写入文件
                    ArrayList<String> values;
                    // A known user gets target appended to their existing list, and a new user
                    // gets a one-element list. Because there is no contains check, a target
                    // recorded twice appears twice.
                    if (map.containsKey(userId)) {
                        values  = map.get(userId);
                    }else {
                        values = new ArrayList<>();
                    }
                    values.add(target);
                    map.put(userId, values);
                    try {
                        // Every user's list is rewritten in one save, with one retry; a second
                        // failure reaches the outer catch.
                        FileUtil.saveTextToFilePath(praiseFilePath, map.toString());
                    } catch (Exception e) {//写入失败时重试一次
                        FileUtil.saveTextToFilePath(praiseFilePath, map.toString());
                    }
                }
            } catch (Exception e) {//判断时出现问题，将update后的值写入
                // Any parse or save failure replaces the whole file with only this user and
                // target, and all other users' entries are dropped.
                try {
                    writeNewRecord(target);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites the file with a map holding only userId mapped to a one-item list of target,
     * retrying the save once; a second failure is thrown to the caller.
     */
    private void writeNewRecord(String target) throws Exception{
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        ArrayList<String> values = new ArrayList<>();
        values.add(target);
        map.put(userId, values);
        try {
            FileUtil.saveTextToFilePath(praiseFilePath, map.toString());
        } catch (Exception e) {//写入失败时重试一次
            FileUtil.saveTextToFilePath(praiseFilePath, map.toString());
        }
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
