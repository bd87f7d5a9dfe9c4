/*
 * Displays a book group's name in a list row and writes it on both bind and refresh.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.BookGroup;

public class BookGroupHolder extends BaseViewHolder<BookGroup,Void>
{
    TextView nameView;
    public BookGroupHolder(View itemView, Context context)
    {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View rootView)
    {
        nameView=find(R.id.item_group_list_tv);
    }

    @Override
    protected void onBindItem()
    {
        nameView.setText(getItem().getData().getGroupName());
    }

    @Override
    protected void onResetViews()
    {

    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {
        nameView.setText(getItem().getData().getGroupName());
    }

    @Override
    protected void onDestroy()
    {
        // Drops the view reference; a bind or refresh after this would dereference a null
        // nameView.
        this.nameView=null;
    }

}
