package com.core.sdk.ui.adapter;

/**
 * 适配器中的数据实体(MyBaseAdapter的数据类型都实现它)
 */
public interface AdapterEntity {

    /**
     * 该行下方是否显示分隔线，默认显示
     */
    default boolean isShowDivider() {
        // Implementers override this only to hide the divider under their row.
        return true;
    }
}
