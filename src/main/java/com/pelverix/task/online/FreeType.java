/*
 * Kinds of free access, each with a fixed integer code: normal 0, limited-time 1, VIP 2.
 */
package com.pelverix.task.online;

public enum FreeType {
    /**
     * 普通免费
     */
    free_by_normal(0),
    /**
     * 限时免费
     */
    free_by_time(1),
    /**
     * VIP免费
     */
    free_by_vip(2);

    int value;

    FreeType(int value) {
        this.value = value;
    }

}
