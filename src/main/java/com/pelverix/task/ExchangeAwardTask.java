/*
 * Redeems an exchange code through the user API and returns the server's result. When the award
 * type is 3 or 4 and a book id is present, the book's details are attached to the result and the
 * book is saved locally. If that step fails, the exchange result is still returned.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.model.resp.ExchangeResult;

import api.BookApi;
import api.UserApi;

public class ExchangeAwardTask extends BaseTask {

    private String exchangeCode;

    @Inject
    UserApi apiService;

    @Inject
    BookApi bookInfoService;

    @Inject
    BookDao bookDao;

    public ExchangeAwardTask(Context context,String exchangeCode) {
        super(context);
        this.exchangeCode=exchangeCode;
    }

    @Override
    protected Object run() throws Exception {
        return doExchange();
    }

    protected ExchangeResult doExchange() throws Exception {
        ExchangeResult er=apiService.exchange(exchangeCode);
        // A null result, any other award type or an empty book id skips the book step.
        if(er!=null&&(er.getAwardType()==3||er.getAwardType()==4)
                &&StringUtil.isNotEmpty(er.getBookId())){
            try{
                BookInfo bookInfo=bookInfoService.getBookDetail(er.getBookId(),ExchangeAwardTask.class.getName());
                er.setBookInfo(bookInfo);

                Book book=bookInfo.getBook();
                // The saved book gets category "1", the current time as its download time, and
                // group 0.
                book.setPrimaryCategory("1");
                book.setDownloadTime(System.currentTimeMillis());
                book.setGroupId(0);
                bookDao.saveBook(book);

            }catch (Exception e){
            }
        }
        return er;
    }

}
