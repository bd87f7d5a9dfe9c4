/*
 * Loads and stores User rows, and falls back to the User held in AppPreferences whenever a lookup
 * can't produce one. findByUserId first resolves the stored id case-insensitively through
 * getDb_userID, then loads the row by that exact id.
 */
package com.pelverix.db;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.util.List;

@Singleton
public class UserDao {

    @Inject DbHelper databaseHelper;
    Dao<User, String> dao=null;

    public List<User> findAll() throws Exception{
        return getDao().queryForAll();
    }

    public User findByUserId(String userId){
        User user=null;
        if(StringUtil.isEmpty(userId)){
            // An empty id, a failed lookup, or an id with no stored row all return the preferences
            // user instead.
            user=AppPreferences.getUser();
        }else{
            String userID=userId.trim();
            userID=getDb_userID(userID);
            try{
                if(StringUtil.isNotEmpty(userID)){
                    user=getDao().queryForId(userID);
                }
            }catch (Exception e){
            }
            if(user==null){
                user=AppPreferences.getUser();
            }
        }
        return user;
    }

    // Looks up the stored userID matching the given one case-insensitively
    private String getDb_userID(String userId){
        // The two queries run in order, and the first one that yields a non-empty userID wins. An
        // error is printed and the next query tried, and null comes back if neither matches. For
        // example, input abc finds a stored ABC.
        String[] sqls=new String[]{
                "select userID from _user where LOWER(userID)=LOWER(?)",
                "select userID from _user where userID=? COLLATE NOCASE"
        };
        String userID=null;
        for(String sql:sqls){
            try {
                GenericRawResults<String []> rawResults =  getDao().queryRaw(sql, userId);
                List<String[]> rs= rawResults.getResults();
                if(rs!=null&&rs.size()>0){
                    for (String[] array :rs){
                        userID=array[0]; break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(userID!=null&&StringUtil.isNotEmpty(userID)){
                break;
            }
        }
        return userID;
    }

    public void save(User user) throws Exception {
        if(user!=null){
            // Preferences are written before the database, so a failing createOrUpdate still
            // leaves the new user in AppPreferences.
            AppPreferences.setUser(user);
            getDao().createOrUpdate(user);
        }
    }

    public boolean needsSync()throws Exception{
        // Always returns false without querying anything.
        return false;
    }

    private Dao<User, String> getDao() throws Exception {
        if(dao==null){
            dao=databaseHelper.getDao(User.class);
        }
        return dao;
    }

}
