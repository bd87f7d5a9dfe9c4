/*
 * Background variant of the hobby-selection flow. It records the hobby id, optionally fetches the
 * recommended books and writes them straight through the ORMLite Book DAO. It then reports the id,
 * marks the hobby as selected, refreshes the push tag and sends analytics. A failed or empty fetch
 * is logged and the remaining steps still run, and getBookCount reports how many books were
 * received, 0 if none.
 */
package com.pelverix.task;

import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.DbHelper;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.util.AppPreferences;
import com.j256.ormlite.dao.Dao;
import com.umeng.analytics.MobclickAgent;

import api.BookApi;
import api.UserApi;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 选择了喜好之后，需要把对应的书籍添加到书架上
 */
public class HobbyBooksAddAsyncTask extends AsyncTask {

    @Inject
    UserApi userService;

    private boolean needUpdate=true;

    private int bookCount = 0;

    final int hobbyId;

    public HobbyBooksAddAsyncTask(int hobbyId)
    {
        this.hobbyId=hobbyId;
    }

    protected Boolean addHobbyBooks() throws Exception
    {
        // Written before refreshPushTags runs, since that method reads it to build the push tag.
        AppPreferences.setHobbyLastSendTagId(hobbyId);
        if(needUpdate)
        {
            List<Book> books=null;
            try
            {
                books = (new BookApi()).getNewRecommendBooks(hobbyId).getBooks();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            if(books!=null&&books.size()>0)
            {
                // bookCount is the number received, not the number saved; save failures are not
                // subtracted.
                bookCount = books.size();
                saveBooks(books);
                AppPreferences.setHobbyListDownloaded();
            }
        }

        try
        {
            User user = AppPreferences.getUser();
            if(user!=null && StringUtil.isNotEmpty(user.getUserID())){
                this.userService.updatePerfId(user.getUserID(),hobbyId);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        AppPreferences.setHobbySelected(true, "BookNew");

        HobbyBookAddTask.refreshPushTags();

        try {
            SupperApplication app = SupperApplication.getInstance();
            HashMap data = new HashMap();
            // The hobby-named event is sent before hobby_id enters the map, so it carries no data.
            MobclickAgent.onEventValue(app,AppPreferences.getHobbyName(hobbyId), data,1);

            data.put("hobby_id",String.valueOf(hobbyId));
            MobclickAgent.onEventValue(app,"user_hobby", data,1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }

    @Override
    protected Object doInBackground() throws Exception {
        return addHobbyBooks();
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    private void saveBooks(List<Book> books){
        if(books==null || books.size()==0){
            return;
        }
        // Saving stops quietly when the helper or the Book DAO cannot be obtained.
        DbHelper dbHelper=DbHelper.getInstance(SupperApplication.getInstance());
        if(dbHelper==null){
            return;
        }
        Dao bookDao = null;
        try
        {
            bookDao = dbHelper.getDao(Book.class);
        }catch (SQLException e)
        {
            e.printStackTrace();
        }
        if(bookDao==null){
            return;
        }
        SF sc=SF.create("006");
        for(Book book:books){
            try{
                book.setPrimaryCategory("1");//写死为主要书架的
                book.setBookSF(sc);
                // createOrUpdate inserts a new row or overwrites the row with the same id; no
                // download time is set on these books.
                bookDao.createOrUpdate(book);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public int getBookCount() {
        return bookCount;
    }
}
