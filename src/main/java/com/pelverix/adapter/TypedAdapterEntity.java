/*
 * Extends AdapterEntity with getItemDataType, so one entity class can report which of several
 * display variants it should use.
 */
package com.pelverix.adapter;

import com.core.sdk.ui.adapter.AdapterEntity;

public interface TypedAdapterEntity extends AdapterEntity {
    /**
     * item type 针对同一类型item(ex:图片、文字、图文混合)指定的不同显示方式
     */
    ItemDataType getItemDataType();
}
