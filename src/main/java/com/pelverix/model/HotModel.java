/*
 * Generic list-row model. An int view type given at construction selects how the row is drawn, and
 * an optional payload of type T rides with it. A HotStat and a ClickCallBack can be attached so
 * that a click handler receives the book, click type, position and stat together. A lazily created
 * string map carries extra key-value flags.
 */
package com.pelverix.model;

import com.core.sdk.utils.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 热点推荐实体
 */
public class HotModel<T> implements Serializable{

    private static final long serialVersionUID = 1L;
    private int itemViewType;
    private T data;
    private ClickCallBack ccb;
    private HotStat stat;
    public static final String KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK="KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK";
    /**
     * Stays null until the first put with a non-empty key and value; get treats a null map and an
     * empty one the same.
     */
    private Map<String,String> extraMap;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public HotModel(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public HotModel(int itemViewType, T data) {
        this.itemViewType = itemViewType;
        this.data=data;
    }

    public HotStat getStat() {
        return stat;
    }

    public void setStat(HotStat stat) {
        this.stat = stat;
    }

    /**
     * Drops the pair silently when either code or value is empty per StringUtil.isEmpty; a
     * repeated code overwrites the earlier value.
     */
    public void put(String code,String value){
        if(StringUtil.isEmpty(code)) return;
        if(StringUtil.isEmpty(value)) return;
        if(this.extraMap==null){
            extraMap=new HashMap<String,String>();
        }
        this.extraMap.put(code,value);
    }

    /**
     * Returns null for an empty code, for a map never created or still empty, or for an absent
     * key.
     */
    public String get(String code){
        if(StringUtil.isEmpty(code)) return null;
        if(this.extraMap==null||this.extraMap.size()==0) return null;
        return this.extraMap.get(code);
    }

    public ClickCallBack getCcb() {
        return ccb;
    }

    public void setCcb(ClickCallBack ccb) {
        this.ccb = ccb;
    }

    public static interface ClickCallBack{

        public void callback(Book book,int clickType,int positionId,HotStat hotStat);

    }




}
