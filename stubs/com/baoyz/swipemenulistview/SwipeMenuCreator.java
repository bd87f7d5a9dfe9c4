// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (not served): fills the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
