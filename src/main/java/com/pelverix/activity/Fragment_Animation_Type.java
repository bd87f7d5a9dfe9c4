package com.pelverix.activity;

/**
 * How a tab activity animates the switch between its tab fragments.
 */
public enum Fragment_Animation_Type {
    /**
     * The only constant: tab fragments switch without an animation.
     */
    none
}
