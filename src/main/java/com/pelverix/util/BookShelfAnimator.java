/*
 * Plays the transition between a book-shelf cover and a full-screen loading page. It stacks copies
 * of the cover, a background, a loading image and a slogan in an overlay FrameLayout added to a
 * root view. open stores its inputs and calls prepareViews, which snapshots the shelf cover,
 * builds the overlay, computes every start and target into fields, and starts seventeen property
 * animators; close replays the same properties backwards from those fields. All animators share
 * one listener that counts ends up during the open pass and down during the close pass, so
 * openFinished and finishedAnimCount tie the two passes together. A close only plays after the
 * open pass has finished, and the end of a close calls reset, which removes the overlay and allows
 * the next open.
 */
package com.pelverix.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;

import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import app.resource.ThemeManager;


/**
 * 书架封面打开/关闭的过渡动画
 */
public class BookShelfAnimator
{

    /**
     * Duration in milliseconds of each close animator, which also waits through a 500 ms start
     * delay.
     */
    private static final long ANIM_DURATION_SHORT = 600;

    /**
     * Duration in milliseconds of each open animator, which starts without delay.
     */
    private static final long ANIM_DURATION_LONG = 700;

    private OpenFinishedCallback openCallback;

    /**
     * The cover snapshot with its margins trimmed; coverImageView shows it and reset recycles it.
     */
    Bitmap croppedBitmap;

    /**
     * Holds the drawing cache of the shelf cover taken in prepareViews, or the decoded cache image
     * when close has to rebuild the cover; reset recycles it.
     */
    Bitmap cacheBitmap;

    ImageView shelfCoverView;

    private String coverPath;

    /**
     * Number of animators started by the current pass; animateProperty increments it and each pass
     * sets it to zero before starting.
     */
    private int pendingAnimCount;

    /**
     * Rotation at which the close pass starts the cover, matching the -180 at which the open pass
     * ends.
     */
    final private float rotationStart = -180;

    /**
     * Scale that makes the background fill the screen; both axes always get the same value.
     */
    private float fullScaleX;

    private float fullScaleY;

    /**
     * Cover scale at the end of the open pass: one third of the full scale horizontally and the
     * full scale vertically.
     */
    private float coverScaleX;

    private float coverScaleY;

    /**
     * End translations of the cover and background for the open pass. They start at 0 and are only
     * reassigned when the area is relatively taller than the cover; otherwise they keep their
     * earlier values.
     */
    private float coverTargetY = 0;

    private float coverTargetX = 0;

    /**
     * End translations of the loading image and slogan, centred horizontally and raised above the
     * centre of the screen.
     */
    private float loadingTargetX = 0;

    private float loadingTargetY = 0;

    private float sloganTargetX = 0;

    private float sloganTargetY = 0;

    int screenWidth;

    int screenHeight;

    /**
     * Window position of the shelf cover, x then y. It is the start of every open animation and
     * the end of every close animation.
     */
    private int[] shelfLocation = new int[2];

    private CloseFinishedCallback closeCallback;

    private ViewGroup rootView;

    private FrameLayout overlayLayout;

    private ImageView coverImageView;

    private ImageView backgroundImageView;

    private ImageView loadingImageView;

    private TextView sloganView;

    /**
     * Becomes true once every open animator has ended. It decides whether the shared listener
     * counts up or down, and close only runs while it is set.
     */
    private AtomicBoolean openFinished = new AtomicBoolean(false);

    /**
     * Set while a close pass is running and cleared by reset().
     */
    private boolean closing = false;

    /**
     * Counts animator ends for the shared listener: it rises to the open total, then the close
     * pass lowers it back to zero.
     */
    private AtomicInteger finishedAnimCount = new AtomicInteger(0);

    private int backgroundResId = -1;

    /**
     * Created on the first animateProperty call and shared by every later animator.
     */
    AccelerateInterpolator interpolator = null;

    public AtomicBoolean getOpenFinished()
    {
        return openFinished;
    }

    public interface CloseFinishedCallback
    {
        void onFinished();
    }

    public interface OpenFinishedCallback
    {
        void onFinished();
    }


    public static BookShelfAnimator create()
    {
        return new BookShelfAnimator();
    }

    /**
     * Synchronized with open, so the two cannot interleave on one instance; the close callback is
     * only stored when a close actually starts.
     */
    public synchronized void close(CloseFinishedCallback callback)
    {
        playCloseAnimation(callback);
    }

