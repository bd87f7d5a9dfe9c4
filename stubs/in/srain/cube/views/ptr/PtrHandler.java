// Stand-in for ultra-ptr in.srain.cube.views.ptr.PtrHandler (the app uses a fork of ultra-ptr; see PtrFrameLayout).
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    /** Whether a pull may start now, e.g. because the content is scrolled to its top. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
