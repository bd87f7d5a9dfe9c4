/*
 * Fetches a list of tag infos from the remote BookApi, passing type and count through unchanged.
 * Both values are final and have getters, so the caller can identify which request produced a
 * result.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.resp.PinterestTagInfo;

import java.util.List;

/**
 * 查询标签
 * 
 *
 */
public class PinterestTagTask extends BaseTask<List<PinterestTagInfo>> {
    @Inject
    BookApi mainDataSource;

    final int type;
    final int count;

    @Override
    protected List<PinterestTagInfo> run() throws Exception {
        return loadTags();
    }

    public PinterestTagTask(Context context, int type, int count) {
        super(context);
        this.type = type;
        this.count = count;
    }

    protected List<PinterestTagInfo> loadTags() throws Exception {
        return mainDataSource.getPinterestTags(type, count);
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
