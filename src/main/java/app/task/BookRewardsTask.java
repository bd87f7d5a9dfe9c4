/*
 * Fetches a book's grant list from the series API as a background task. run delegates to
 * fetchRewards, which passes the constructor's book ID and count straight to getBookGrantList.
 */
package app.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookRewards;

import api.BookSeriesApi;

public class BookRewardsTask extends BaseTask {

    @Inject
    BookSeriesApi apiService;

    private final String bookId;
    private final int count;

    public BookRewardsTask(Context context,String bookId,int count) {
        super(context);
      this.bookId=bookId;
      this.count=count;
    }

    @Override
    public Object run() throws Exception {
      return this.fetchRewards();
    }

    public BookRewards fetchRewards() throws Exception {
       return this.apiService.getBookGrantList(this.bookId,this.count);
    }

    /**
     * Returns the count given to the constructor.
     */
    public int getCount()
    {
        return count;
    }
}
