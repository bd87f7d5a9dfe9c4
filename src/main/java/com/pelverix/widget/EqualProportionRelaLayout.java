/*
 * A RelativeLayout that measures itself as a square by passing one of its two MeasureSpecs for
 * both dimensions. By default it uses the side with the larger size, or the smaller one when isMax
 * is false.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EqualProportionRelaLayout extends RelativeLayout {

    private boolean isMax = true;

    public EqualProportionRelaLayout(Context context)
    {
        super(context);
    }
    public EqualProportionRelaLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public EqualProportionRelaLayout(Context context, AttributeSet attrs,
                                     int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public boolean isMax()
    {
        return isMax;
    }

    /**
     *
     * @param isMax
     *            true取宽高测量值中较大的一个，false取较小的一个
     */
    public void setIsMax(boolean isMax)
    {
        // No new layout is requested here, so the change takes effect at the next measure pass.
        this.isMax = isMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measureSize = 0;
        if (isMax)
        {
            // Compares only the sizes and keeps the whole MeasureSpec of the chosen side.
            measureSize = MeasureSpec.getSize(widthMeasureSpec) >= MeasureSpec.getSize(heightMeasureSpec)
                    ? widthMeasureSpec : heightMeasureSpec;
        } else
        {
            measureSize = MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec)
                    ? widthMeasureSpec : heightMeasureSpec;
        }

        // With width EXACTLY 300 and height AT_MOST 500, isMax gives both sides AT_MOST 500, while
        // false gives both EXACTLY 300. On a tie the width spec is used.
        super.onMeasure(measureSize, measureSize);
    }

}
