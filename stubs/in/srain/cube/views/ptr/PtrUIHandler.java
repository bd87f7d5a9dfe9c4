// Stand-in for ultra-ptr in.srain.cube.views.ptr.PtrUIHandler: a header view that follows the pull.
package in.srain.cube.views.ptr;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public interface PtrUIHandler {

    /** Back at rest, nothing pulled. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull started from rest. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
