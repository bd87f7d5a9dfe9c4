/*
 * Shows TempSampleBook entries, the type nested in PageInfoPositionRecordDao, in one notes row
 * layout. Each row gets a UserNotesHolder and carries no per-item state (Void).
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.holder.UserNotesHolder;

public class NotesAdapter extends MyBaseAdapter<PageInfoPositionRecordDao.TempSampleBook, Void> {

    public NotesAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // The registered class is the nested type, so items must be TempSampleBook instances to
        // match this layout.
        addViewType(PageInfoPositionRecordDao.TempSampleBook.class, R.layout.item_user_notes_list);
    }

    @Override
    protected BaseViewHolder<PageInfoPositionRecordDao.TempSampleBook, Void> onCreateViewHolder(View view, Context ctx) {
        return new UserNotesHolder(view, ctx);
    }

    @Override
    protected void onDestory() {

    }
}
