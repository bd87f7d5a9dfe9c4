/*
 * Shows a short title in at most two lines, each as wide as seven Chinese characters, converting
 * it to traditional script in traditional-Chinese regions. setText converts the text and breaks it
 * into strList. onDraw paints those lines and sets the view's layout height from the line count.
 * paddingOfFirst indents the first line in both places.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.core.TextPaintUtil;
import com.pelverix.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

/**
 * 支持显示两行
 */
public class ShelfTextView extends View {
    private Paint mTextPaint;
    private String text;
    /**
     * Lines for onDraw, at most two; only the setText methods write them.
     */
    List<String> strList = new ArrayList<String>();
    /**
     * Height last written to the layout params, so onDraw only changes layout when the line count
     * changes.
     */
    private int lastViewHeight = 0;
    int paddingOfFirst = 0;

    public ShelfTextView(Context context) {
        this(context, null);
    }

    public ShelfTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Both super and the paint get the application context.
        super(context.getApplicationContext(), attrs, defStyleAttr);
        init(context.getApplicationContext());
    }

    private void init(Context context) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(ScreenUtil.dip2px(context, 12));
        mTextPaint.setColor(0xFF353C46);
    }

    /**
     * Returns the live paint, so changes to it affect both measuring in setText and drawing.
     */
    public Paint getTextPaint() {
        return mTextPaint;
    }

    /**
     * Splits by character count: 7 per line, two lines at most, and when text remains after the
     * second line that line becomes its first 6 characters plus "...". Example: 15 characters give
     * characters 0–6, then 7–12 followed by "...".
     */
    public void setText_old(String str) {
        text = str;
        try {
            strList.clear();
            int len = str.length();
            int end;
            for (int i = 0; i < str.length(); i = end) {
                //7个字为一行
                if (i + 7 < len) {
                    end = i + 7;
                } else {
                    end = len;
                }
                String tmpStr = str.substring(i, end);
                if (strList.size() >= 1 && end < len) {
                    tmpStr = tmpStr.substring(0, 6) + "...";
                }
                strList.add(tmpStr);
                if (end >= len || strList.size() >= 2) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public void setText(String str) {
        String realStr;
        try {
            boolean isTraditionalChinese = LocaleUtil.isTraditionalChineseRegion();
            if (isTraditionalChinese) {//做繁简转换
                JChineseConvertor convertor = JChineseConvertor.getInstance();
                realStr = convertor.s2t(str);
            } else {
                realStr = str;
            }
        } catch (Exception e) {
            // Any conversion failure falls back to the unconverted string.
            realStr = str;
            e.printStackTrace();
        }

        text = realStr;

        try {
            strList.clear();
            // The line width is the measured width of a seven-character sample string in the
            // current paint.
            int oneLineWith = (int) mTextPaint.measureText("七个字的中文字");
            float[] renderWidth = new float[]{1.0f};
            int currentIndex = 0;
            int position = 0;
            while (position < realStr.length()) {
                int paddingOfLine = 0;
                if (currentIndex == 0) {
                    paddingOfLine = paddingOfFirst;
                }
                // Measures forward from position; the first line is narrowed by paddingOfFirst so
                // its shifted start still fits.
                int lineLength = mTextPaint.breakText(realStr, position, realStr.length(), true,
                        oneLineWith - paddingOfLine, renderWidth);
                if (lineLength <= 0) {
                    break;
                }
                String strForDraw = realStr.substring(position, position + lineLength);
                strList.add(strForDraw);
                position += lineLength;
                currentIndex++;
                // Stops after two lines; any remaining text is dropped without an ellipsis.
                if (strList.size() >= 2) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public String getText() {
        return text;
    }

    /**
     * 逐行绘制文本，并按行数调整控件高度
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Repaints a plain-colour background onto the canvas; other background types are left to
        // the view's own drawing.
        if (getBackground() instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) getBackground();
            if (colorDrawable != null) {
                canvas.drawColor(colorDrawable.getColor());
            }
        }
        if (strList == null || strList.size() == 0) {
            return;
        }

        int maxWidth = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        float textx = getPaddingLeft();
        Paint.FontMetrics fm = TextPaintUtil.getSafeFontMetrics(mTextPaint);
        int basey = (int) TextPaintUtil.getAbsAscent(fm) + getPaddingRight();
        int lineHeight = (int) TextPaintUtil.getScaledFontHeight(fm, 1.0f);

        // The layout params must already be set; the lastViewHeight check keeps each draw from
        // requesting a new layout.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Example: two lines at a 16 pixel line height give a 32 pixel view height.
        int lastHeight = strList.size() * lineHeight;
        if (lastHeight != lastViewHeight) {
            layoutParams.height = lastHeight;
            this.setLayoutParams(layoutParams);
            this.lastViewHeight = lastHeight;
        }

        int lineNumber = 0;
        for (String strLine : strList) {
            int paddingOfLine = 0;
            if (lineNumber == 0) {
                paddingOfLine = paddingOfFirst;
            }
            canvas.drawText(strLine, textx + paddingOfLine, basey, mTextPaint);
            basey = basey + lineHeight;
            lineNumber += 1;
        }
    }

    /**
     * Takes effect at the next setText, which breaks the lines with it; no redraw is requested
     * here.
     */
    public void setPaddingOfFirst(int paddingOfFirst) {
        this.paddingOfFirst = paddingOfFirst;
    }

    /**
     * Gives a width fraction per mark: 0.5 for the full-width comma, period, colon and exclamation
     * mark, 0.4 for curly quotes and the full-width question mark, and 0 otherwise.
     */
    private float isSymbal(char c) {
        float value = 0;
        String cString = String.valueOf(c);
        if (cString.equals("，") || cString.equals("。") || cString.equals("：") || cString.equals("！")) {
            value = 0.5F;
        } else if (cString.equals("”") || cString.equals("“") || cString.equals("？")) {
            value = 0.4F;
        }
        return value;
    }


}
