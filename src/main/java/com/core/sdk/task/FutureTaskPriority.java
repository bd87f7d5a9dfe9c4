/*
 * A FutureTask with an int priority, 0 by default, whose ordering is reversed so that higher
 * priorities sort first in a sorted or priority queue.
 */
package com.core.sdk.task;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class FutureTaskPriority<V> extends FutureTask<V> implements
        Comparable<FutureTaskPriority> {

    private int priority;

    public FutureTaskPriority(@NonNull Callable callable) {
        super(callable);
    }

    public FutureTaskPriority(@NonNull Runnable runnable, V v) {
        super(runnable, v);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Example: a task with priority 5 compared to one with priority 2 returns -1, so the priority
     * 5 task comes out first; equal priorities return 0.
     */
    @Override
    public int compareTo(@NonNull FutureTaskPriority another) {
    	if(getPriority() < another.priority){
    		return 1;
    	}else if(getPriority() > another.priority){
    		return -1;
    	}else{
    		return 0;
    	}
    }
}
