/*
 * Grid adapter showing another user's BookItem entries in one layout. Each holder receives the
 * layoutType given to the constructor. onBindItemHolder records the root view bound at each
 * position so callers can fetch it by position through getCachedView until onDestory clears the
 * cache.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.OtherUserBookHolder;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.AbstractBookItemHolder;

public class OtherUserBfAdapter extends GridAdapter<AbstractBookItemHolder> {

    /**
     * The type is stored for createViewHolder, which passes it to every OtherUserBookHolder.
     */
    public OtherUserBfAdapter(Context context,int type){
        super(context);
        this.layoutType=type;
    }

    /**
     * Position to root view of the holder most recently bound there. A recycled view can appear
     * under several positions.
     */
    private SparseArray<View> viewCache=new SparseArray<View>();

    /**
     * Returns null for positions not yet bound or after onDestory, following SparseArray.get.
     */
    public View getCachedView(int position){
        return viewCache.get(position);
    }

    /**
     * The initializer runs before the constructor body, so the value assigned in the constructor
     * is kept.
     */
    private int layoutType=0;

    @Override
    protected void onInitViewType() {
        addViewType(BookItem.class,R.layout.item_other_user_bf_layout);
    }

    @Override
    protected AbstractBookItemHolder createViewHolder(View root, Context context, int itemType) {
        return new OtherUserBookHolder(root,context,layoutType);
    }

    /**
     * Overwrites any view recorded earlier for this position.
     */
    @Override
    protected void onBindItemHolder(AbstractBookItemHolder holder, int position) {
        viewCache.put(position,holder.getRootView());
    }

    /**
     * Drops the cached views so they are no longer reachable through getCachedView.
     */
    @Override
    protected void onDestory() {
        viewCache.clear();
    }
}
