/*
 * Draws a short comment as wrapped text, with a badge image at the start of the first line.
 * onMeasure sizes the badge to the width of the label "编辑推荐：" and one text height, then
 * measureLines counts how many lines the text needs. onDraw repeats the same breaks to draw those
 * lines, so it relies on the badge rectangle and line count from the last measure. setText
 * triggers both passes.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelverix.R;

/**
 * 简评View
 */
public class BriefCommentView extends View
{
    private TextPaint mPaint;

    /**
     * Height of one text line (descent minus ascent), refreshed on every measure.
     */
    private float mTextHeight;
    /**
     * Gap between lines. Half of it also separates the badge from the first line's text.
     */
    private float mTextSpace;
    private float mTextSize;

    private String mText;

    private int mLines;

    private Bitmap mBriefBit;

    final RectF mBriefRect = new RectF();
    public BriefCommentView(Context context)
    {
        super(context);
        init(context);
    }

    public BriefCommentView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BriefCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx){
        Resources resources = ctx.getResources();
        float density= resources.getDisplayMetrics().density;
        // Sizes are dp values converted to pixels, with +0.5 added for rounding. At density 2 the
        // text size is 28.5 px and the spacing 20.5 px.
        mTextSize =14 * density+0.5f;
        mTextSpace=10*density+0.5f;
        mPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(0xff875d37);
        mBriefBit= BitmapFactory.decodeResource(resources, R.drawable.ic_brief_comment);
    }

    public void setText(String text){
        this.mText = text;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no text, the view keeps the default size from super.onMeasure and draws nothing.
        if(mText == null || mText.length() == 0){
            return;
        }

        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        if(widthMode!=MeasureSpec.EXACTLY){
            throw new IllegalStateException("Width mode must is MeasureSpec.EXACTLY.");
        }

        String brief="编辑推荐：";
        float briefWidth=mPaint.measureText(brief);

        int width=MeasureSpec.getSize(widthMeasureSpec);
        int txtWidth=width;
        Paint.FontMetrics fontMetrics=mPaint.getFontMetrics();
        mTextHeight=fontMetrics.descent-fontMetrics.ascent;
        // The badge rectangle is set before measureLines, which shortens the first line by it.
        mBriefRect.set(0,0,briefWidth,mTextHeight);
        measureLines(txtWidth);
        // Height covers every line plus the gaps between them. Three lines of 19 px with 10.5 px
        // spacing give (int)(57 + 21 + 0.5) = 78.
        int height=(int)(mLines*mTextHeight+(mLines-1)*mTextSpace+0.5f);

        // An exact height is used only when it is larger, so a smaller exact height never cuts
        // lines off.
        if(heightMode==MeasureSpec.EXACTLY){
            int needHeight=MeasureSpec.getSize(heightMeasureSpec);
            if(needHeight>height){
                height=needHeight;
            }
        }

        setMeasuredDimension(width,height);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(mText == null || mText.length() == 0){
            return;
        }

        if(mBriefBit == null){
            mBriefBit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_brief_comment);
        }

        // The bitmap is scaled into the badge rectangle at the top-left corner.
        canvas.drawBitmap(mBriefBit, null, mBriefRect , mPaint);

        int width=getWidth();
        int len=mText.length();
        int start=0;
        int end=0;
        float x;
        float y=0;
        for (int i=0;i<mLines;i++){
            if(i==0){
                x=mBriefRect.right+mTextSpace/2;
                start=0;
                // The first line starts after the badge plus half the spacing and breaks on the
                // width left over. Later lines start at x = 0 and use the full width, which
                // matches measureLines.
                float firstWidth=width-x;
                end=start+mPaint.breakText(mText,true,firstWidth,null);
                // The first baseline puts the descent flush with the bottom of the first text
                // line. Each later baseline moves down by one line height plus the spacing.
                y=mTextHeight-mPaint.getFontMetrics().descent;
            } else {
                x=0;
                end=start+mPaint.breakText(mText,start,len,true,width,null);
                y+=mTextSpace+mTextHeight;
            }
            canvas.drawText(mText,start,end,x,y,mPaint);
            start=end;
        }
    }

    private void measureLines(int maxWidth){
        int len=mText.length();
        mLines=0;
        int start=0;
        // The line count grows by one per breakText call. Each call consumes as many characters as
        // fit, starting where the previous line ended.
        float firstWidth = maxWidth - (mBriefRect.right+mTextSpace/2);
        int firstLineLen=mPaint.breakText(mText,true,firstWidth,null);
        int end=start+firstLineLen;
        mLines++;
        while (end<len){
            end+=mPaint.breakText(mText,end,len,true,maxWidth,null);
            mLines++;
        }
    }
}
