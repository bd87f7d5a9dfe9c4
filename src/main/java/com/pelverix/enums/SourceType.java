/*
 * Source codes where Collect shares 1 with Favourited, and Create shares 2 with Exceptional.
 */
package com.pelverix.enums;

public enum SourceType {
    Hot(0), Favourited(1), Exceptional(2), New(3), Collect(1), Create(2), UnKnown(-1);

    public final int value;

    SourceType(int value) {
        this.value = value;
    }
}
