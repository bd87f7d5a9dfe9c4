/*
 * Shows VipCard entries in a grid with one card layout, creating a VipZoneCardViewHolder for every
 * cell.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.VipZoneCardViewHolder;
import com.pelverix.model.VipCard;
import com.pelverix.holder.AbstractBookItemHolder;

public class VipZoneCardAdapter extends GridAdapter {

    public VipZoneCardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addViewType(VipCard.class, R.layout.item_vip_zone_card1);
    }

    @Override
    protected AbstractBookItemHolder onCreateGridHolder(View convertView, Context context, int type) {
        // Delegates to createHolder, which returns the concrete holder type, so a subclass can
        // supply another holder by overriding it.
        return createHolder(convertView,context,type);
    }

    protected VipZoneCardViewHolder createHolder(View convertView, Context context, int type){
        // The type argument is not used; every cell gets the same holder.
        return  new VipZoneCardViewHolder(convertView,context);
    }

    @Override
    protected void onDestroy() {

    }
}
