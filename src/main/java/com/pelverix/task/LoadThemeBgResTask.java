/*
 * Task that resolves the reader background drawable for the theme of the stored reader style. The
 * result is kept in bgRes for getBgRes.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.core.FontThemeManager;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.model.FontTheme;

public class LoadThemeBgResTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadBgRes();
    }

    @Inject
    ReaderStyleDao fontDao;

    private int bgRes= R.drawable.themebg_huyan3;

    public LoadThemeBgResTask(Context context) {
        super(context);
    }

    protected Integer loadBgRes() throws Exception {
        FontTheme theme= FontThemeManager.getTheme(fontDao.getReaderStyle().getThemeId());
        // bgRes is reset to the default before each lookup. A missing theme, or one without a
        // positive background id, therefore yields themebg_huyan3 rather than an earlier run's
        // value.
        bgRes=R.drawable.themebg_huyan3;
        if(theme!=null&&theme.getBgRes()>0){
            bgRes=theme.getBgRes();
        }
        return bgRes;
    }

    public int getBgRes() {
        return bgRes;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
