/*
 * Lists Book entries with two row looks: the first row uses item_book_hot_style_2_layout_1 and
 * every later row uses item_book_hot_style_2_layout_2, both bound by HotBookStyle2Holder2.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.HotBookStyle2Holder2;
import com.pelverix.model.Book;

public class HotBookStyle2Adapter extends MyBaseAdapter<Book,Void>
{
    public HotBookStyle2Adapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class,R.layout.item_book_hot_list);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context context) {
        return new HotBookStyle2Holder2(convertView,context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0; every other position, e.g. 1 or 7, gets type 1.
        if(position==0)
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values returned above, since an adapter's getViewTypeCount tells the
        // list how many kinds of views to recycle separately.
        return 2;
    }

    @Override
    protected Integer getResourceIdByItemViewType(int position)
    {
        // Despite the parameter being a position, it is first turned into a type: position 0 maps
        // to layout_1, position 5 to layout_2.
        int itemType = getItemViewType(position);
        if(itemType==0)
            return R.layout.item_book_hot_style_2_layout_1;
        if(itemType==1)
            return R.layout.item_book_hot_style_2_layout_2;
        return 0;
    }
}
