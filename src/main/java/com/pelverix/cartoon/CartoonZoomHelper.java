/*
 * Turns touch events on a view into pan, pinch zoom, double-tap zoom and fling, kept in a
 * supplementary Matrix that is post-concatenated onto baseMatrix to give drawMatrix. Events reach
 * a GestureDetector and a ScaleGestureDetector either through the touch listener the constructor
 * can install or through onTouchEvent. Their callbacks call applyScale or applyScroll, which both
 * update suppMatrix, clamp the displayed rectangle to the view's content area and then notify the
 * GestureCallback. Animated double-tap zoom and flings are Runnables reposted on the view each
 * frame until they finish. The view is held weakly, and setBaseRect must supply the content size
 * before display bounds mean anything.
 */
package com.pelverix.cartoon;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;

public class CartoonZoomHelper implements GestureDetector.OnDoubleTapListener,GestureDetector.OnGestureListener,ScaleGestureDetector.OnScaleGestureListener {


    /**
     * Length of an animated zoom in milliseconds.
     */
    private static final int DEFAULT_ZOOM_DURATION = 300;

    public static final float MIN_SCALE = 1f;
    public static final float MAX_SCALE = 2f;

    public static final int SCROLL_UNSET = -1;
    public static final int SCROLL_VERTICAL = 0;
    public static final int SCROLL_HORIZONTAL = 1;
    public static final int SCROLL_NONE = 2;

    public static interface GestureCallback{
        boolean onSingleTapConfirmed(MotionEvent event);
        void onDoubleTap(MotionEvent event);
        void onLongPress(MotionEvent event);
        void onDrag(float dx, float dy);
        void onFling(float vx, float vy);
        void onScale(float scale, float px, float py);
        void onDown(MotionEvent e);
    }

    /**
     * suppMatrix holds the user's zoom and pan; drawMatrix is rebuilt as base followed by supp
     * each time the display rectangle is computed.
     */
    final Matrix baseMatrix = new Matrix();
    final Matrix suppMatrix = new Matrix();
    final Matrix drawMatrix = new Matrix();
    private final RectF baseRect = new RectF();
    private final RectF displayRect = new RectF();
    /**
     * Scratch buffer reused by getMatrixValue on every call, so results must be read before the
     * next call.
     */
    private final float[] matrixValues = new float[9];

    /**
     * Held weakly so the helper does not keep the view alive; each use fetches it again and bails
     * out when it is gone.
     */
    private WeakReference<View> viewRef;
    private GestureCallback callback;
    private FlingRunnable flingRunnable;

    private int scrollEdge = SCROLL_UNSET;
    private int zoomDuration = DEFAULT_ZOOM_DURATION;
    private boolean zoomEnabled = true;
    private boolean touchBlocked = false;
    /**
     * isZooming is set by every applyScale and blocks panning in onScroll until the next down
     * event or the end of an animation; isScrolling marks that the current drag passed the slop
     * while zoomed in.
     */
    private boolean isZooming = false;
    private boolean isScrolling = false;

    public final float touchSlop;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public CartoonZoomHelper(View view) {
        this(view,false);
    }

