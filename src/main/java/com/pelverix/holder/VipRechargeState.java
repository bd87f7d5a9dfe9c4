/*
 * Mutable selection flag for one recharge option; it is set in the constructor and changed through
 * setSelected.
 */
package com.pelverix.holder;

public class VipRechargeState {

    private boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public VipRechargeState(boolean selected) {
        this.selected = selected;
    }
}
