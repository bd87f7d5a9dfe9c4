/*
 * A binder contract: it is given a view to set up, then data of type T to show as text and images.
 * It can tell whether new data differs from what it holds, and destroy tears it down.
 */
package com.pelverix.holder;

import android.view.View;

public interface ItemViewBinder<T> {

    /**
     * 加载文本到组件
     */
    public void bindText();

    /**
     * 加载图片到组件
     */
    public void bindImage();

    /**
     * 判断当前数据是否变化
     */
    public boolean dataChanged(T t);

    /**
     * 外部设置数据
     */
    public void setData(T t);

    /**
     * 初始化view
     */
    public void initView(View view);

    /**
     * 销毁View
     */
    public void destroy();

}
