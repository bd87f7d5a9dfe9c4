/*
 * Shows PageInfoPositionRecord entries using a single holder over two layouts. Records that cannot
 * scroll get the second layout.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.UserNotesDetailHolder;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.Set;
import com.pelverix.holder.BaseItemViewHolder;

public class NotesDetailAdapter extends ItemBaseAdapter {

    public NotesDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // Both layouts share the record class, so getLayoutId makes the choice for each item.
        addViewType(PageInfoPositionRecord.class, R.layout.item_user_notes_detail_list);
        addViewType(PageInfoPositionRecord.class, R.layout.item_user_notes_detail_list_b);
    }

    @Override
    protected BaseItemViewHolder createItemHolder(View convertView, Context context, int type, Object bindDataType) {
        // The same UserNotesDetailHolder serves both layouts, whatever the type value.
        return new UserNotesDetailHolder(convertView,context);
    }

    @Override
    protected int getLayoutId(Object bindDataType, Set<Integer> showingTypes) {
        if(bindDataType instanceof  PageInfoPositionRecord) {
            PageInfoPositionRecord item = (PageInfoPositionRecord) bindDataType;
            // When isCanScroll is false, the _b layout is selected. Scrollable records, and any
            // data that is not a record, fall through to the default layout.
            if(!item.isCanScroll()){
                return R.layout.item_user_notes_detail_list_b;
            }
        }
        return R.layout.item_user_notes_detail_list;
    }

    @Override
    protected void onDestroy() {

    }
}
