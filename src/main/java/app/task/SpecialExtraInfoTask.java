/*
 * Fetches extra info for one series by its ID as a background task. run delegates to
 * fetchExtraInfo, which returns the result of syncBookSeriesExtra unchanged and lets its
 * exceptions propagate out of run.
 */
package app.task;

import android.content.Context;

import api.BookSeriesApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.SpecialBookExtraInfo;

public class SpecialExtraInfoTask extends BaseTask {

    @Inject
    BookSeriesApi apiService;

    private final String specialId;

    public SpecialExtraInfoTask(Context context,String specialId) {
        super(context);
        this.specialId=specialId;
    }

    @Override
    public Object run() throws Exception {
        return this.fetchExtraInfo();
    }

    public SpecialBookExtraInfo fetchExtraInfo() throws Exception {
       return this.apiService.syncBookSeriesExtra(this.specialId);
    }

}
