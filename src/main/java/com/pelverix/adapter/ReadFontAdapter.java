/*
 * Lists font choices, all of them ReadFontItem rows, and picks among a checked, a normal and a
 * fallback layout from each row's ReadFontStatus. Each newly inflated row view is themed once.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.ReadFontHolder;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadFontStatus;

import java.util.Set;
import com.pelverix.holder.BaseItemViewHolder;
import app.resource.ThemeManager;

public class ReadFontAdapter extends ItemBaseAdapter {
    public ReadFontAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // All three layouts are bound to ReadFontItem; getLayoutForItem picks one by the row's
        // ReadFontStatus.
        addBind(ReadFontItem.class,R.layout.item_read_choice_font);
        addBind(ReadFontItem.class,R.layout.item_read_choice_font_checked);
        addBind(ReadFontItem.class,R.layout.item_read_choice_font_normal);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView, Context context, int viewType, Object data) {
        return new ReadFontHolder(convertView,context);
    }

    @Override
    protected int getLayoutForItem(AdapterItem2 adapterItem2, Set<Integer> initializedViewTypes, int dataSize) {
        // The row's status (its data is the ReadFontItem) picks the layout.
        ReadFontStatus readFontStatus=(ReadFontStatus) adapterItem2.getStatus();
        int state=readFontStatus.getStateUI();
        // stateUI 1 gives the checked layout and 0 gives the normal one. Any other value, for
        // example 2 or -1, gives the plain item_read_choice_font.
        if(state==1){
         return R.layout.item_read_choice_font_checked;
        }else if(state==0){
            return R.layout.item_read_choice_font_normal;
        }
        return R.layout.item_read_choice_font;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Checked before super.getView fills in view, so a recycled view, which was themed when it
        // was first inflated, is not themed again.
        boolean isNewView=view==null;
        view=super.getView(i, view, viewGroup);
        if(isNewView){
            ThemeManager.getInstance().apply(view);
        }
        return view;
    }
}
