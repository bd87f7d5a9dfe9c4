/*
 * Listener contract for list-data events, with one callback for a full reset and one for a change.
 */
package com.pelverix.adapter;

/**
 * Adapter监听列表数据更平接口
 */
public interface AdapterCallback {

    public void onReset();

    public void onChange();
}
