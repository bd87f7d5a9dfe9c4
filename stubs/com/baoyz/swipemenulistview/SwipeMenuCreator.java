// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (not served): fills the menu of a row. The app
// overrides it under the real name create and under the short name a, so each delegates to the other.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    default void create(SwipeMenu menu) {
        a(menu);
    }

    default void a(SwipeMenu menu) {
        create(menu);
    }
}