    public CartoonZoomHelper(View view,boolean addTouchListener) {
        Context context = view.getContext();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        viewRef = new WeakReference<>(view);
        // Minimum finger movement in pixels before a drag counts, scaled for the screen density.
        touchSlop = configuration.getScaledTouchSlop();
        gestureDetector = new GestureDetector(context,this);
        scaleDetector = new ScaleGestureDetector(context,this);
        // This listener feeds both detectors without checking touchBlocked or zoomEnabled, unlike
        // onTouchEvent.
        if(addTouchListener) view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isGd = gestureDetector.onTouchEvent(event);
                boolean isSd = scaleDetector.onTouchEvent(event);
                return isGd || isSd;
            }
        });
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setInterpolator(Interpolator interpolatorArg) {
        this.interpolator = interpolatorArg;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabledArg) {
        this.zoomEnabled = zoomEnabledArg;
    }

    public boolean isTouchBlocked() {
        return touchBlocked;
    }

    /**
     * While blocked, events passed to {@link #onTouchEvent(MotionEvent)} are not
     * handed to the gesture detectors.
     */
    public void setTouchBlocked(boolean touchBlockedArg) {
        this.touchBlocked = touchBlockedArg;
    }

    public int getScrollEdge() {
        return scrollEdge;
    }

    /**
     * Restricts dragging to one axis. Possible values are
     * {@link #SCROLL_VERTICAL}, {@link #SCROLL_HORIZONTAL}, {@link
     * #SCROLL_NONE} or {@link #SCROLL_UNSET} (both axes, the default).
     */
    public void setScrollEdge(int scrollEdgeArg) {
        this.scrollEdge = scrollEdgeArg;
    }

    /**
     * Length of the scale/skew column, so a plain 2x zoom gives sqrt(4 + 0) = 2.
     */
    public float getScale() {
        return (float) Math.sqrt(
                (float) Math.pow(getMatrixValue(suppMatrix, Matrix.MSCALE_X), 2) +
                        (float) Math.pow(getMatrixValue(suppMatrix, Matrix.MSKEW_Y), 2));
    }

    public boolean isDragThreshold(float dx, float dy) {
        return Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
    }

    public boolean isVerticalDrag(float dx, float dy) {
        float absDy = Math.abs(dy);
        return absDy > touchSlop && absDy > Math.abs(dx);
    }

    public boolean isHorizontalDrag(float dx, float dy) {
        float absDx = Math.abs(dx);
        return absDx > touchSlop && absDx > Math.abs(dy);
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent event) {
        return hasCallback() ? callback.onSingleTapConfirmed(event) : false;
    }

    @Override public boolean onDoubleTap(MotionEvent event) {
        if (zoomEnabled) {
            View view = getImageView();
            if (view == null) return false;
            float scale = getScale(), newScale;
            // Toggles around 1.5: at scale 1.2 it zooms to 2, at 1.8 it returns to 1.
            newScale = scale > 1.5f ? MIN_SCALE : MAX_SCALE;
            postOnView(view, new AnimatedZoomRunnable(event.getX(), event.getY(), scale, newScale));
        }
        if(hasCallback()) callback.onDoubleTap(event);
        // The tap counts as consumed even when zoom is disabled or no view is available.
        return true;
    }

    @Override public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override public boolean onDown(MotionEvent event) {
        // A new touch stops any fling in progress, including the reader view's own scroll.
        cancelFling();
        isZooming = false;
        isScrolling = false;
        if (hasCallback()) callback.onDown(event);
        return false;
    }

    @Override public void onShowPress(MotionEvent event) {}

    @Override public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // Dragging is ignored while a pinch or zoom animation is running.
        if (isZooming) return true;
        if (!isScrolling) {
            // E.g. a first step of (3, 4) has length 5; panning starts only if that reaches
            // touchSlop and the content is zoomed in beyond 1.
            double len = Math.sqrt(dx * dx + dy * dy);
            isScrolling = len >= touchSlop && getScale() > MIN_SCALE;
        }
        if (isScrolling) {
            // GestureDetector reports distance as previous minus current position, so it is
            // negated to move content with the finger.
            applyScroll(-dx, -dy);
            return true;
        }
        return false;
    }

    @Override public void onLongPress(MotionEvent event) {
        if (hasCallback()) callback.onLongPress(event);
    }

    @Override public boolean onFling(MotionEvent event1, MotionEvent event2, float vx, float vy) {
        View view = getImageView();
        // Flinging only happens while zoomed in; at scale 1 the fling is consumed but does
        // nothing.
        boolean canFling = getScale() > MIN_SCALE;
        boolean isReader = view instanceof CartoonReaderView;
        if (view != null && canFling) {
            flingRunnable = new FlingRunnable(view.getContext());
            flingRunnable.fling(
                    (int) baseRect.width(),
                    (int) baseRect.height(),
                    -(int) vx,
                    isReader ? 0 : -(int) vy);
            postOnView(view, flingRunnable);
        }
        if (hasCallback() && canFling) {
            callback.onFling(isReader ? 0 : vx, vy);
        }
        return true;
    }

    @Override public boolean onScale(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        // A degenerate pinch can yield a NaN or infinite factor; such events are rejected without
        // touching the matrix.
        boolean success = (!Float.isNaN(scale) && !Float.isInfinite(scale));
        if (success) applyScale(scale, detector.getFocusX(), detector.getFocusY());
        return success;
    }

    @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override public void onScaleEnd(ScaleGestureDetector detector) {
        float scale = getScale();
        // A pinch that ends below scale 1 animates back to 1 around the last focus, and that
        // animation clears isZooming when it finishes.
        if (scale < MIN_SCALE) postOnView(getImageView(),
                new AnimatedZoomRunnable(detector.getFocusX(), detector.getFocusY(), scale, MIN_SCALE));
        else isZooming = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean used = false;
        if(!touchBlocked) {
            boolean gestureUsed = gestureDetector.onTouchEvent(event);
            // The && skips the scale detector entirely when zoom is disabled, while the gesture
            // detector still sees every event.
            boolean scaleUsed = zoomEnabled && scaleDetector.onTouchEvent(event);
            used = gestureUsed || scaleUsed;
        }
        return used;
    }

    public void setBaseRect(RectF rect) {
        setBaseRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setBaseRect(float left, float top, float right, float bottom) {
        baseRect.set(left, top, right, bottom);
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }



    public void resetZoom() {
        float scale = getScale();
        // Scales by the inverse around the origin, e.g. a factor of 0.5 at scale 2.
        if (scale != MIN_SCALE) applyScale(MIN_SCALE / scale, 0, 0);
    }

    private boolean hasCallback() {
        return this.callback != null;
    }

    private RectF getDisplayRect() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        // The base content size, placed at the origin, is mapped through the combined matrix to
        // get its on-screen bounds.
        displayRect.set(0, 0, baseRect.width(), baseRect.height());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    private float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    private int getContentWidth(View view) {
        // Width inside the padding; 0 when the view is gone.
        return view == null ? 0 : view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private int getContentHeight(View view) {
        return view == null ? 0 : view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    private void applyScale(float scaleFactor, float focalX, float focalY) {
        isZooming = true;
        // Post-scaling keeps the focal point, given in view coordinates, fixed on screen.
        suppMatrix.postScale(scaleFactor, scaleFactor, focalX, focalY);
        clampToBounds();
        if (hasCallback()) callback.onScale(scaleFactor, focalX, focalY);
    }

    private void applyScroll(float dx, float dy) {
        // Translation is limited to the axis chosen by setScrollEdge.
        switch (scrollEdge) {
            case SCROLL_VERTICAL: suppMatrix.postTranslate(0, dy); break;
            case SCROLL_HORIZONTAL: suppMatrix.postTranslate(dx, 0); break;
            case SCROLL_NONE: break;
            case SCROLL_UNSET: default: suppMatrix.postTranslate(dx, dy); break;
        }
        clampToBounds();
        if (hasCallback()) callback.onDrag(dx, dy);
    }

    private boolean clampToBounds() {
        boolean changed = false;
        View view = getImageView();
        if (view == null) return changed;
        RectF rect = getDisplayRect();
        if (rect == null) return changed;

        float height = rect.height(),
                width = rect.width();

        int heightShift = getContentHeight(view);
        float deltaX = 0, deltaY = 0;
        // Content shorter than the view is centred, e.g. view 1000, content 800, top 50 gives
        // deltaY 50 so top becomes 100; taller content is pinned so no gap shows at the top or
        // bottom.
        if (height <= heightShift) deltaY = (heightShift - height) / 2f - rect.top;
        else if (rect.top > 0) deltaY = -rect.top;
        else if (rect.bottom < heightShift) deltaY = heightShift - rect.bottom;

        int widthShift = getContentWidth(view);
        // The same rule horizontally: centre narrower content, otherwise pull the nearer edge back
        // to the view border.
        if (width <= widthShift) deltaX = (widthShift - width) / 2f - rect.left;
        else if (rect.left > 0) deltaX = -rect.left;
        else if (rect.right < widthShift) deltaX = widthShift - rect.right;

        // Applying the correction after every scale and scroll keeps the content within the view.
        suppMatrix.postTranslate(deltaX, deltaY);
        changed = true;

        return changed;
    }

    private View getImageView() {
        return viewRef != null ? viewRef.get() : null;
    }

    private void postOnView(View view, Runnable runnable) {
        // view.post queues the runnable on the view's UI thread; nothing is queued when the view
        // is gone.
        if (view != null) view.post(runnable);
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.cancelFling();
            flingRunnable = null;
        }

        View view = getImageView();
        if(view instanceof CartoonReaderView){
            CartoonReaderView cartoonReaderView= (CartoonReaderView) view;
            cartoonReaderView.stopScroll();
        }
    }

    class FlingRunnable implements Runnable {

        private OverScroller scroller;
        private int lastX, lastY;

        public FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        public void cancelFling() {
            scroller.forceFinished(true);
        }

        public void fling(int viewWidthArg, int viewHeightArg, int velocityX, int velocityY) {
            // The scroll offset starts at the negated display origin, e.g. content 2000 wide in a
            // 1000-wide view allows offsets 0 to 1000.
            RectF rect = getDisplayRect();
            if (rect == null) return;

            int startX = Math.round(-rect.left),
                    minX, maxX,
                    minY, maxY,
                    startY = Math.round(-rect.top);

            if (scrollEdge == SCROLL_VERTICAL) {
                if (velocityX > 0) {
                    minX = 0;
                    maxX = velocityX;
                }
                else minX = maxX = startX;
            } else if (viewWidthArg < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidthArg);
            } else minX = maxX = startX;

            if (scrollEdge == SCROLL_HORIZONTAL) {
                if (velocityY > 0) {
                    minY = 0;
                    maxY = velocityY;
                }
                else minY = maxY = startY;
            } else if (viewHeightArg < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeightArg);
            } else minY = maxY = startY;

            lastX = startX;
            lastY = startY;

            // The scroller is left idle when both axes already sit at their maximum, so run
            // returns immediately.
            if (startX != maxX || startY != maxY)
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }

        @Override
        public void run() {
            // A cancelled or finished fling stops reposting itself.
            if (scroller.isFinished()) return;

            View view = getImageView();
            if (view != null && scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();

                // The offset grows as content moves left, so the previous minus the new offset
                // gives the translation to apply.
                applyScroll(lastX - newX, lastY - newY);

                lastX = newX;
                lastY = newY;
                // Reposted each frame until computeScrollOffset reports the fling is done.
                postOnView(view, this);
            }
        }
    }

    class AnimatedZoomRunnable implements Runnable {

        private float focalX, focalY;
        private long startTime;
        private float startScale, targetScale;

        public AnimatedZoomRunnable(
                final float focalXArg,
                final float focalYArg,
                final float currentZoom,
                final float targetZoom ) {
            startTime = System.currentTimeMillis();
            startScale = currentZoom;
            targetScale = targetZoom;
            focalX = focalXArg;
            focalY = focalYArg;
        }

        @Override
        public void run() {
            View view = getImageView();
            if (view == null) {
                isZooming = false;
                return;
            }

            float progress = interpolatedProgress();
            // Interpolated absolute scale, e.g. from 1 to 2 at progress 0.5 gives 1.5.
            float deltaScale = startScale + (targetScale - startScale) * progress;
            // applyScale multiplies onto the current matrix, so the target is divided by the
            // current scale: 1.5 / 1.2 gives a factor of 1.25.
            float scale = deltaScale / getScale();

            applyScale(scale, focalX, focalY);

            if (progress < 1f) postOnView(view, this);
            else isZooming = false;
        }

        private float interpolatedProgress() {
            // Fraction of zoomDuration elapsed, capped at 1 so the last frame lands exactly on the
            // target scale.
            float elapsed = (System.currentTimeMillis() - startTime) * 1f / zoomDuration;
            elapsed = Math.min(1f, elapsed);
            return interpolator.getInterpolation(elapsed);
        }
    }
}
