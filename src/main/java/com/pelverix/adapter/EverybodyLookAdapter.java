package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BookEverybodyLookHolder2;
import com.pelverix.model.bookdetail.BookItem;

/**
 * Grid of "everybody look" books; type is passed on but not used to pick a holder.
 */
public class EverybodyLookAdapter extends ItemAdapters.GridAdapter {


    public EverybodyLookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(BookItem.class, R.layout.item_book_everybody_look_list);
    }

    @Override
    protected ItemAdapters.AbstractBookItemHolder onCreateGridHolder(View convertView, Context context, int type) {
        return createHolder(convertView,context,type);
    }

    /**
     * Kept separate so subclasses can return a different BookEverybodyLookHolder2.
     */
    protected BookEverybodyLookHolder2 createHolder(View convertView, Context context, int type){
        return new BookEverybodyLookHolder2(convertView,context);
    }

    @Override
    protected void onDestroy() {

    }
}
