/*
 * Shows a book group's name in a choice list, with a tip label and a text colour driven by the
 * item's ToggleState.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.BookGroup;

public class ChoiceBookGroupHolder extends BaseViewHolder<BookGroup,ToggleState>
{
    TextView nameView;
    TextView tipView;

    public ChoiceBookGroupHolder(View itemView, Context context)
    {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View rootView)
    {
        nameView=find(R.id.item_choice_book_group_tv);
        tipView=find(R.id.item_choice_book_group_tip);
    }

    @Override
    protected void onBindItem()
    {
        bindState();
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
        bindState();
    }

    @Override
    protected void onDestroy()
    {

    }

    private void bindState(){
        // Reads the state field directly, and a null state counts as not selected. A selected item
        // gets the current-storage-directory tip, but its name colour changes only when it is also
        // expanded, so a selected but collapsed row keeps the colour it had. Unselected rows clear
        // the tip and reset the colour.
        ToggleState state=item.getState();
        if(state!=null && state.getSelected()){
            tipView.setText("当前存储目录");
            if(state.getExpanded()){

                nameView.setTextColor(-11363329);
            }
        }else{
            tipView.setText("");

            nameView.setTextColor(-13288378);
        }
        nameView.setText(item.getData().getGroupName());
    }

}
