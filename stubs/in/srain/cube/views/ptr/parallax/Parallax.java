// Stand-in for the app's ultra-ptr fork in.srain.cube.views.ptr.parallax.Parallax: a child of PtrFrameLayout that
// moves by its multiplier times the pull distance (and the list scroll set with setParallaxTopAndBottom).
package in.srain.cube.views.ptr.parallax;

import android.view.View;

public interface Parallax {

    View getView();

    /** Top of the view at rest, in the frame's coordinates. */
    int getLayoutTop();

    void setOffsetY(int y);

    int getOffsetY();

    void setParallaxMultiplier(float multiplier);

    float getParallaxMultiplier();
}
