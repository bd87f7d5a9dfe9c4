/*
 * Shows Book entries in one list-row layout, building a UserCenterBookHolder for each row with no
 * per-item state (Void). The base adapter supplies inflation and binding.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserCenterBookHolder;
import com.pelverix.model.Book;

public class CollectAdapter extends MyBaseAdapter<Book, Void> {

    public CollectAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_user_collect_list_layout);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View view, Context ctx) {
        return new UserCenterBookHolder(view, ctx);
    }

    @Override
    protected void onDestory() {

    }
}
