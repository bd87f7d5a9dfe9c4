/*
 * Shows a chapter discussion list that mixes three kinds of rows: StringItem titles,
 * ChapterDiscussModel entries and a ChapterDiscussEmptyItem placeholder, each with its own layout.
 * getView wraps the base row building and applies the current ThemeManager skin to each newly
 * created row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;


import com.pelverix.R;
import com.pelverix.holder.ChapterDiscussHolder;
import com.pelverix.holder.ChapterDiscussTitleHolder;
import com.pelverix.holder.EmptyHolder;
import com.pelverix.model.ChapterDiscussEmptyItem;
import com.pelverix.model.ChapterDiscussModel;
import com.pelverix.model.StringItem;
import com.pelverix.holder.BaseItemViewHolder;
import app.resource.ThemeManager;

public class ChapterDiscussAdapter extends ItemBaseAdapter{


    public ChapterDiscussAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(StringItem.class,R.layout.item_chapter_discuss_title);
        this.addViewType(ChapterDiscussModel.class,R.layout.item_chapter_discuss);
        this.addViewType(ChapterDiscussEmptyItem.class,R.layout.item_chapter_discuss_empty);
    }

    @Override
    protected BaseItemViewHolder onCreateViewHolder(View view, Context context, int position, Object item) {
        // Picks the holder from the item class; anything that is neither a ChapterDiscussModel nor
        // a ChapterDiscussEmptyItem, which among the registered classes leaves StringItem, gets a
        // ChapterDiscussTitleHolder.
        return  item instanceof ChapterDiscussModel?new ChapterDiscussHolder(view,context):
                (item instanceof ChapterDiscussEmptyItem?new EmptyHolder(view,context):new ChapterDiscussTitleHolder(view,context));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        boolean ignApply=view==null;
        View v = super.getView(i, view, viewGroup);
        // only freshly inflated views need the current skin applied
        if(ignApply){
            ThemeManager.getInstance().applySkin(v) ;
        }
         return v;
    }

}
