package com.core.sdk.ui.adapter;

import android.view.View;

/**
 * 列表项：数据、显示状态及状态变化监听。itemType小于0时由适配器按数据类型决定视图类型。
 */
public class AdapterItem<T, STATE> {

    private final T data;
    private STATE state;
    /**
     * -1 leaves the view type to the adapter; any value of 0 or more is used as given.
     */
    private int itemType = -1;
    private OnAdapterItemStateChangeListener<T, STATE> onAdapterItemStateChangeListener;

    public AdapterItem(T data, STATE state) {
        this.data = data;
        this.state = state;
    }

    public T getData() {
        return data;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public OnAdapterItemStateChangeListener<T, STATE> getOnAdapterItemStateChangeListener() {
        return onAdapterItemStateChangeListener;
    }

    public void setOnAdapterItemStateChangeListener(OnAdapterItemStateChangeListener<T, STATE> listener) {
        this.onAdapterItemStateChangeListener = listener;
    }

    /**
     * 通知监听者该项状态已变化；没有监听者时不做任何事
     */
    public void notifyStateChanged(View view, int... args) {
        // The item itself is passed to the listener. args are handed on unchanged, and their
        // meaning is agreed between caller and listener.
        if (onAdapterItemStateChangeListener != null) {
            onAdapterItemStateChangeListener.onStateChanged(this, view, args);
        }
    }
}
