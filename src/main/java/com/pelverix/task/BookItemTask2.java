/*
 * Fetches one page of upload-book items for a book id through the book API. It runs only after
 * AccountAuthenticatedTask supplies an account at the NORMAL login level. The account name serves
 * only as a guard and is never passed to the API.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.BookItemResult;

public class BookItemTask2 extends AccountAuthenticatedTask {

	@Inject
	api.BookApi bookApi;

	private int pageNo;
	private String bookId;

	public BookItemTask2(Context context,String bookId, int pageNo) {
		super(context);
		this.bookId = bookId;
		this.pageNo = pageNo;
	}

	@Override
	protected Object run(Account account) throws Exception {
		return loadBookItem(account);
	}

	protected BookItemResult loadBookItem(Account account) throws Exception {
        String userId = account.name;
	    // An empty account name aborts with an exception before any API call is made.
	    if(StringUtil.isEmpty(userId)){
	        throw new Exception("userID is null");
        }
		return bookApi.getUploadBooks(bookId, pageNo);
	}

	public int getPageNo() {
		return pageNo;
	}

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {

        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
