package com.pelverix.adapter;

import android.view.View;

/**
 * One row of an ItemBaseAdapter or GridAdapter: the data, its display state and the listener the
 * row's clicks go to.
 */
public class AdapterItem2<T> {

    private final T data;

    private Object state;

    private ItemClickListener listener;

    public AdapterItem2(T data, Object state) {
        this(data, state, null);
    }

    public AdapterItem2(T data, Object state, ItemClickListener listener) {
        this.data = data;
        this.state = state;
        this.listener = listener;
    }

    /**
     * The type is taken from the caller's target, so holders read their model without a cast.
     */
    @SuppressWarnings("unchecked")
    public <D> D getData() {
        return (D) data;
    }

    @SuppressWarnings("unchecked")
    public <S> S getState() {
        return (S) state;
    }

    public <S> S getStatus() {
        return getState();
    }

    public void setState(Object state) {
        this.state = state;
    }

    public ItemClickListener getItemClickListener() {
        return listener;
    }

    public ItemClickListener getOnItemClickListener() {
        return listener;
    }

    public ItemClickListener getOnViewClickListener() {
        return listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Hands a click on the row (or one of its views) to the listener; without a listener nothing
     * happens.
     */
    public void dispatchClick(View view, int... positions) {
        if (listener != null) {
            listener.onItemClick(this, view, positions);
        }
    }

    /**
     * A holder changed the item's state (a toggle, a check box); the listener is told the same way
     * as for a click.
     */
    public void notifyStateChanged(View view, int... positions) {
        dispatchClick(view, positions);
    }

    public void notifyViewClick(View view, int... positions) {
        dispatchClick(view, positions);
    }

    public void onItemClick(View view, int... positions) {
        dispatchClick(view, positions);
    }
}
