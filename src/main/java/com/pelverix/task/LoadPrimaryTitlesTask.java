/*
 * Task that loads the primary titles for a key from BookApi and returns them as a JXTitle list.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.JXPrimaryTitle;
import com.pelverix.model.JXTitle;

import api.BookApi;

import java.util.List;

public class LoadPrimaryTitlesTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadTitles();
    }

    @Inject
    BookApi service;

    private final String key;

    public LoadPrimaryTitlesTask(Context context,String key) {
        super(context);
        this.key=key;
    }

    protected List<JXTitle> loadTitles() throws Exception {
        JXPrimaryTitle title=service.getPrimaryTitle(this.key);
        // A null response, a null list or an empty list becomes an exception, so the task succeeds
        // only with at least one title.
        if(title==null
                ||title.getPrimaryTitle()==null
                ||title.getPrimaryTitle().size()==0){
            throw new Exception("loadPrimayTitle() result is empty");
        }
        return title.getPrimaryTitle();
    }

}
