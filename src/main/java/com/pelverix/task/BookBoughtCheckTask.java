/*
 * Answers whether the current account has bought one book: a local purchase record settles it at
 * once, otherwise the remote book service is asked. A positive remote answer is saved locally
 * under the book id and account name, so later checks for that pair stay offline, while a negative
 * answer is asked again each time. run receives the authenticated account from the base task and
 * delegates here.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import api.BookApi;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookExtraInfoBuyRecordDao;
import com.pelverix.model.BookExtraInfoBuyRecord;

/**
 * 检测书籍是否购买
 * 如果本地查找到购买记录，直接返回true
 * 如果没找到，则查询远程，购买过则写入本地
 */
public class BookBoughtCheckTask extends AccountAuthenticatedTask<Boolean> {

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel()
    {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Inject
    BookApi remoteService;

    @Inject
    BookExtraInfoBuyRecordDao bdDao;

    String bookId=null;


    public BookBoughtCheckTask(Context context,String bookId)
    {
        super(context);
        this.bookId=bookId;
    }

    public Boolean checkBookBought(Account account) throws Exception
    {
        // The account name is the user id for both the local lookup and the saved record.
        boolean findInLocal=bdDao.hasBuyRecord(bookId,account.name);

        if(findInLocal) //本地已经购买，则直接返回true
        {
            return true;
        }

        boolean findInRemote=remoteService.isBookBoughtByUser(account.name,bookId);

        if(findInRemote) //本地查询没找到，则远程写入本地
        {
            BookExtraInfoBuyRecord buyRecord=new BookExtraInfoBuyRecord();
            buyRecord.setBookId(bookId);
            buyRecord.setUserId(account.name);
            bdDao.saveBuyRecord(buyRecord);
        }

        return findInRemote;
    }

    @Override
    public Boolean run(Account account) throws Exception {
        return checkBookBought(account);
    }
}
