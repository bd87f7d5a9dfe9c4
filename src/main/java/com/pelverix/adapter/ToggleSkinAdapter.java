/*
 * Feeds SkinHolder rows to a RecyclerView. Creation inflates one fixed layout and builds a
 * SkinHolder with its views already set up, and binding hands the item at the given position to
 * that holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.iwgang.familiarrecyclerview.RecyclerViewAdapter;

import com.pelverix.R;
import com.pelverix.holder.SkinHolder;

public class ToggleSkinAdapter extends RecyclerViewAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here returns only SkinHolder instances.
        bindSkinHolder((SkinHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSkinHolder(parent, viewType);
    }

    public ToggleSkinAdapter(Context context) {
        super(context);
    }

    public SkinHolder createSkinHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets its layout params.
        View convertView = inflater.inflate(R.layout.item_toggle_skin_recycler_view, parent, false);
        SkinHolder holder = new SkinHolder(convertView,getCtx());
        // Views are initialised once, at creation, before any bind.
        holder.initViews();
        return holder;
    }

    public void bindSkinHolder(SkinHolder holder, int position){
        holder.setItem(getItem(position));
    }
}
