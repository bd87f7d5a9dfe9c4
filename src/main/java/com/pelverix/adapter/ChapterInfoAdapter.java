/*
 * Lists ChapterInfo entries with the item_chapter_info layout for one Book. The Book passed in at
 * construction is handed to every ChapterInfoHolder, and getView applies the current ThemeManager
 * skin only when the row view had to be created rather than reused.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;


import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.holder.ChapterInfoHolder;
import com.pelverix.holder.ChapterInfoHolderType;
import com.pelverix.model.Book;
import app.resource.ThemeManager;

public class ChapterInfoAdapter extends MyBaseAdapter<ChapterInfo,ChapterInfoHolderType> {

    /**
     * Set once in the constructor and shared by all holders; there is no setter, so showing
     * another book needs a new adapter.
     */
    private Book book;

    public ChapterInfoAdapter(Context context, Book book) {
        super(context);
        this.book=book;
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(ChapterInfo.class, R.layout.item_chapter_info);
    }

    @Override
    protected BaseViewHolder<ChapterInfo, ChapterInfoHolderType> onCreateViewHolder(View view, Context context) {
        return new ChapterInfoHolder(view,context,book);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        boolean ignApply=view==null;
        View v=super.getView(i, view, viewGroup);
        // only freshly inflated views need the current skin applied
        if(ignApply) {
            ThemeManager.getInstance().applySkin(v);
        }
        return v;
    }
}
