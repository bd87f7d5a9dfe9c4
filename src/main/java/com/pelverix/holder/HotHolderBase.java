/*
 * Common state for the holders: the bound item, its list position, a destroyed flag and a HotModel
 * that subclasses can read. Subclasses supply initView, bindText and bindImage.
 */
package com.pelverix.holder;

import com.pelverix.model.HotModel;

import java.io.Serializable;

public abstract class HotHolderBase<T> implements ItemViewBinder<T>, Serializable {

    private static final long serialVersionUID = 1L;

    private T data;

    private int position;

    boolean isDestroyed=false;

    protected HotModel hotModel;

    @Override
    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return this.data;
    }



    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public void setHotModel(HotModel hotModel) {
        this.hotModel = hotModel;
    }

    @Override
    public void destroy()
    {
        isDestroyed=true;
    }

    @Override
    public boolean dataChanged(T newData)
    {
        return this.data!=newData;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
