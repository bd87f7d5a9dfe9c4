/*
 * Keeps the search history as a JSON list of strings in search_history_lst.data, newest first and
 * capped at 50. The task body and the static add and clear helpers all go through that one file,
 * with readHistory as the shared reader.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryTask2 extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.load();
    }

    public SearchHistoryTask2(Context context) {
        super(context);
    }

    protected List<String> load() throws Exception {
        return readHistory();
    }


    /**
     * Returns an empty list when the file is missing, empty or unparsable, because errors are
     * printed and the initial empty list is kept.
     */
    private static List<String> readHistory(){
        List<String> history=new ArrayList<String>();
        try {
            String text = FileUtil.getTextByFilePath(PathUtil.getConfDir()+"search_history_lst.data");
            if(StringUtil.isNotEmpty(text)){
                Gson gson = GsonUtil.getGson();
                history=gson.fromJson(text, new TypeToken<List<String>>() {
                }.getType());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return history;
    }

    public static void addSearchHistory(String item){
        List<String> history=readHistory();
        if(history==null){
            history=new ArrayList<String>();
        }
        // A repeated search is moved to the front instead of being stored twice. It is removed
        // before the size check, so re-adding an entry to a full list drops nothing else.
        if(history.contains(item)){
            history.remove(item);
        }
        // When the list is already full, the oldest element at the end is dropped before the insert at
        // the front.
        if(history.size()>=50){
            history.remove(history.size()-1);
        }
        // With a full list of 50 and a new term, the last entry goes, leaving 49, and this insert
        // brings the count back to 50.
        history.add(0,item);
        // A save failure is only printed, so the new entry is lost with no error reaching the
        // caller.
        try {
            FileUtil.saveTextToFilePath(PathUtil.getConfDir()+"search_history_lst.data",GsonUtil.getGson().toJson(history));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void clearSearchHistory(){
        // After the delete, readHistory yields an empty list.
        IOUtil.delete(PathUtil.getConfDir()+"search_history_lst.data");
    }
}
