package com.pelverix.widget.tl;

/**
 * Callbacks of a SlidingTabLayout.
 */
public interface TabSelectCallback {

    /**
     * Another tab was tapped and selected.
     */
    void onNewTabSelected(int index);

    /**
     * The selected tab was tapped again.
     */
    void onTabReselected(int index);

    /**
     * The tab strip scrolled horizontally from oldScrollX to scrollX (px); speed is the change.
     */
    void onPageScrolled(SlidingTabLayout tabLayout, int oldScrollX, int scrollX, int speed, int scrollXPixels);
}
