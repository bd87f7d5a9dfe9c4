/*
 * Holds three independent boolean flags, each with a getter and setter. The two-argument
 * constructor sets the first two flags, the one-argument constructor sets only the third, and any
 * flag left unset stays false.
 */
package com.pelverix.holder;

public class BooleanFlags {

    private boolean flagThree;

    private boolean flagOne;

    private boolean flagTwo;

    public boolean getFlagOne() {
        return flagOne;
    }

    public void setFlagOne(boolean flagOne) {
        this.flagOne = flagOne;
    }

    public boolean getFlagTwo() {
        return flagTwo;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public BooleanFlags(boolean flagOne, boolean flagTwo) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    public BooleanFlags() {
    }

    public BooleanFlags(boolean flagThree) {
        this.flagThree = flagThree;
    }

    public boolean getFlagThree() {
        return flagThree;
    }

    public void setFlagThree(boolean flagThree) {
        this.flagThree = flagThree;
    }
}
