// Stand-in for ultra-ptr in.srain.cube.views.ptr.indicator.PtrIndicator: how far the content is pulled down, as
// PtrFrameLayout reports it to its PtrUIHandlers.
package in.srain.cube.views.ptr.indicator;

public class PtrIndicator {

    private int currentPos;
    private int lastPos;
    private int headerHeight;
    private int offsetToRefresh;
    private boolean underTouch;

    /** Called by PtrFrameLayout before each report. */
    public void set(int currentPos, int lastPos, int headerHeight, int offsetToRefresh, boolean underTouch) {
        this.currentPos = currentPos;
        this.lastPos = lastPos;
        this.headerHeight = headerHeight;
        this.offsetToRefresh = offsetToRefresh;
        this.underTouch = underTouch;
    }

    public int getCurrentPosY() {
        return currentPos;
    }

    public int getLastPosY() {
        return lastPos;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getOffsetToRefresh() {
        return offsetToRefresh;
    }

    public boolean isUnderTouch() {
        return underTouch;
    }

    /** Pull distance relative to the header height (0 when there is no header). */
    public float getCurrentPercent() {
        return headerHeight == 0 ? 0 : currentPos * 1f / headerHeight;
    }
}