    /**
     * rootView is only taken while it is still null, so later calls ignore rootLayout. The result
     * is the status code from prepareViews.
     */
    public synchronized int open(
        Context context,
        ViewGroup rootLayout,
        View containerView,
        String coverPath,
        int backgroundResId,
        OpenFinishedCallback callback)
    {
        if (this.rootView == null)
        {
            this.rootView = rootLayout;
        }
        this.backgroundResId = backgroundResId;
        this.coverPath = coverPath;
        this.openCallback = callback;
        return prepareViews(context, containerView);
    }

    /**
     * 准备动画所需 View，挂载到 rootView 并开始打开动画
     * @return 0=成功，-1=已处于打开状态，-2=containerView 无效
     */
    private int prepareViews(Context context, View containerView)
    {
        // A finished open or an existing overlay means the previous transition has not been reset
        // yet, so nothing is added twice.
        if (openFinished.get() || overlayLayout != null)
        {
            return -1;
        }

        ViewGroup group = null;
        if (containerView instanceof ViewGroup)
        {
            group = (ViewGroup)containerView;
        }

        if (group == null)
        {
            return -2;
        }

        // The shelf cover must be the child with this id inside containerView; without it there is
        // nothing to snapshot.
        shelfCoverView = group.findViewById(R.id.item_book_shelf_iv);
        if (shelfCoverView == null)
        {
            return -2;
        }

        shelfCoverView.getLocationInWindow(shelfLocation);

        // Before Lollipop the status bar height is taken off y. From Lollipop on, half of that
        // height is added to the loading and slogan targets further down instead.
        if (!PlatformUtil.isAtLeastLollipop())
        {
            shelfLocation[1] = shelfLocation[1] - ScreenUtil.getStatusBarHeightByContext(context);
        }

        // The overlay is attached to the root view before any child is added, and
        // createOverlayParams makes it cover the root fully.
        overlayLayout = new FrameLayout(context);
        rootView.addView(overlayLayout, createOverlayParams());

        ImageView.ScaleType scaleType = shelfCoverView.getScaleType();

        coverImageView = new ImageView(context);
        coverImageView.setScaleType(scaleType == null
            ? ImageView.ScaleType.CENTER_CROP
            : scaleType);
        coverImageView.setBackgroundColor(Color.parseColor("#000000"));
        coverImageView.setX(shelfLocation[0]);
        coverImageView.setY(shelfLocation[1]);

        // Destroying and rebuilding the cache gives a bitmap of the cover as it is drawn now
        // rather than an earlier cached one.
        shelfCoverView.destroyDrawingCache();
        shelfCoverView.setDrawingCacheEnabled(true);
        shelfCoverView.buildDrawingCache();
        cacheBitmap = shelfCoverView.getDrawingCache();

        // Trims 6 dp from each edge of the snapshot. Example: if 1 dp is 2 px, the margin is 12
        // px, so a 200 x 300 cache becomes a 176 x 276 bitmap taken from (12, 12).
        int cropMargin = ScreenUtil.dip2px(context, 6);
        croppedBitmap = Bitmap.createBitmap(cacheBitmap, cropMargin, cropMargin,
            cacheBitmap.getWidth() - cropMargin * 2, cacheBitmap.getHeight() - cropMargin * 2);
        coverImageView.setImageBitmap(croppedBitmap);

        // The "night" theme switches the background, the loading image and the slogan colour to
        // their dark variants.
        String theme = ThemeManager.getInstance().getCurrentTheme();
        boolean isNight = theme.equals("night");

        // The background starts at the cover's position and size and is scaled up until it fills
        // the screen.
        backgroundImageView = new ImageView(context);
        backgroundImageView.setScaleType(scaleType == null
            ? ImageView.ScaleType.CENTER_CROP
            : scaleType);
        if (isNight)
        {
            backgroundImageView.setBackgroundColor(context.getResources().getColor(R.color.col_101418));
        }
        else
        {
            backgroundImageView.setBackgroundResource(backgroundResId);
        }
        backgroundImageView.setX(shelfLocation[0]);
        backgroundImageView.setY(shelfLocation[1]);

        // Sizes in dp: the loading box is 98 x 62; the slogan box defaults to 30 dp wider than
        // that and 92 (62 + 30) tall. moveDistance is how far both end up above the centre.
        int loadingW = ScreenUtil.dip2px(context, 98);
        int loadingH = ScreenUtil.dip2px(context, 62) + ScreenUtil.dip2px(context, 30);
        int loadingDrawableW = loadingW + ScreenUtil.dip2px(context, 30);
        int loadingDrawableH = ScreenUtil.dip2px(context, 62);
        int moveDistance = ScreenUtil.dip2px(context, 35);

        loadingImageView = new ImageView(context);
        loadingImageView.setScaleType(scaleType == null
            ? ImageView.ScaleType.CENTER_CROP
            : scaleType);
        if (isNight)
        {
            loadingImageView.setImageResource(R.drawable.book_read_loading_night);
        }
        else
        {
            loadingImageView.setImageResource(R.drawable.book_read_loading);
        }

        FrameLayout.LayoutParams loadingLp = new FrameLayout.LayoutParams(loadingW, loadingDrawableH);

        sloganView = new TextView(context);
        sloganView.setText("阅见好书,心有余香");
        if (isNight){
            sloganView.setTextColor(context.getResources().getColor(R.color.col_1c232c));
        }
        else
        {
            sloganView.setTextColor(Color.parseColor("#4D252728"));
        }
        sloganView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sloganView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        int sloganW = loadingDrawableW;
        // The slogan box is as wide as the measured text; if measuring yields 0 or throws, it
        // keeps loadingDrawableW.
        try
        {
            Paint paint = sloganView.getPaint();
            float textWidth = paint.measureText("阅见好书,心有余香", 0, "阅见好书,心有余香".length());
            if (textWidth > 0) sloganW = (int) textWidth;
        }
        catch (Exception e)
        {
        }
        FrameLayout.LayoutParams sloganLp = new FrameLayout.LayoutParams(sloganW, loadingH);
        int margin5 = ScreenUtil.dip2px(context, 5);
        sloganLp.setMargins(0, margin5, 0, margin5);

        // Children are added back to front, so the cover copy draws over the slogan, the loading
        // image and the background. The background and the cover reuse the shelf cover's layout
        // params so that they start at its size.
        overlayLayout.addView(backgroundImageView, shelfCoverView.getLayoutParams());
        overlayLayout.addView(loadingImageView, loadingLp);
        overlayLayout.addView(sloganView, sloganLp);
        overlayLayout.addView(coverImageView, shelfCoverView.getLayoutParams());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        // The height comes from the root view when there is one, so the targets are centred in the
        // area the overlay covers.
        int screenH = rootView == null ? dm.heightPixels : rootView.getHeight();

        screenWidth = screenW;
        screenHeight = screenH;

        float viewWidth = shelfCoverView.getWidth();
        float viewHeight = shelfCoverView.getHeight();
        // Example: a 1080 x 1920 area and a 200 x 300 cover give scaleX 5.4 and scaleY 6.4. The
        // full scale is then 6.4 on both axes, and the cover scale is 2.13 x 6.4.
        float scaleX = screenW / viewWidth;
        float scaleY = screenH / viewHeight;

        fullScaleX = fullScaleY = Math.max(scaleX, scaleY);
        coverScaleX = fullScaleX / 3;
        coverScaleY = fullScaleY;

        // Continuing the example, scaleX < scaleY. So coverTargetX = (1080 - 6.4 * 200) / 2 =
        // -100, which centres the 1280 px wide background, and coverTargetY = (1920 - 300) / 2 =
        // 810, which puts the view's vertical pivot at the centre of the screen.
        if (scaleX < scaleY)
        {
            coverTargetX = (screenW - scaleY * viewWidth) / 2;
            coverTargetY = (screenH - shelfCoverView.getHeight()) / 2;
        }

        // Integer division keeps these targets in whole pixels. Example, if 1 dp is 2 px and the
        // area is 1080 x 1920: loadingTargetX = 540 - 98 = 442 and loadingTargetY = 960 - 62 - 70
        // - 10 - 20 = 798.
        int ten = ScreenUtil.dip2px(context, 10);
        loadingTargetX = screenW / 2 - loadingW / 2;
        loadingTargetY = screenH / 2 - loadingDrawableH / 2
            - moveDistance
            - margin5
            - ten;
        sloganTargetX = screenW / 2 - sloganW / 2;
        sloganTargetY = screenH / 2 - loadingH / 2
            - moveDistance
            - margin5;

        if (PlatformUtil.isAtLeastLollipop())
        {
            loadingTargetY = loadingTargetY
                + ScreenUtil.getStatusBarHeightByContext(context) / 2;
            sloganTargetY = sloganTargetY
                + ScreenUtil.getStatusBarHeightByContext(context) / 2;
        }

                // The animations start right away, and 0 is returned while they run.
                startOpenAnimation();
        return 0;
    }

