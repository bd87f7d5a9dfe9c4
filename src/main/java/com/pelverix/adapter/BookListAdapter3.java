/*
 * Shows BookItem entries in a list where position 0 uses the book-list row and every later
 * position uses the card row. getLayoutId picks the layout and createItemHolder picks the matching
 * holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BookListViewHolder2;
import com.pelverix.holder.VipCardType2ViewHolder;
import com.pelverix.model.bookdetail.BookItem;

import java.util.Set;
import com.pelverix.holder.BaseItemViewHolder;

public class BookListAdapter3 extends ItemBaseAdapter {

    public BookListAdapter3(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // Both layouts are registered for the same BookItem class, so the class alone can't choose
        // between them; getLayoutId decides for each row.
        addViewType(BookItem.class, R.layout.item_book_list);
        addViewType(BookItem.class, R.layout.item_vip_card_type2);
    }
    
    @Override
    protected BaseItemViewHolder createItemHolder(View convertView, Context context, int type, Object bindDataType) {
        BaseItemViewHolder holder;
        // Type 0 gets a BookListViewHolder2 with its show flag turned on; any other type value
        // gets a VipCardType2ViewHolder.
        if(type == 0){
            holder = new BookListViewHolder2(convertView,context);
            ((BookListViewHolder2) holder).setShowFlag(true);
        }else{
            holder = new VipCardType2ViewHolder(convertView,context);
        }
        return holder;
    }
    
    @Override
    protected int getLayoutId(AdapterItem2 adapterItem, Set<Integer> showingTypes, int currentPosition) {
        // The layout depends only on position and never on the item. For example, position 0
        // returns item_book_list, while position 1 or position 5 returns item_vip_card_type2.
        if(currentPosition == 0){
            return R.layout.item_book_list;
        }
        return R.layout.item_vip_card_type2;
    }

    @Override
    protected void onDestroy() {

    }
}
