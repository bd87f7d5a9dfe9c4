/*
 * Transforms nothing visually. It reports each page's scroll offset, split into a left (negative)
 * or right (positive) fraction, to an optional listener.
 */
package com.pelverix.gallery;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelverix.model.OnPagerScrolled;

import java.io.Serializable;

/**
 * 滑动动画
 */

public class ScalePageTransformer implements ViewPager.PageTransformer, Serializable {


    private static final long serialVersionUID = 1L;

    OnPagerScrolled lister = null;

    public void setLister(OnPagerScrolled lister) {
        this.lister = lister;
    }

    @Override
    public void transformPage(View arg0, float arg1) {
        // Pages more than one page width away report nothing.
        if (arg1 >= -1 && arg1 <= 1) {

            float left = 0;

            float right = 0;

            int width = arg0.getWidth();
            if (arg1 <= 0) {
                // Rounds the offset to whole pixels and turns it back into a fraction: width 300
                // at -0.334 gives round(-100.2) = -100, so -0.3333.
                left = (float) (Math.round(width * arg1)) / width;

            } else {
                if (arg1 <= 1) {
                    right = (float) (Math.round(width * arg1)) / width;

                }
            }

            if (lister != null) {
                lister.onScroll(left, right);
            }

        }
    }
}
