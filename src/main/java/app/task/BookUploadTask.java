/*
 * Sends a new book series for a book ID to the server with a subject, remark and file, under the
 * signed-in account. The account base class supplies the Account to run, and its name is passed as
 * the user. getCheckLoginLevel requests the HIGH login check level.
 */
package app.task;

import android.accounts.Account;
import android.content.Context;

import api.BookSeriesApi;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import java.io.File;

public class BookUploadTask extends AccountAuthenticatedTask
{
    @Inject
    BookSeriesApi apiService;

    private String subject;
    private String remark;
    private File file;
    private String  bookId;

    public BookUploadTask(Context context,String bookId,String subject,String remark,File file)
    {
        super(context);
        this.bookId=bookId;
        this.subject=subject;
        this.remark=remark;
        this.file=file;
    }

    @Override
    protected Object run(Account account) throws Exception
    {
        return uploadBook(account);
    }

    /**
     * Returns whatever createBookSeries returns, including a null Boolean, unchanged.
     */
    protected Boolean uploadBook(Account account) throws Exception {
        return apiService.createBookSeries(this.bookId,this.subject, this.remark, account.name, this.file);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel()
    {
        return CHECK_LOGIN_LEVEL.HIGH;
    }
}
