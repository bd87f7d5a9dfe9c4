/*
 * A mutable pair of a boolean and an int. The no-argument constructor gives enabled false and
 * count 1, while the two-argument constructor sets both.
 */
package com.pelverix.holder;

public class IntBooleanState {

    private boolean enabled;

    private int count=1;

    public IntBooleanState() {
    }

    public IntBooleanState(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
