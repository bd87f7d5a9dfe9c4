package com.pelverix.adapter;

import android.view.View;

/**
 * Receives the clicks of an AdapterItem2's row. Callers implement the one name they use; the
 * calls chain from onItemClick through onItemViewClick and onItemChildClick to onItemAction.
 */
public interface ItemClickListener {

    default void onItemClick(AdapterItem2 item, View view, int... positions) {
        onItemViewClick(item, view, positions);
    }

    default void onItemViewClick(AdapterItem2<?> item, View view, int... positions) {
        onItemChildClick(item, view, positions);
    }

    default void onItemChildClick(AdapterItem2 item, View view, int... positions) {
        onItemAction(item, view, positions);
    }

    /**
     * End of the chain. Overriding an earlier name without calling super stops the calls before
     * they reach this one.
     */
    default void onItemAction(AdapterItem2 item, View view, int... positions) {
    }

    /**
     * onViewClick enters the chain at onItemClick, so a listener that overrides any later name
     * still receives plain view clicks.
     */
    default void onViewClick(AdapterItem2 item, View view, int... positions) {
        onItemClick(item, view, positions);
    }
}
