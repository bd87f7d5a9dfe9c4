/*
 * Book writing states; Writing and Completed use 101 and 102, and Unknown uses -1.
 */
package com.pelverix.enums;

public enum WritingStatus {
    WholeBook(0), Writing(101), Completed(102), Unknown(-1);


    public final int value;

    WritingStatus(int value) {
        this.value = value;
    }
}
