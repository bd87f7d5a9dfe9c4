package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a chapter before it is bought: the chapter name as a bold title, then the text wrapped into
 * lines of the view's width, each paragraph indented.
 */
public class PreTextView extends View {

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineSpacing;

    private String text = "";
    private String title = "";

    private final List<String> lines = new ArrayList<String>();
    /**
     * The width the lines were wrapped for; -1 forces a new wrap on the next measure or draw.
     */
    private int linesWidth = -1;

    public PreTextView(Context context) {
        this(context, null);
    }

    public PreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        titlePaint.setTextSize(sp(20));
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setColor(0xFF333333);
        textPaint.setTextSize(sp(17));
        textPaint.setColor(0xFF545454);
        lineSpacing = sp(9);
    }

    private float sp(float value) {
        // Uses the scaled density, so sizes follow the user's font setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public String getText() {
        return text;
    }

    /**
     * @param text  the preview text
     * @param title the chapter name
     */
    public void setText(String text, String title) {
        // Null becomes empty so that the later length and split calls hold.
        this.text = text == null ? "" : text;
        this.title = title == null ? "" : title;
        reDrawCanvas();
    }

    /**
     * Wraps the text again for the current size and redraws.
     */
    public void reDrawCanvas() {
        linesWidth = -1;
        requestLayout();
        invalidate();
    }

    private void wrapLines(int width) {
        if (width == linesWidth) {
            return;
        }
        linesWidth = width;
        lines.clear();
        if (width <= 0) {
            return;
        }
        // Blank paragraphs are dropped; each kept one is trimmed and indented by two ideographic
        // spaces.
        for (String paragraph : text.split("\n")) {
            String p = paragraph.trim();
            if (p.length() == 0) {
                continue;
            }
            p = "\u3000\u3000" + p;
            while (p.length() > 0) {
                int count = textPaint.breakText(p, true, width, null);
                // At least one character goes on each line, so a glyph wider than the line still
                // advances and the loop ends.
                if (count <= 0) {
                    count = 1;
                }
                lines.add(p.substring(0, count));
                p = p.substring(count);
            }
        }
    }

    private float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent + lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size whatever the mode, so the view fills the width it is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        wrapLines(width - getPaddingLeft() - getPaddingRight());
        float height = getPaddingTop() + getPaddingBottom() + lines.size() * lineHeight(textPaint);
        if (title.length() > 0) {
            // The same space onDraw gives the title: ascent to descent plus two line spacings.
            height += lineHeight(titlePaint) + lineSpacing;
        }
        setMeasuredDimension(width, resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        wrapLines(getWidth() - getPaddingLeft() - getPaddingRight());
        float y = getPaddingTop();
        float x = getPaddingLeft();
        if (title.length() > 0) {
            y += -titlePaint.getFontMetrics().ascent;
            canvas.drawText(title, x, y, titlePaint);
            y += titlePaint.getFontMetrics().descent + 2 * lineSpacing;
        }
        float lineHeight = lineHeight(textPaint);
        float ascent = -textPaint.getFontMetrics().ascent;
        for (String line : lines) {
            // Lines below the bottom of the view are not drawn.
            if (y > getHeight()) {
                break;
            }
            canvas.drawText(line, x, y + ascent, textPaint);
            y += lineHeight;
        }
    }
}
