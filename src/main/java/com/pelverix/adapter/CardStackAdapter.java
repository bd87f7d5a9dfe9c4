/*
 * Adapter for a StackCardsView that keeps a growing list of CardAdapter entries and delegates each
 * card's view to its own entry. Swipe direction, dismiss direction, fast-dismiss permission and
 * maximum rotation are read per position from public fields of that same entry.
 */
package com.pelverix.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.pelverix.widget.cardview.CardAdapter;
import com.pelverix.widget.cardview.StackCardsView;

import java.util.ArrayList;
import java.util.List;

public class CardStackAdapter extends StackCardsView.Adapter {

    /**
     * Null until the first non-empty addItems; getCount and getItem treat null as an empty list.
     */
    private List<CardAdapter> items;

    /**
     * A null or empty list is ignored with no notification; otherwise the entries are appended
     * after any existing ones and the whole set is announced as changed.
     */
    public void addItems(List<CardAdapter> items) {
        int itemSize = items == null ? 0 : items.size();
        if (itemSize == 0) {
            return;
        }

        if (this.items == null) {
            this.items = new ArrayList<>(itemSize);
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void removeItem(int pos) {
        // Out-of-range positions are ignored; a valid removal shifts later cards down by one and
        // signals only that one removal.
        if (pos < items.size() && pos >= 0) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public CardAdapter getItem(int pos) {
        if (items == null || items.size() == 0) {
            return null;
        }
        if (pos > items.size() - 1 || pos < 0) {
            return null;
        }
        return items.get(pos);
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        CardAdapter cardAdapter = items.get(pos);
        return cardAdapter.getView(convertView, parent);
    }

    @Override
    public int getSwipeDirection(int position) {
        return items.get(position).swipeDir;
    }

    @Override
    public int getDismissDirection(int position) {
        return items.get(position).dismissDir;
    }

    @Override
    public boolean isFastDismissAllowed(int position) {
        return items.get(position).fastDismissAllowed;
    }

    @Override
    public int getMaxRotation(int position) {
        return items.get(position).maxRotation;
    }
}
