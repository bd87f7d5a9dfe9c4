// Stand-in for com.baoyz.swipemenulistview.SwipeMenu (the swipe-menu list library, not served): the menu of one
// list row. It is the first-commit a_2 (a(item) adds an item, c() is the row's view type) under its real name.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenu extends a_2 {

    public SwipeMenu(Context context) {
        super(context);
    }

    public void addMenuItem(SwipeMenuItem item) {
        a(item);
    }

    public int getViewType() {
        return c();
    }
}
