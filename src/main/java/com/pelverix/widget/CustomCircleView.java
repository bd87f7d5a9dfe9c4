/*
 * Draws a stroked circle centred in the view, with either an X or a simple face inside it. The
 * colour, the radius and the choice between X and face come from attributes or from the setters,
 * and each setter redraws the view. The radius is clamped during drawing so the circle fits the
 * view width.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;

/**
 *自定义圆圈
 */
public class CustomCircleView extends View{

    private static final String TAG = CustomCircleView.class.getSimpleName();
    private Paint circlePaint;
    /**
     * Inset of each X stroke from the circle edge, taken from ScreenUtil.dip2px for 20.
     */
    float delPadding=0f;
    float strokeWidth=0f;

    private RectF oval=null;

    private boolean isDrawDel=true;

    private int paintColor =Color.WHITE;

    private float currentRadius;
    public CustomCircleView(Context context) {
        this(context,null);
    }

    public CustomCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if(attrs!=null){
            //获取自定义的属性
            TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.CustomCircleView,0,0);
            paintColor=typedArray.getColor(0,Color.WHITE);
            // Attribute index 2 selects the X when it is 1 (the default) and the face for any
            // other value. Index 0 is the colour and index 1 the radius in pixels. Without attrs
            // the radius stays 0 until setRadius is called.
            boolean isDrawDel=typedArray.getInt(2,1)==1;
            this.isDrawDel=isDrawDel;
            //圆圈的半径
            currentRadius=typedArray.getDimensionPixelSize(1,0);
            typedArray.recycle();
        }

        //del图形的间距
        delPadding= ScreenUtil.dip2px(getContext(),20);
        //笔的宽度
        strokeWidth=ScreenUtil.dip2px(getContext(),2);

        circlePaint=new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(paintColor);
        circlePaint.setStyle(Paint.Style.STROKE);

        circlePaint.setStrokeWidth(strokeWidth);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //将画布原点移到中心
        canvas.translate(getWidth()/2,getHeight()/2);
        //半径超出了范围
        float maxRadius=(getWidth()/2)-strokeWidth;
        if(currentRadius>maxRadius){
            currentRadius=maxRadius;
        }
        //绘制圆
        circlePaint.setColor(paintColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(0,0,currentRadius,circlePaint);
        // FILL is meant for the eyes. The lines are drawn with the stroke width either way.
        circlePaint.setStyle(Paint.Style.FILL);
        if(isDrawDel){
            //绘制删除按钮
            //旋转多少度
            canvas.rotate(45);
            //画线
            canvas.drawLine(0,-currentRadius+delPadding,0,currentRadius-delPadding,circlePaint);
            canvas.drawLine(-currentRadius+delPadding,0,currentRadius-delPadding,0,circlePaint);
        }else{
            //画眼睛
            canvas.drawCircle(-currentRadius/3,-currentRadius/3,strokeWidth,circlePaint);
            canvas.drawCircle(currentRadius/3,-currentRadius/3,strokeWidth,circlePaint);

            //画嘴巴
            circlePaint.setStyle(Paint.Style.STROKE);

            oval = new RectF(-currentRadius/2,-currentRadius/2,currentRadius/2,currentRadius/2);
            // Sweeping from 0 to 180 degrees on a y-down canvas draws the lower half of an oval
            // with half the radius, giving a smile below the centre.
            canvas.drawArc(oval,0,180,false,circlePaint);
        }
    }

    /**
     *设置是否画删除图标
     */
    public void setDrawDel(boolean drawDel) {
        isDrawDel = drawDel;
        invalidate();
    }

    /**
     *设置画笔颜色值
     */
    public void setPaintColor(int paintColor) {

        this.paintColor = paintColor;
        invalidate();
    }

    /**
     *设置半径值
     */
    public void setRadius(float radius){
        currentRadius=radius;
        invalidate();
    }
    public float getCurrentRadius(){
        return currentRadius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
