package com.pelverix.holder;

/**
 * Selected state of a recharge tier row (read by RechargeItemHolder as its ToggleState).
 */
public class RecItemHolder extends ToggleState {

    /**
     * Only passes the initial selected state on to ToggleState.
     */
    public RecItemHolder(boolean selected) {
        super(selected);
    }
}
