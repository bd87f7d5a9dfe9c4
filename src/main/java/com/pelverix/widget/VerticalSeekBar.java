/*
 * Draws a vertical slider on its own: a rounded track, a filled segment from the track top down to
 * the thumb, and a circular thumb, while the inherited thumb and progress drawables are made fully
 * transparent. Max, progress and the change listener are kept in this class's fields. Touch moves
 * turn the finger's y into progress, and onSizeChanged caches the view size and track width that
 * drawing and getProgressY rely on. Within onDraw, drawBg must run first because it sets mRectF,
 * which the clamping in the later steps reads.
 */
package com.pelverix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.pelverix.R;

public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * The thumb diameter is divided by this to get the track width, e.g. 10 px / 4 gives a 2 px
     * track after the int cast.
     */
    private final static float DEFAULT_BAR_SCALE = 4;
    private final static int DEFAULT_THUMB_COLOR = 0xff529bff;

    private float barScale = DEFAULT_BAR_SCALE; //进度条的缩放因子
    private int mThumbColor = DEFAULT_THUMB_COLOR; //滑块颜色
    private int mBgColor = Color.WHITE;
    private int mProgressColor = DEFAULT_THUMB_COLOR; //进度的颜色
    /**
     * These hold the slider's own range and value, and the overridden setMax and setProgress write
     * only these fields.
     */
    private int mMax = 100;
    private int mProgress = 0;

    private RectF mRectF;
    private Paint mPaint;

    private int mWidth;
    private int mHeight;

    private int mBgWidth;
    private int mSeekWidth;

    /**
     * The thumb centre's y also serves as the lower edge of the filled progress rectangle.
     */
    private float mCurrentY; //当前滑块的Y坐标

    /**
     * This listener is stored without calling super, so its callbacks come only from onTouchEvent
     * below.
     */
    private SeekBar.OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(1);//画线的宽度

        mRectF = new RectF();

        // The attributes are read by fixed index, so the indices 0 to 6 must match the order of
        // entries in R.styleable.VerticalSeekBar.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar);
        mMax = a.getInt(2, 100);
        mProgress = a.getInt(3, 0);
        mSeekWidth = a.getDimensionPixelSize(5, 10);
        mBgColor = a.getColor(1, Color.WHITE);
        mProgressColor = a.getColor(4, DEFAULT_THUMB_COLOR);
        mThumbColor = a.getColor(6, DEFAULT_THUMB_COLOR);
        barScale = a.getFloat(0, DEFAULT_BAR_SCALE);

        a.recycle();

        Drawable thumb = getThumb();
        // mutate() gives this view its own drawable state before alpha 0 hides it, so other users
        // of the same drawable keep their look.
        if (thumb != null) thumb.mutate().setAlpha(0);
        Drawable progress = getProgressDrawable();
        if (progress != null) progress.mutate().setAlpha(0);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        mListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass still draws, but only the now-transparent drawables, so what shows comes
        // from the three steps below.
        super.onDraw(canvas);

        //1. 绘制背景
        drawBg(canvas);

        //2. 绘制进度
        drawProgress(canvas);

        //3. 绘制滑块
        drawThumb(canvas);
    }

    private void drawProgress(Canvas canvas) {
        mPaint.setColor(mProgressColor);

        //矫正
        processOutSide();


        // The fill spans from the track top down to the clamped thumb centre, so more progress
        // means a longer bar growing downward.
        float left = mRectF.left;
        float top = mRectF.top;
        float right = mRectF.right;
        float bottom = mCurrentY;

        // A corner radius of half the track width gives the ends a rounded, pill-like shape.
        float radius = mBgWidth / 2f;

        mProRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mProRect, radius, radius, mPaint);
    }

    private void drawThumb(Canvas canvas) {

        //矫正
        processOutSide();

        // The circle is centred horizontally using integer division, e.g. a seek width of 11 gives
        // a radius of 5.
        mPaint.setColor(mThumbColor);

        //Draw Circle
        canvas.drawCircle(mWidth / 2, mCurrentY, mSeekWidth / 2, mPaint);
    }

    /**
     * This keeps mCurrentY within the track's vertical extent and writes the result back, so a
     * touch value outside the track is corrected for later draws.
     */
    private void processOutSide() {
        if (mCurrentY <= mRectF.top) {
            mCurrentY = mRectF.top;
        }

        if (mCurrentY >= mRectF.bottom) {
            mCurrentY = mRectF.bottom;
        }
    }

    /**
     * This rectangle is reused on every draw instead of being allocated inside onDraw.
     */
    final RectF mProRect = new RectF();

    private void drawBg(Canvas canvas) {
        mPaint.setColor(mBgColor);

        int paddingTop = getPaddingTop();

        // This centres the track horizontally, e.g. width 40 and track width 2 give left 19 and
        // right 21.
        mRectF.left = (mWidth - mBgWidth) / 2f;
        mRectF.top = 0 + paddingTop;
        mRectF.right = mRectF.left + mBgWidth;
        // The bottom works out to mHeight minus the bottom padding, because the top padding is
        // added and then taken away again.
        mRectF.bottom = mRectF.top + mHeight - getPaddingBottom() - paddingTop;

        //r = 矩形宽度 /2
        float r = mBgWidth / 2f;

        canvas.drawRoundRect(mRectF, r, r, mPaint);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        final int action = event.getAction();
        // These events return early, so there is no redraw and no onStopTrackingTouch call.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) return false;

        boolean listen = mListener != null;

        switch (action) {
            // A down event only starts tracking; the thumb moves only on ACTION_MOVE.
            case MotionEvent.ACTION_DOWN:
                // Disallow scrolling while the user is interacting with the bar.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                if (listen) mListener.onStartTrackingTouch(this);
                break;
            case MotionEvent.ACTION_MOVE:

                // Here y is clamped to the whole view height rather than the padded track, and
                // drawing clamps it further.
                mCurrentY = event.getY();
                if (mCurrentY < 0) {
                    mCurrentY = 0;
                }

                if (mCurrentY > mHeight) {
                    mCurrentY = mHeight;
                }

                // For example, height 200 and max 100 give 2 px per unit, so y 150 gives progress
                // 75.
                float yRadio = mHeight / (float) mMax;
                mProgress = (int) (mCurrentY / yRadio);
                if (listen) {
                    mListener.onProgressChanged(this, mProgress, true);
                }

                break;
            case MotionEvent.ACTION_UP:
                if (listen) mListener.onStopTrackingTouch(this);
                break;
        }

        invalidate();

        // Returning true keeps the rest of the gesture coming to this view.
        return flag;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = getWidth();
        mHeight = getHeight();

        // The int cast truncates, e.g. 10 / 4 gives a 2 px track.
        mBgWidth = (int) (mSeekWidth / barScale);

        // The thumb position depends on the height, so it is recomputed whenever the size changes.
        mCurrentY = getProgressY();
    }

    @Override
    public void setMax(int max) {
        // Only the field changes here, so the thumb position is not updated until the next
        // setProgress call or size change.
        mMax = max;
    }

    @Override
    public void setProgress(int progress) {
        // Out-of-range values are stored as given; processOutSide only holds the drawn thumb
        // inside the track.
        mProgress = progress;
        mCurrentY = getProgressY();
        invalidate();
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    //根据当前进度计算滑块的Y坐标
    private float getProgressY() {
        // The position is offset up by half the thumb diameter, e.g. height 200, max 100, progress
        // 50 and seek width 10 give 100 - 5 = 95.
        return (mHeight / (float) mMax) * mProgress - (mSeekWidth / 2f);
    }
}
