/*
 * Fetches from the book service how many opening chapters of a book are free, and stores a
 * positive count in the extra-info table. Service failures are logged and yield 0, the same value
 * as a book with no free chapters. Nothing is stored for a count of 0 or below.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookExtraInfoDao;
import com.pelverix.model.BookExtraInfo;

/**
 * 获取书籍的开始免费章节数
 * 如果免费章节为0，则表示没有免费
 */
public class BookFreeCountTask extends BaseTask {

    @Inject
    BookApi remoteService;

    @Inject
    BookExtraInfoDao extraInfoDao;

    String bookId=null;

    public BookFreeCountTask(Context context,String bookId)
    {
        super(context);
        this.bookId=bookId;
    }

    public Integer fetchAndSaveFreeCount() throws Exception {

        int freeCount=0;

        try{
            freeCount=remoteService.getBookStartChapter(this.bookId);
            if(freeCount > 0){
                BookExtraInfo e=new BookExtraInfo();
                e.setBookId(bookId);
                e.setFreeCount(freeCount);
                extraInfoDao.saveExtraInfo(e);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return freeCount;
    }

    @Override
    public Object run() throws Exception {
        return fetchAndSaveFreeCount();
    }
}
