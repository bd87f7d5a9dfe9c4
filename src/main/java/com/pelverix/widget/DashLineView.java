/*
 * Draws one dashed line over a white background, either down the left edge or along the top edge.
 * The colour and direction come from XML attributes.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;

public class DashLineView extends View {


    //0竖，1横
    private int lineStyle=0;

    private Paint mPaint;

    private PathEffect pathEffect;

    private Path mPath;

    public DashLineView(Context context) {
        this(context,null);
    }

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the line colour, black by default. Index 1 is the direction: 1 means
        // horizontal and any other value vertical.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DashLineView);
        int lineColor = array.getColor(0, Color.BLACK);
        // 默认为竖向
        lineStyle = array.getInt(1, 0);
        array.recycle();
        init(context,lineColor);
    }

    void init(Context ctx,int lineColor){
        int lineSize= ScreenUtil.dip2px(ctx,2);
        mPath=new Path();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(lineColor);
        mPaint.setAntiAlias(true);
        // The stroke is half of lineSize, using integer division. If lineSize is 6 px, the stroke
        // is 3 px and the dashes and gaps are each 6 px.
        mPaint.setStrokeWidth(lineSize/2);
        float dashSize= lineSize;
        float[] intervals={dashSize,dashSize,dashSize,dashSize};
        // 第一个参数为线段与间隔的长度
        // 第二个参数为偏移量
        pathEffect=new DashPathEffect(intervals,dashSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The white fill covers the whole canvas before the line is drawn, so it hides any
        // background set on the view.
        canvas.drawColor(Color.WHITE);
        try {
            mPath.moveTo(0,0);
            float height=getHeight();
            // A horizontal line runs along y = 0 across the full width, and a vertical one along x
            // = 0 down the full height. Half of the stroke therefore falls outside the view.
            if(lineStyle==1){
                float width=getWidth();
                mPath.lineTo(width,0);
            }else{
                mPath.lineTo(0,height);
            }
            mPaint.setPathEffect(pathEffect);
            canvas.drawPath(mPath,mPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
