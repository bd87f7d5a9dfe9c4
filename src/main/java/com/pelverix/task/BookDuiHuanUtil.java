/*
 * Tracks, per signed-in user and book, an expiry time in epoch milliseconds fetched from the
 * server. It keeps these in a static in-memory map that is mirrored to a JSON file in the cache
 * directory. load fetches and stores a new expiry only when hasFree reports the current user's
 * entry as missing or past, and it seeds the map from the file beforehand if the map is empty.
 * hasFree and getExpireTime read only the in-memory map, keyed as userID_bookID, so they see file
 * data only after load has run at least once in the process.
 */
package com.pelverix.task;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import api.BookApi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BookDuiHuanUtil  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all instances; keys come from getSaveKey and values are expiry strings parsed as
     * long milliseconds. Writes to it happen inside synchronized blocks.
     */
    private static final Map<String, String> dui_huan_map=new HashMap<>();

    private String bookId;

    /**
     * 兑换数据
     * {userID1_bookID1:expireTime1,{userID2_bookID2:expireTime2},{userID3_bookID3:expireTime3},...}
     */

    public BookDuiHuanUtil(String bookId){
        this.bookId=bookId;
    }

    /**
     * Returns the raw expiry string from the server. It returns null when the current entry is
     * still valid, when there is no user or user ID, or when any exception occurs; exceptions are
     * printed, not rethrown.
     */
    public String load() throws Exception{

        String result = null;

        try{
            if(!hasFree(bookId)){
                User user=AppPreferences.getUser();
                if(user!=null){
                    String userID=user.getUserID();
                    if(!StringUtil.isEmpty(userID)){

                        String filePath=getBookFreeListPath();
                        // The file is read only while the map is empty, so entries loaded once are
                        // not reread; an empty file means the read is repeated on the next call.
                        if(dui_huan_map.size()==0){
                            Map<String,String> tmp=getDui_huan_mapFromFile();
                            if(tmp.size()>0){
                                synchronized (dui_huan_map){
                                    dui_huan_map.putAll(tmp);
                                }
                            }
                        }

                        // The result is stored in the map and the file is rewritten only when it
                        // is non-empty.
                        String r=new BookApi().getBookFreeExpire(bookId);
                        result=r;
                        if(StringUtil.isNotEmpty(r)){
                            synchronized (dui_huan_map){
                                dui_huan_map.put(getSaveKey(userID,bookId),r);
                            }
                            // The whole map is serialized, so the file holds entries for every
                            // user and book seen, not just this one.
                            FileUtil.saveTextToFilePath(filePath,GsonUtil.getGson().toJson(dui_huan_map));
                        }

                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 判断当前用户兑换此书是否过期
     */
    public static boolean hasFree(String bookID){
        // An empty map gives false without touching preferences, which is the case until load has
        // populated it.
        if(dui_huan_map.size()==0||StringUtil.isEmpty(bookID)){
            return false;
        }
        User user=AppPreferences.getUser();
        if(user!=null){
            String userID=user.getUserID();
            if(!StringUtil.isEmpty(userID)){
                String key=getSaveKey(userID,bookID);
                if(dui_huan_map.containsKey(key)){
                    String _time=dui_huan_map.get(key);
                    if(!StringUtil.isEmpty(_time)){
                        long now=System.currentTimeMillis();
                        try {
                            long time = Long.parseLong(_time);
                            // Expiry is inclusive: with a stored value of 1000, now equal to 1000
                            // returns true and 1001 returns false; a non-numeric value returns
                            // false.
                            return now<=time;
                            }catch (Exception e){
                                return false;
                                }
                        }
                }
            }
        }
        return false;
    }

    /**
     * 兑换到期时间，如果没兑换，返回0
     */
    public static long getExpireTime(String bookID){
        long result=0;
        User user=AppPreferences.getUser();
        if(user!=null){
            String userID=user.getUserID();
            if(!StringUtil.isEmpty(userID)){
                String key=getSaveKey(userID,bookID);
                // Unlike hasFree, there is no comparison with the current time, so a past expiry
                // is still returned. A missing, blank or non-numeric value gives 0.
                String _time=dui_huan_map.get(key);
                if(!StringUtil.isEmpty(_time)){
                    try {
                        result = Long.parseLong(_time);
                    }catch (Exception e){
                        e.printStackTrace();
                        result=0;
                    }
                }
            }
        }
        return result;
    }

    private static String getSaveKey(String userID,String bookID){
        // For example, userID "42" and bookID "b7" give the key "42_b7".
        return new StringBuffer().append(userID).append("_").append(bookID).toString();
    }

    private static String getBookFreeListPath(){
        // One fixed file name under the cache directory holds the entries of all users.
        String filePath=new StringBuffer().append(PathUtil.getCacheDir()).append("bk_free_time.data").toString();
        return filePath;
    }

    /**
     * 从文件获取兑换列表
     */
    private static Map<String,String> getDui_huan_mapFromFile(){
        String filePath=getBookFreeListPath();
        Map result=null;
        try {
            String fileText=FileUtil.getTextByFilePath(filePath);
            if(StringUtil.isNotEmpty(fileText)){
                // Read or parse failures are swallowed, and a null result is replaced by an empty
                // map below, so callers never receive null.
                result=(Map)GsonUtil.getGson().fromJson(fileText,new TypeToken<Map<String,String>>(){}.getType());
            }
        }catch (Exception e){

        }
        if(result==null){
            result=new HashMap<>();
        }
        return result;
    }

}
