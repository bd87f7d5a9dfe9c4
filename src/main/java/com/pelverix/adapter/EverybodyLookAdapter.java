/*
 * Shows BookItem entries in a grid with one registered layout, creating a BookEverybodyLookHolder2
 * for every row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BookEverybodyLookHolder2;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.AbstractBookItemHolder;

public class EverybodyLookAdapter extends GridAdapter {


    public EverybodyLookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(BookItem.class, R.layout.item_book_everybody_look_list);
    }

    @Override
    protected AbstractBookItemHolder onCreateGridHolder(View convertView, Context context, int type) {
        // Delegates to createHolder, which returns the concrete holder type, so a subclass can
        // swap the holder by overriding that method.
        return createHolder(convertView,context,type);
    }

    protected BookEverybodyLookHolder2 createHolder(View convertView, Context context, int type){
        // The type argument is not used; every row gets the same holder.
        return new BookEverybodyLookHolder2(convertView,context);
    }

    @Override
    protected void onDestroy() {

    }
}
