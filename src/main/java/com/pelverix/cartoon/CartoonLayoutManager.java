package com.pelverix.cartoon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Layout of the comic reader: a vertical strip, or horizontal pages of one screen each. In horizontal mode
 * findTargetPosition says which page a release settles on: the next or previous page after a fling or a tap on
 * the right or left edge (a deferred turn), otherwise the page covering most of the screen.
 */
public class CartoonLayoutManager extends LinearLayoutManager {

    private final int minFlingVelocity;

    private boolean deferredTurn = false;

    private int touchRegion = CartoonReaderView.TOUCH_CENTER;

    public CartoonLayoutManager(Context context) {
        super(context);
        // The scaled minimum fling velocity, in pixels per second, depends on the device density.
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public int getReadOrientation() {
        return getOrientation();
    }

    public int getPageCount() {
        return getItemCount();
    }

    /**
     * @return the position of the page nearest the middle of the list, 0 when nothing is laid out
     */
    public int getCurrentPage() {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        // The "current" page is the one whose center is nearest the middle of the list, not the
        // one covering the most area.
        float middle = horizontal ? getWidth() / 2f : getHeight() / 2f;
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            float center = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            float distance = Math.abs(center - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best == null ? 0 : getPosition(best);
    }

    /**
     * The next findTargetPosition turns by the tap region set with setTouchRegion instead of by velocity.
     */
    public void setDeferredTurn(boolean deferredTurn) {
        this.deferredTurn = deferredTurn;
    }

    public void setTouchRegion(int touchRegion) {
        this.touchRegion = touchRegion;
    }

    /**
     * @return the page to scroll to after a release with the given fling velocity
     */
    public int findTargetPosition(int velocityX, int velocityY) {
        int current = getCurrentPage();
        int target = current;
        if (deferredTurn) {
            // The flag covers only one call. A tap in the center region keeps the current page.
            deferredTurn = false;
            if (touchRegion == CartoonReaderView.TOUCH_RIGHT) {
                target = current + 1;
            } else if (touchRegion == CartoonReaderView.TOUCH_LEFT) {
                target = current - 1;
            }
        } else {
            // In vertical mode, the vertical velocity decides the turn.
            int velocity = getOrientation() == HORIZONTAL ? velocityX : velocityY;
            // Velocities within ±minFlingVelocity stay on the current page.
            if (velocity > minFlingVelocity) {
                target = current + 1;
            } else if (velocity < -minFlingVelocity) {
                target = current - 1;
            }
        }
        // The clamp keeps the target in range. With 5 pages, 4 + 1 gives 4. With no items, min(-1,
        // target) then max(0, ...) gives 0.
        return Math.max(0, Math.min(getItemCount() - 1, target));
    }
}
