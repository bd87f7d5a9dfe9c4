/*
 * Renders a comment group's header as a day label: today's and yesterday's groups show the words
 * for today and yesterday, and older ones show year, month and day. In compact mode the header
 * layout is hidden and no date is bound. setCompact must be called before views are initialised,
 * because onInitViews reads the flag once to choose between hiding the layout and looking up
 * dateView.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.BookCommentGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BookCommentGroupHolder extends BaseViewHolder<BookCommentGroup,Void>
{

    TextView dateView;
    private boolean compact=false;

    public BookCommentGroupHolder(View itemView, Context context)
    {
        super(itemView, context);
    }

    public void setCompact(boolean compact)
    {
        this.compact = compact;
    }

    @Override
    protected void onInitViews(View rootView)
    {
        if(compact){
            find(R.id.item_book_comment_group_layout).setVisibility(View.GONE);
        }else{
            dateView=find(R.id.item_book_comment_group_tv);
        }

    }

    @Override
    protected void onBindItem()
    {
        bindDate();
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
        bindDate();
    }

    @Override
    protected void onDestroy()
    {

    }

    private void bindDate(){
        if(compact) return;

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        BookCommentGroup commentGroup=getItem().getData();

        // Each day is compared as the integer form of its yyyyMMdd string, so two times on the
        // same day compare equal. Calendar subtracts one day for yesterday, which also crosses
        // month and year ends.
        long today=Integer.parseInt(format.format(new Date(System.currentTimeMillis())));
        long date=Integer.parseInt(format.format(new Date(commentGroup.getDate())));
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        long yesterday=Integer.parseInt(format.format(calendar.getTime()));
        String dayTip = null;
        if (today == date) {//如果是今天，则显示“今天”，如果是昨天则显示“昨天”，如果是其它则显示日期
            dayTip = "今天";
        } else if (date == yesterday) {
            dayTip = "昨天";
        } else {
            // The same yyyyMMdd string is sliced at characters 0-4, 4-6 and 6-8 for year, month
            // and day, which keeps leading zeros in month and day.
            dayTip = String.format("%s年%s月%s日", format.format(new Date(commentGroup.getDate())).substring(0, 4), format.format(new Date(commentGroup.getDate())).substring(4, 6), format.format(new Date(commentGroup.getDate())).substring(6));
        }
        dateView.setText(dayTip);
    }

}
