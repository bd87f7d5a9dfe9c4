/*
 * Adapter that shows AdvertLocationItem rows with the item_advert_location_item layout, binding
 * each one through an AdvertLocationViewHolder that receives the mode passed to the constructor.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.AdvertLocationViewHolder;
import com.pelverix.model.AdvertLocationItem;

public class AdvertLocationAdapter extends MyBaseAdapter<AdvertLocationItem, Void> {

    /**
     * Set once by the constructor and handed unchanged to every holder made in onCreateViewHolder;
     * 0 if never set.
     */
    int mode=0;

    public AdvertLocationAdapter(Context context,int mode){
        super(context);
        this.mode=mode;
    }

    @Override
    protected void onInitViewType() {
        addViewType(AdvertLocationItem.class, R.layout.item_advert_location_item);
    }

    @Override
    protected BaseViewHolder<AdvertLocationItem, Void> onCreateViewHolder(View view, Context context) {
        return new AdvertLocationViewHolder(view,context,mode);
    }

    @Override
    protected void onDestory() {

    }




}
