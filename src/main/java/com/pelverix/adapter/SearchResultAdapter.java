/*
 * Shows ReglexUtil.SearchResult entries with the item_search layout through SearchResultHolder.
 * getView delegates to the base adapter and applies the current ThemeManager skin to the returned
 * view only for rows that had no view to reuse.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;


import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.SearchResultHolder;
import com.pelverix.util.ReglexUtil;
import app.resource.ThemeManager;

public class SearchResultAdapter extends MyBaseAdapter<ReglexUtil.SearchResult,Void> {

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(ReglexUtil.SearchResult.class, R.layout.item_search);
    }

    @Override
    protected BaseViewHolder<ReglexUtil.SearchResult,Void> onCreateViewHolder(View view, Context context) {
        return new SearchResultHolder(view, context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Must be captured before super.getView, since only the incoming view tells whether the
        // row was new.
        boolean ignApply=view==null;
        View v=super.getView(i,view,viewGroup);
        // only freshly inflated views need the current skin applied
        if(ignApply){
            ThemeManager.getInstance().applySkin(v);
        }
        return v;
    }
}
