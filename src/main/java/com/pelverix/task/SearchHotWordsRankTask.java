/*
 * Loads the ranked hot search words for one rank type from the user service and numbers them in
 * list order.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.SearchHotWordsItem;

import api.UserApi;

import java.util.List;

public class SearchHotWordsRankTask extends BaseTask {
    @Inject
    UserApi userService;

    private int rankType;

    public SearchHotWordsRankTask(Context context, int rankType)
    {
        super(context);
        this.rankType = rankType;
    }

    public List<SearchHotWordsItem> loadRankedHotWords() throws Exception {
        List<SearchHotWordsItem> items = userService.getSearchHotWords2(rankType);
        if(items!=null&&items.size()>0)
        {
            int s = items.size();
            for (int i = 0; i < s; i++) {
                // Indexes start at 1, so the first item gets 1 and the tenth gets 10; a null or
                // empty list is returned unchanged.
                items.get(i).setIndex(i+1);
            }
        }
        return items;
    }

    @Override
    public Object run() throws Exception {
        return loadRankedHotWords();
    }

    public int getRankType() {
        return rankType;
    }
}
