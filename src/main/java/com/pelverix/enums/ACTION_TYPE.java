/*
 * Lists user actions on content, each paired with a fixed int code in value, with Unknown holding
 * -1.
 */
package com.pelverix.enums;

public enum ACTION_TYPE {
    View(0), Search_click(1), Rec_click(2), Collect(3), Subscribe(4), Comment(5), Gift(6), Share(7), Like(8), Dislike(9), Cart(10), Buy(11), Read(12), Unknown(-1);

    public final int value;

    ACTION_TYPE(int value) {
        this.value = value;
    }
}
