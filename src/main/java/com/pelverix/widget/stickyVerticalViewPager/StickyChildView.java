/*
 * Declares the callbacks a sticky vertical pager uses to check and reset each page's inner scroll.
 */
package com.pelverix.widget.stickyVerticalViewPager;

public interface StickyChildView {

    boolean isReadyForPullDown();

    boolean isReadyForPullUp();

    void scrollToHead();
}
