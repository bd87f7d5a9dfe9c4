package com.pelverix.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class PaddedImageSpan extends ScalableImageSpan {
    // How much blank space is wanted around the icon to the
    // left and right, respectively.
    private int leftPadding=0;
    private int rightPadding=0;
    private int verticalOffset=0;

    /**
     * @param d
     * @param verticalAlignment
     * @param leftPadding
     * @param rightPadding
     */
    public PaddedImageSpan(Drawable d, int verticalAlignment, int leftPadding, int rightPadding) {
        super(d, verticalAlignment);
        this.leftPadding=leftPadding;
        this.rightPadding=rightPadding;
    }

    /**
     * @param d
     * @param verticalAlignment
     * @param leftPadding
     * @param rightPadding
     * @param verticalOffset
     */
    public PaddedImageSpan(Drawable d, int verticalAlignment, int leftPadding, int rightPadding,int verticalOffset) {
    	this(d, verticalAlignment,leftPadding,rightPadding);
        this.verticalOffset=verticalOffset;
    }
    
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        // When requested, return the width of the image including the
        // left and right padding
        if(leftPadding==0&&rightPadding==0){
        	return super.getSize(paint, text, start, end, fm);
        }
        // The super call is kept so that it can still adjust fm, and its returned width is
        // discarded.
        super.getSize(paint, text, start, end, fm);
        // The intrinsic width is used here, not the bounds, so the bounds should match the
        // intrinsic size.
        return (getDrawable().getIntrinsicWidth()+leftPadding+rightPadding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, 
                     int top, int y, int bottom, Paint paint) {
        canvas.save();
        // A positive offset moves the image down; the translation is undone by restore.
        canvas.translate(0, verticalOffset);
        // The left padding shifts the image right inside its reserved width, and the right padding
        // stays as trailing space.
        super.draw(canvas, text, start, end, x+leftPadding, top, y, bottom, paint);
        canvas.restore();
    }
}