    private void startOpenAnimation() {
        // Every view pivots on its left edge at the cover's mid-height. Scaling therefore grows
        // the views to the right and evenly up and down, and the Y rotation swings around that
        // left edge.
        coverImageView.setPivotX(0);
        coverImageView.setPivotY(shelfCoverView.getHeight() / 2);
        backgroundImageView.setPivotX(0);
        backgroundImageView.setPivotY(shelfCoverView.getHeight() / 2);
        loadingImageView.setPivotX(0);
        loadingImageView.setPivotY(shelfCoverView.getHeight() / 2);
        sloganView.setPivotX(0);
        sloganView.setPivotY(shelfCoverView.getHeight() / 2);
        // Zeroing the counter before the seventeen starts lets the listener compare the ends it
        // sees against this pass's total alone.
        pendingAnimCount = 0;
        animateProperty(coverImageView, "rotationY", 0, -180, true);
        animateProperty(coverImageView, "scaleX", 1, coverScaleX, true);
        animateProperty(coverImageView, "scaleY", 1, coverScaleY, true);
        animateProperty(coverImageView, "translationX", shelfLocation[0], coverTargetX, true);
        animateProperty(coverImageView, "translationY", shelfLocation[1], coverTargetY, true);
        animateProperty(loadingImageView, "scaleX", 0.3f, 1.0f, true);
        animateProperty(loadingImageView, "scaleY", 0.3f, 1.0f, true);
        animateProperty(loadingImageView, "translationX", shelfLocation[0], loadingTargetX, true);
        animateProperty(loadingImageView, "translationY", shelfLocation[1], loadingTargetY, true);
        animateProperty(sloganView, "scaleX", 0.3f, 1.0f, true);
        animateProperty(sloganView, "scaleY", 0.3f, 1.0f, true);
        animateProperty(sloganView, "translationX", shelfLocation[0], sloganTargetX, true);
        animateProperty(sloganView, "translationY", shelfLocation[1], sloganTargetY, true);
        animateProperty(backgroundImageView, "scaleY", 1, fullScaleY, true);
        animateProperty(backgroundImageView, "scaleX", 1, fullScaleX, true);
        animateProperty(backgroundImageView, "translationX", shelfLocation[0], coverTargetX, true);
        animateProperty(backgroundImageView, "translationY", shelfLocation[1], coverTargetY, true);
    }

