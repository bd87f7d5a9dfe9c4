package com.core.sdk.core;

/**
 * Pairs an integer code with an optional payload; obj stays null when the one-argument constructor
 * is used.
 */
public class DoWhat {
    private int what = 0;
    private Object obj = null;

    public DoWhat(int what) {
        this.what = what;
    }

    public DoWhat(int what, Object obj) {
        this(what);
        this.obj = obj;
    }

    public int getWhat() {
        return what;
    }

    public Object getObj() {
        return obj;
    }
}
