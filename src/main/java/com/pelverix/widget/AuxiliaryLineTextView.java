/*
 * Draws a black 1px strike line through the middle of each laid-out text line, and an underline on
 * each baseline when mUnderLine is set, on top of the text the superclass has already drawn. It
 * reads line geometry from the text Layout and uses its own Paint rather than the TextPaint flags;
 * checkPaint rejects those flags so the two kinds of line are never combined.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;

/**
 * 实现textView添加辅助线
 */

public class AuxiliaryLineTextView extends AppCompatTextView {

    //定义是否要绘制背景下划线
    private boolean mUnderLine = false;
    //定义是否要绘制中间划线
    private boolean mStrikeLine = true;

    /**
     * Single paint shared by the underline and strike line, so both always share one color and
     * width.
     */
    private Paint mPaint;

    public AuxiliaryLineTextView(Context context) {
        super(context);
        init();
    }

    public AuxiliaryLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public AuxiliaryLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so mPaint is set before the first onDraw.
     */
    private void init() {
        //实例化画笔并打开抗锯齿
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置画笔颜色为黑色
        mPaint.setColor(Color.BLACK);
        //设置画笔宽度为1px
        mPaint.setStrokeWidth(1f);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first so the lines land on top of it.
        super.onDraw(canvas);

        // Both flags false skips the layout reads and the paint check.
        if( mUnderLine || mStrikeLine){
            checkPaint();
            //获取布局
            Layout mLayout = getLayout();
            //获取总行数
            int mLineCount = getLineCount();
            //依次绘制每一行下划线
            for(int i = 0;i < mLineCount;i++){
                // Ascent is negative and descent positive, both relative to this baseline.
                int baseY = mLayout.getLineBaseline(i);
                int ascentY = mLayout.getLineAscent(i);
                int descentY = mLayout.getLineDescent(i);

                // Left and right edges of the drawn text on this line, so each line spans only the
                // text and not the full view width.
                int startX = (int) mLayout.getLineLeft(i);
                float endX = mLayout.getLineRight(i);

                Log.e("AuxiliaryLineTextView","baseY="+baseY + ",ascentY="+ascentY + ",descentY="+descentY);
                if(mUnderLine)
                    drawUnderLine(startX,baseY,endX,canvas, mPaint);
                // The midpoint of ascent and descent: with baseY 40, ascentY -30 and descentY 8 it
                // is 40 + (-22)/2 = 29, halfway between 10 and 48.
                if(mStrikeLine)
                    drawStrikeLine(baseY + (descentY+ascentY)/2f,startX,endX,canvas, mPaint);
            }
        }

    }

    private void drawUnderLine(int startX, int startY,float stopX, Canvas canvas, Paint mPaint){
        canvas.drawLine(startX, startY, stopX, startY, mPaint);
    }

    private void drawStrikeLine(float startY,float startX,float stopX, Canvas canvas, Paint mPaint){
        canvas.drawLine(startX, startY, stopX, startY, mPaint);
    }

    /**
     * 检查画笔属性是否正确
     * */
    private void  checkPaint(){
        TextPaint mTextPaint = getPaint();
        // Throws when the TextPaint already carries underline or strike-through flags; onDraw runs
        // this whenever either line is enabled.
        if(mTextPaint.isStrikeThruText() || mTextPaint.isUnderlineText()){
            throw new IllegalStateException("Do not set underline or delete line attributes");
        }
    }

}
