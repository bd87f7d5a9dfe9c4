/*
 * HotAdapter variant that adds two newcomer-welfare view types, numbered directly after the base
 * types. With the base count of 20, type 20 is the welfare card and type 21 the welfare-more card.
 * getViewTypeCount, createItemView and createHolder all derive these numbers from
 * super.getViewTypeCount(), so they follow any change to the base count. Other types are handed to
 * HotAdapter unchanged.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.HotHolderBase;
import com.pelverix.holder.NewcomerWelfareHolder;
import com.pelverix.holder.NewcomerWelfareHolderMore;
import com.pelverix.model.HotModel;

public class NewcomerHotAdapter extends HotAdapter {

    public NewcomerHotAdapter(Context context) {
        super(context);
    }

    /**
     * Raises the count to 22 so ListView accepts types 20 and 21.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount()+2;
    }

    /**
     * Returns the base count (20), which is also the first newcomer type id, so callers can assign
     * types to their models.
     */
    public int getHotViewTypeCount(){
        return super.getViewTypeCount();
    }

    @Override
    protected View createItemView(int itemType) {

        // The else-if pre-increments before comparing, so the second branch tests itemType against
        // 21.
        int itemTypeIndex=super.getViewTypeCount();

        if(itemType==itemTypeIndex){
            return inflater.inflate(R.layout.item_newcomer_welfare_layout,null);
        }else if(itemType==++itemTypeIndex){
            return inflater.inflate(R.layout.item_newcomer_welfare_more_layout,null);
        }

        return super.createItemView(itemType);
    }

    /**
     * Unlike HotAdapter.removeModel, positions are not range-checked, so an out-of-range position
     * makes ArrayList.remove throw IndexOutOfBoundsException.
     */
    @Override
    public void removeModel(int position) {
        models.remove(position);
    }

    /**
     * Same numbering as createItemView. Each branch sets the model and position itself, because it
     * bypasses the base createHolder that normally does this.
     */
    @Override
    protected HotHolderBase createHolder(int itemType, HotModel model, int position) {
        int itemTypeIndex=super.getViewTypeCount();
        if(itemType==itemTypeIndex){
            HotHolderBase holder = new NewcomerWelfareHolder();
            holder.setHotModel(model);
            holder.setPosition(position);
            return holder;
        }else if(itemType==++itemTypeIndex){
            HotHolderBase holder = new NewcomerWelfareHolderMore();
            holder.setHotModel(model);
            holder.setPosition(position);
            return holder;
        }
        return super.createHolder(itemType,model,position);
    }
}
