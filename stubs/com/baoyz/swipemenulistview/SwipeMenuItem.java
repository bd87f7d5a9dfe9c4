// Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem (not served; working): one swipe-menu button, kept in the
// first-commit d_2.
package com.baoyz.swipemenulistview;

import android.content.Context;

/**
 * The app calls three setters under other letters than d_2 has (another obfuscation of the same class): here g(int)
 * sets the width (d_2.c), c(int) the title colour (d_2.g) and b(int) the title size in sp (d_2.h). The other letters
 * it calls are d_2's own: b(Drawable) background, a(String) title, e(int) icon, a(l, t, r, b) padding.
 */
public class SwipeMenuItem extends d_2 {

    public SwipeMenuItem(Context context) {
        super(context);
    }

    /** Width in pixels. */
    @Override
    public void g(int width) {
        super.c(width);
    }

    /** Title colour. */
    @Override
    public void c(int color) {
        super.g(color);
    }

    /** Title size in sp. */
    @Override
    public void b(int size) {
        super.h(size);
    }

    public void setTitle(String title) {
        a(title);
    }
}
