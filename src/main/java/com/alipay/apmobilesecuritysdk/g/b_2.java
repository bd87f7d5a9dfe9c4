package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class b_2 {

    private static b_2 a         = new b_2();
    /**
     * Thread that is currently processing the tasks in the queue
     */
    Thread                         b           = null;
    /**
     * Internally used to hold the tasks
     */
    LinkedList<Runnable>           c            = new LinkedList<Runnable>();

    public static b_2 a() {
        return a;
    }


    /**
     *
     * Adds a task to the queue. It is added at
     * the bottom and is executed last.
     *
     * If there is no thread currently processing the tasks,
     * a new thread is started.
     *
     * @param   e   The task to enqueue
     *
     */
    public synchronized final void a(Runnable e) {
        c.add(e);
        if (b == null) {
            b = new Thread(new c_2(this));
            b.start();
        }
    }

}
