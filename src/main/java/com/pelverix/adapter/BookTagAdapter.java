/*
 * List adapter for BookTag items using the item_tag_list layout, each bound by a TagViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.TagViewHolder;
import com.pelverix.model.BookTag;

public class BookTagAdapter extends MyBaseAdapter<BookTag, Void> {

    public BookTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookTag.class, R.layout.item_tag_list);
    }

    /**
     * Only one view type is registered, so a TagViewHolder is returned whatever the view.
     */
    @Override
    protected BaseViewHolder<BookTag, Void> onCreateViewHolder(View view, Context context) {
        return new TagViewHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
