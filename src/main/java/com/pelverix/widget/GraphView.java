/*
 * Draws a line chart over a striped grid. The three lists come from setData or the separate
 * setters: x labels, y rows, and points as "x,y" strings. onSizeChanged stores the row and column
 * spacing and the space kept for labels, and onDraw recomputes these whenever a setter or a size
 * change has cleared isMeasure. onDraw then paints stripes, horizontal lines, vertical lines with
 * labels and finally the point path, so later layers cover earlier ones. Each painter sets its own
 * color and width on the shared mPaint, and nothing is drawn until all three lists are non-empty.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;

import java.util.List;

public class GraphView extends View {

    private static final String TAG = GraphView.class.getSimpleName();

    /**
     * Color used for both sets of grid lines when the layout gives none.
     */
    private int defaultShaftColor = Color.parseColor("#b9d7ff");

    /**
     * Fallback width, used directly as pixels with no density scaling.
     */
    private float defaultStrokeWid = 10;

    private Paint mPaint;

    private Paint mTextPaint;

    private int shaftXColor;
    private int shaftYColor;

    private float shaftXStrokeWidth;
    private float shaftYStrokeWidth;

    private List<String> xValue = null;
    private List<String> yValue = null;
    private List<String> pointData = null;


    float tvHeight = 0;//文本框高度
    float rowSpacing;//行间距

    float tvWidth = 0;//文本框宽度
    float columnSpacing;//列间距

    /**
     * Cleared by every size change and by each x or y setter; while false, onDraw recomputes the
     * spacing first.
     */
    boolean isMeasure = false;//是否测量过

    private Path pointPath;

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GraphView);
        // Attributes are read by position: 0 and 1 give the horizontal-line color and width, 2 and
        // 3 the vertical-line ones.
        this.shaftXColor = typedArray.getColor(0, defaultShaftColor);
        this.shaftYColor = typedArray.getColor(2, defaultShaftColor);
        this.shaftXStrokeWidth = typedArray.getDimension(1, defaultStrokeWid);
        this.shaftYStrokeWidth = typedArray.getDimension(3, defaultStrokeWid);
        typedArray.recycle();
        initValue();
    }

    private void initValue() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mTextPaint.setStrokeWidth(shaftXStrokeWidth);
        mTextPaint.setColor(Color.parseColor("#dddddd"));
        mTextPaint.setTextSize(ScreenUtil.dip2px(getContext(), 12));
        pointPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Spacing is computed whenever the view gets a new size, and again on the next draw after
        // the x or y values have been set.
        isMeasure = false;
        if (xValue == null || xValue.size() == 0
                || yValue == null || yValue.size() == 0
                || pointData == null || pointData.size() == 0
                || isMeasure) return;
        isMeasure = true;
        // tvHeight is only set when the first x label is non-empty; otherwise it keeps its
        // previous value, which starts at 0.
        if (!TextUtils.isEmpty(xValue.get(0))) {
            tvHeight = getTextHeight();
        }
        // Example: height 400, tvHeight 40 and five y values give (400-40)/4 = 90, so rows sit at
        // 0, 90, …, 360. With a single y value the divisor is zero and the float spacing becomes
        // infinite.
        rowSpacing = (this.getHeight() - tvHeight) / (yValue.size() - 1);//求行间距

        if (!TextUtils.isEmpty(yValue.get(0))) {
            // The reserved left width is measured from the x labels.
            tvWidth = getXTvWidthMax();
        }
        columnSpacing = (this.getWidth() - tvWidth) / (xValue.size() - 1);//求列间距
    }

    float lastXLineStrokeWidth = 2;//坐标轴最后一个值 线条高度

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (xValue == null || xValue.size() == 0
                || yValue == null || yValue.size() == 0
                || pointData == null || pointData.size() == 0) {
            return;
        }
        // Covers data set after the last size change, since onSizeChanged only fills the spacing
        // when all three lists are non-empty.
        if (!isMeasure) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        drawRect(canvas);
        drawAllXLine(canvas, rowSpacing);
        drawAllYLine(canvas, columnSpacing);
        drawPointPath(canvas);
    }

    private void drawPointPath(Canvas canvas) {
        pointPath.reset();
        mPaint.setColor(getContext().getResources().getColor(R.color.col_529bff));
        mPaint.setStrokeWidth(6);
        mPaint.setStyle(Paint.Style.STROKE);
        float width = canvas.getWidth() - tvWidth;
        // Equals height minus tvHeight, the bottom of the grid.
        float startY = rowSpacing * (yValue.size() - 1);
        // The path starts at the left edge at the height of the last point, then runs through
        // every point in list order. Each entry needs two comma-separated numbers, or splitting
        // and parsing throw.
        String lastPoint[] = pointData.get(pointData.size() - 1).split(",");
        float lastY = startY - Float.parseFloat(lastPoint[1]) * rowSpacing * 2;
        float lastDownY = startY - 6 * 2;
        // 不低于底部线条上方的位置
        lastY = lastY >= lastDownY ? lastDownY : (lastY == 0 ? (lastY + 6) : lastY);
        pointPath.moveTo(0, lastY);
        for (int i = 0; i < pointData.size(); i++) {
            String p[] = pointData.get(i).split(",");
            // x counts sixteenths of the plot width; y climbs two rows per unit. Example: width
            // 900, startY 360, rowSpacing 90, point "8,1.5" gives x = 8*900/16 = 450 and y =
            // 360-270 = 90.
            float x = Float.parseFloat(p[0]) * width / 16;
            float y = startY - Float.parseFloat(p[1]) * rowSpacing * 2;
            float downY = startY - 6 * 2;
            // Keeps the 6 px stroke 12 px above the bottom line, and moves a y of exactly 0 down
            // to 6. Example: "0,0" gives 360, drawn at 348.
            y = y >= downY ? downY : (y == 0 ? (y + 6) : y);
            pointPath.lineTo(x, y);
        }
        canvas.drawPath(pointPath, mPaint);
        pointPath.close();
    }

    /**
     * 画Y轴水平方向线
     *
     * @param canvas
     */
    private void drawAllXLine(Canvas canvas, float rowSpacing) {
        mPaint.setColor(shaftXColor);
        mPaint.setStrokeWidth(shaftXStrokeWidth);
        for (int i = 0; i < yValue.size(); i++) {
            // Index 0 lies on the top edge, so no line is drawn there.
            if (i == 0) continue;
            float startY = rowSpacing * i;
            // The bottom line is lighter, 2 px wide and raised by that width; with 90 px rows and
            // five values it lands at 358.
            if (i == yValue.size() - 1) {
                mPaint.setColor(Color.parseColor("#e4ecf8"));
                mPaint.setStrokeWidth(lastXLineStrokeWidth);
                startY -= lastXLineStrokeWidth;
            }
            canvas.drawLine(tvWidth, startY, this.getWidth(), startY, mPaint);
        }
    }

    /**
     * 画X轴垂直方向线
     *
     * @param canvas
     */
    private void drawAllYLine(Canvas canvas, float columnSpacing) {
        mPaint.setColor(shaftYColor);
        mPaint.setStrokeWidth(shaftYStrokeWidth);
        float xTvWidthMax = getXTvWidthMax();
        for (int i = 0; i < xValue.size(); i++) {
            float startX = columnSpacing * i;
            float startY = 0;
            float endY = this.getHeight() - tvHeight;
            // Middle labels are centred on startX using the widest label's width. The first label
            // starts at its line and the last ends at startX.
            float xTvX = startX - xTvWidthMax / 2;
            if (i == 0) {
                // The end lines move inward by their stroke width so the view edge does not cut
                // them.
                startX += shaftYStrokeWidth;
                xTvX = tvWidth + startX;
            } else if (i == xValue.size() - 1) {
                startX -= shaftYStrokeWidth;
                xTvX = startX - xTvWidthMax;
            }
            canvas.drawLine(startX + tvWidth, startY, startX + tvWidth, endY, mPaint);
            // Only even-indexed labels are drawn, with their baseline on the view's bottom edge.
            if (i % 2 == 0) {
                canvas.drawText(xValue.get(i), xTvX, this.getHeight(), mTextPaint);
            }
        }
    }

    private void drawRect(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#f9fbff"));
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL);
        // Each even column gets a pale stripe up to the next column, ending just above the bottom
        // line. The first stripe starts past the axis stroke.
        for (int i = 0; i < xValue.size(); i++) {
            if (i % 2 == 0) {
                float startX = columnSpacing * i;
                if (i == 0) {
                    startX += shaftYStrokeWidth + 1;
                }
                float endX = columnSpacing * (i + 1);
                float endY = this.getHeight() - tvHeight - lastXLineStrokeWidth - 1;
                canvas.drawRect(new RectF(startX, 0, endX, endY), mPaint);
            }
        }
    }


    public void setPoint(List<String> pointData) {
        this.pointData = pointData;
        // This is the only setter that requests a redraw. postInvalidate may be called off the UI
        // thread.
        postInvalidate();
    }

    public void setxValue(List<String> xValue) {
        this.xValue = xValue;
        // Forces the spacing to be recomputed on the next draw, but does not trigger that draw.
        isMeasure = false;
    }

    public void setyValue(List<String> yValue) {
        this.yValue = yValue;
        isMeasure = false;
    }

    public void setData(List<String> xValue, List<String> yValue, List<String> pointData) {
        this.xValue = xValue;
        this.yValue = yValue;
        this.pointData = pointData;
        // Does not redraw by itself; a later setPoint or invalidate shows the new data.
        isMeasure = false;
    }

    /**
     * 获取字符的宽度
     *
     * @param str 需要测量的字符串
     */
    private float getTextWidth(String str) {
        return mTextPaint.measureText(str, 0, str.length());
    }

    /**
     * 获取字符串高度
     */
    public float getTextHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so this gives the full line height of the label text.
        return fm.descent - fm.ascent;
    }

    private float getXTvWidthMax() {
        float max = 0;
        for (int i = 0; i < xValue.size(); i++) {
            String text = xValue.get(i);
            // An empty list leaves the result at 0.
            max = Math.max(max, mTextPaint.measureText(text, 0, text.length()));
        }
        return max;
    }

}
