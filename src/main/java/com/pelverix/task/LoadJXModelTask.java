/*
 * Task that loads a JXModel through BookApi.getJingxuanTagInfoS for a type and id fixed at
 * construction. Both fields are final, so one instance always queries the same pair.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.JXModel;

import api.BookApi;

public class LoadJXModelTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadModel();
    }

    @Inject
    BookApi service;

    private final String type;
    private final String id;

    public LoadJXModelTask(Context context,String type,String id) {
        super(context);
        this.type=type;
        this.id=id;
    }

    protected JXModel loadModel() throws Exception {
        return service.getJingxuanTagInfoS(this.type,this.id);
    }

}