    /**
     * One listener serves every animator of both passes. Its comparison relies on pendingAnimCount
     * already holding the full total for the pass when the first end arrives.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener()
    {

        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        // 打开时累加完成数，全部完成后回调；关闭时递减，归零后清理并回调
        @Override
        public void onAnimationEnd(Animator animation)
        {
            if (!openFinished.get()){
                int count = finishedAnimCount.incrementAndGet();
                if (count >= pendingAnimCount)
                {
                    openFinished.set(true);
                    if (openCallback != null)
                    {
                        openCallback.onFinished();
                    }
                }
            }else {
                // Open and close each start 17 animators, so the count climbs to 17 and falls back
                // to 0, which triggers reset and the close callback. Changing only one of the two
                // lists breaks that balance.
                int closeCount = finishedAnimCount.decrementAndGet();
                if (closeCount <= 0)
                {
                    reset();
                    if (closeCallback != null)
                    {
                        closeCallback.onFinished();
                    }
                }
            }

        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    };

    /**
     * Each call counts one more animator for the current pass and starts it at once. Open
     * animators run 700 ms without delay; close animators wait 500 ms and run 600 ms. All of them
     * accelerate.
     */
    private void animateProperty(View view, String property, float start, float end, boolean isOpen)
    {
        pendingAnimCount++;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, property, start, end)
            .setDuration(isOpen ? ANIM_DURATION_LONG : ANIM_DURATION_SHORT);
        if(interpolator == null){
            interpolator = new AccelerateInterpolator();
        }
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.addListener(animatorListener);
        objectAnimator.setStartDelay(isOpen ? 0 : 500);
        objectAnimator.start();

    }



    /**
     * The given array is used as is, and prepareViews later writes the cover's window position
     * into it.
     */
    public void setShelfLocation(int[] shelfLocation)
    {
        this.shelfLocation = shelfLocation;
    }

    private boolean isCroppedBitmapInvalid()
    {
        return croppedBitmap == null || croppedBitmap.isRecycled();
    }

    private void playCloseAnimation(CloseFinishedCallback closeCallback)
    {
        // Does nothing unless the open pass has finished, so the close callback is never called in
        // that case. A close that is already running is not started again.
        if (openFinished.get() && !closing)
        {
            // When the cover bitmap is null or recycled, it is rebuilt from the cached image file
            // for coverPath. Any failure is printed, and the close plays with whatever the cover
            // shows.
            if (isCroppedBitmapInvalid())
            {
                String coverPath = PathUtil.getCacheImagePath(this.coverPath);
                if (StringUtil.isNotEmpty(coverPath))
                {
                    try
                    {
                        cacheBitmap = BitmapFactory.decodeStream(new FileInputStream(coverPath));
                        // The rebuilt crop starts 20 px in from the left and top and is 35 px
                        // narrower and shorter than the decoded image.
                        croppedBitmap = Bitmap.createBitmap(cacheBitmap, 20, 20,
                            cacheBitmap.getWidth() - 35, cacheBitmap.getHeight() -
                                35);
                        this.coverImageView.setImageBitmap(croppedBitmap);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Set before any animator starts, so a second close call during this pass is ignored;
            // reset clears it.
            closing = true;
            this.closeCallback = closeCallback;
            pendingAnimCount = 0;
            // These mirror the open pass, each running from its open-pass end value back to the
            // shelf position and size. The loading image and slogan shrink to 0 rather than back
            // to 0.3.
            animateProperty(backgroundImageView, "translationX", coverTargetX, shelfLocation[0], false);
            animateProperty(backgroundImageView, "translationY", coverTargetY, shelfLocation[1], false);
            animateProperty(backgroundImageView, "scaleX", fullScaleX, 1.0f, false);
            animateProperty(backgroundImageView, "scaleY", fullScaleY, 1.0f, false);
            animateProperty(loadingImageView, "scaleX", 1.0f, 0.0f, false);
            animateProperty(loadingImageView, "scaleY", 1.0f, 0.0f, false);
            animateProperty(loadingImageView, "translationX", loadingTargetX, shelfLocation[0], false);
            animateProperty(loadingImageView, "translationY", loadingTargetY, shelfLocation[1], false);
            animateProperty(sloganView, "scaleX", 1.0f, 0.0f, false);
            animateProperty(sloganView, "scaleY", 1.0f, 0.0f, false);
            animateProperty(sloganView, "translationX", sloganTargetX, shelfLocation[0], false);
            animateProperty(sloganView, "translationY", sloganTargetY, shelfLocation[1], false);
            animateProperty(coverImageView, "translationX", coverTargetX, shelfLocation[0], false);
            animateProperty(coverImageView, "translationY", coverTargetY, shelfLocation[1], false);
            animateProperty(coverImageView, "scaleX", coverScaleX, 1.0f, false);
            animateProperty(coverImageView, "scaleY", coverScaleY, 1.0f, false);
            animateProperty(coverImageView, "rotationY", rotationStart, 0, false);
        }
    }

    /**
     * Match-parent width and height make the overlay cover the whole root view.
     */
    private WindowManager.LayoutParams createOverlayParams()
    {
        return new WindowManager.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT, 0, 0,
            WindowManager.LayoutParams.FIRST_SUB_WINDOW,
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            PixelFormat.RGBA_8888);
    }

    /**
     * Clears both flags so a later open can run. If an overlay exists, it detaches the bitmap from
     * the cover copy, recycles both bitmaps and removes the overlay from the root view. The view
     * fields and computed targets are kept.
     */
    public void reset()
    {
        openFinished.set(false);
        closing = false;

        if (overlayLayout != null)
        {
            coverImageView.setImageBitmap(null);
            if (croppedBitmap != null && !croppedBitmap.isRecycled())
            {
                croppedBitmap.recycle();
            }
            if (cacheBitmap != null && !cacheBitmap.isRecycled())
            {
                cacheBitmap.recycle();
            }
            rootView.removeView(overlayLayout);
            overlayLayout = null;
        }
    }

    /**
     * Returns a view of the latest overlay; reset does not clear these fields.
     */
    public ImageView getBackgroundImageView(){
        return backgroundImageView;
    }

    public TextView getSloganView()
    {
        return sloganView;
    }

    public ImageView getLoadingImageView()
    {
        return loadingImageView;
    }

}
