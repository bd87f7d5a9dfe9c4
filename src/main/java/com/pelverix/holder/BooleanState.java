/*
 * A mutable holder for a single boolean; the no-argument constructor leaves it false.
 */
package com.pelverix.holder;

public class BooleanState {

    private boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public BooleanState(boolean flag) {
        this.flag = flag;
    }

    public BooleanState() {
    }
}
