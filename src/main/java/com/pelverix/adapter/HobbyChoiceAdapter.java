/*
 * Grid adapter that shows RespHobbyItem entries with the item_hobby_choice_recycler layout,
 * returning a HobbyChoiceViewHolder for every view type since that is the only registered item
 * class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.HobbyChoiceViewHolder;
import com.pelverix.http.resp.RespHobbyItem;
import com.pelverix.holder.AbstractBookItemHolder;

public class HobbyChoiceAdapter extends GridAdapter {
    public HobbyChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(RespHobbyItem.class, R.layout.item_hobby_choice_recycler);
    }

    @Override
    protected AbstractBookItemHolder onCreateViewHolder(View view, Context context,int type) {
        return new HobbyChoiceViewHolder(view,context);
    }
}
