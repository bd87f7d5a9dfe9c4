/*
 * Shows books in a three-column grid of at most three full rows, and opens the book details screen
 * when a book is tapped. initView measures the screen once to work out the horizontal gap between
 * columns, and bindText reuses one adapter, refilling it on each bind. Clicks read the adapter
 * item at the tapped position and, when a hot model with stats is set, report the card click.
 */
package com.pelverix.holder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.adapter.HotBookListAdapter;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.model.Book;
import com.pelverix.model.HotStat;
import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

public class HotHolder14 extends HotHolderBase<List<Book>> implements AdapterView.OnItemClickListener {

    private final String TAG="HotHolder14";

    /**
     * Gap between grid columns in pixels; stays 0 until initView has run.
     */
    int mGridSpace=0;

    HotBookListAdapter gridViewAdapter=null;

    LayoutInflater inflater;
    LinearLayout layout;
    @Override
    public void initView(View v){
        layout=(LinearLayout)v;
        inflater= LayoutInflater.from(v.getContext());
        Context ctx=v.getContext();
        DisplayMetrics dm=new DisplayMetrics();
        ScreenUtil.getDisplay(ctx).getMetrics(dm);
        int width=dm.widthPixels;
        int itemPadding=ScreenUtil.dip2px(ctx,9);
        int itemWidth=ScreenUtil.dip2px(ctx,96);
        // Screen width minus 9dp padding on each side and three 96dp items, shared over two gaps;
        // e.g. 1080 px at density 3 gives (1080 - 54 - 864) / 2 = 81 px.
        mGridSpace=(width-itemPadding*2-itemWidth*3)/2;
    }

    @Override
    public void setData(List<Book> bkList){
        super.setData(bkList);
    }

    @Override
    public void bindText() {
        List<Book> bkList=getData();
        // 每行 3 本，最多 3 行
        int rowCount=bkList.size()/3;
        // Integer division drops partial rows: 7 books give 2 rows (6 shown), 11 give 3, and fewer
        // than 3 give 0 rows and an empty grid.
        rowCount=rowCount>3?3:rowCount;
        ScrollbarGridView gridView = (ScrollbarGridView) layout.getChildAt(0);
        gridView.setOnItemClickListener(this);
        gridView.setHorizontalSpacing(mGridSpace);

        // The adapter is kept across binds and cleared first, so items from an earlier bind do not
        // pile up.
        if(gridViewAdapter==null){
            gridViewAdapter=new HotBookListAdapter(layout.getContext(),3);
        }else{
            gridViewAdapter.clearItems();
        }
        int gridSize=rowCount*3;
        for (int j = 0; j < gridSize; j++) {
            gridViewAdapter.addItem(bkList.get(j).toBookItem(),null);
        }
        LogUtil.e(TAG,"gridSize="+gridSize+",bkList.size()="+bkList.size()+",rowCount="+rowCount);
        gridView.setAdapter(gridViewAdapter);
    }

    @Override
    public void bindImage() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HotStat fromItemStat=null;
        // hotModel comes from the base holder; without it the click still opens the book but
        // nothing is reported.
        if(hotModel!=null){
            fromItemStat=hotModel.getStat();
        }
        Context ctx=layout.getContext();
        BookItem selectedItem=(BookItem)gridViewAdapter.getItem(position).getData();
        String name=selectedItem.getTitle();
        // Passes the simple name of VipZoneCardViewHolder as the source value for the details
        // screen.
        ctx.startActivity(BookDetailsActivity.newIntentById(ctx,selectedItem.getId(),name, VipZoneCardViewHolder.class.getSimpleName()));
        if(fromItemStat!=null){
            BookHotFragment.reportCardClick(fromItemStat.getSendFromTitle(),name);
        }
    }
}
