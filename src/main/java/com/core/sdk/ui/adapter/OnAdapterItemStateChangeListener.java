package com.core.sdk.ui.adapter;

import android.view.View;

/**
 * 列表项状态变化(如勾选、点击某个按钮)的监听
 */
public interface OnAdapterItemStateChangeListener<T, STATE> {

    /**
     * @param item 状态变化的列表项
     * @param view 触发变化的控件
     * @param args 附加参数，如列表项的位置
     */
    void onStateChanged(AdapterItem<T, STATE> item, View view, int... args);
}
