/*
 * Abstract Runnable that carries a Context, an optional Bundle extra and optional typed data for
 * the subclass's run method to read.
 */
package com.core.sdk.core;

import android.content.Context;
import android.os.Bundle;

public abstract class UITask<T> implements Runnable {
    /**
     * Only the Context-and-data constructor sets this; the other constructors leave it null, and
     * the no-argument one also leaves context and extra null.
     */
    private T data = null;



    protected Context context;
    protected Bundle extra;

    public UITask() {
        super();
    }

    public UITask(Context context) {
        super();
        this.context = context;
    }

    public UITask(Context context, Bundle extra) {
        super();
        this.extra = extra;
        this.context = context;
    }

    public UITask(Context context, T data) {
        super();
        this.data = data;
        this.context = context;
    }

    public Bundle getExtra() {
        return extra;
    }

    public Context getContext() {
        return context;
    }

    public T getData() {
        return data;
    }

}
