/*
 * RecyclerView adapter for a person's home page that puts an optional header ahead of the book
 * rows. Header positions get view type 1 and wrap getHeaderView; other positions get type 0 and
 * inflate item_person_home_page. Both kinds are PersonHomeBookViewHolder built with the adapter's
 * layoutMode. Binding skips the header and maps each adapter position back to a data index by
 * subtracting the header count.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.PersonHomeBookViewHolder;
import com.pelverix.recycler.BaseRecyclerAdapter;
import com.pelverix.recycler.BaseViewHolder2;

public class PersonHomeAdapter extends BaseRecyclerAdapter {

    /**
     * Passed unchanged to every holder the adapter creates.
     */
    private int layoutMode = 0;

    public PersonHomeAdapter(Context context, int layoutMode) {
        super(context);
        this.layoutMode = layoutMode;
    }
    /**
     * Any viewType other than 0 or 1 returns null; getItemViewType below only produces 0 and 1.
     */
    protected com.pelverix.holder.PersonHomeBookViewHolder createPersonHolder(ViewGroup parent, int viewType) {
        com.pelverix.holder.PersonHomeBookViewHolder holder = null;
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.item_person_home_page, parent, false);
            holder = new com.pelverix.holder.PersonHomeBookViewHolder(v, getContext(), layoutMode);
        } else if (viewType == 1) {
            // The header holder reuses the shared header view instead of inflating one, and is
            // flagged so it can be told apart from book rows.
            holder = new com.pelverix.holder.PersonHomeBookViewHolder(getHeaderView(), getContext(), layoutMode);
            holder.setHeader(true);
        }
        return holder;
    }

    @Override
    protected BaseViewHolder2 onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createPersonHolder(parent, viewType);
    }


    /**
     * Header positions get no listeners and no item. Listener binding goes explicitly to the base
     * bindListeners, because this class's own override routes back here.
     */
    public void bindItem(com.pelverix.holder.PersonHomeBookViewHolder holder, int position){
        if (!isHeaderPosition(position)) {
            super.bindListeners(holder, position);
            // Converts the adapter position to a data index. For example, with one header,
            // position 3 reads item 2; with no headers, the position is used as is.
            holder.setItem(getItem(getHeaderCount() > 0 ? position - getHeaderCount() : position));
        }
    }

    /**
     * Both this override and onBindViewHolder funnel into bindItem, so header skipping and the
     * index offset apply on either path.
     */
    @Override
    public void bindListeners(BaseViewHolder2 holder, int position) {
        bindItem((PersonHomeBookViewHolder)holder,position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PersonHomeBookViewHolder)holder,position);
    }

    /**
     * Must agree with createPersonHolder: 1 yields the header holder, 0 a book row.
     */
    @Override
    public int getItemViewType(int i) {
        return isHeaderPosition(i) ? 1 : 0;
    }
}
