package com.core.sdk.ui.adapter;

/**
 * 适配器中的数据实体
 */
public interface AdapterEntity {

    /**
     * 实体的唯一标识
     */
    String getId();

    /**
     * 该行下方是否显示分隔线
     */
    boolean isShowDivider();
}
