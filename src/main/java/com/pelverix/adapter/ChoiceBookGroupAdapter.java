/*
 * Lists BookGroup entries in item_choice_book_group rows bound by ChoiceBookGroupHolder, with
 * ToggleState as the per-row state type; BookGroupListAdapter shows the same model with another
 * layout and no state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.ChoiceBookGroupHolder;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.BookGroup;

public class ChoiceBookGroupAdapter extends MyBaseAdapter<BookGroup,ToggleState>
{
    public ChoiceBookGroupAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookGroup.class,R.layout.item_choice_book_group);
    }

    @Override
    protected BaseViewHolder<BookGroup, ToggleState> onCreateViewHolder(View convertView, Context context) {
        // Each row's holder is built from the view and context alone.
        return new ChoiceBookGroupHolder(convertView,context);
    }

    @Override
    protected void onDestory() {
    }

}
