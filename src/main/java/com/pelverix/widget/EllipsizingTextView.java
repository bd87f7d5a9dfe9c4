/*
 * Shows text cut to the maximum line count, ending in "..." on a word boundary where it can, and
 * tells listeners when the cut state changes. Text set from outside is kept in fullText and marks
 * the view stale. The next onDraw builds a StaticLayout at the content width, picks the text to
 * show and sets it behind a guard flag, so the shortened text does not replace fullText. Changing
 * the line limit also marks the view stale.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

    // 最后一行末尾显示的字符
    private static final String ELLIPSIS = "...";

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    private boolean isEllipsized;
    /**
     * Set by text changes and by setMaxLines, and cleared by resetText, so the cut is redone only
     * after those events.
     */
    private boolean isStale;
    /**
     * True only while resetText calls setText, so onTextChanged ignores the view's own shortened
     * text.
     */
    private boolean programmaticChange;
    private String fullText;
    /**
     * Read through getMaxLines, which gives -1 (no limit) until setMaxLines on this view is called.
     */
    private int maxLines;
    private boolean hasMaxLines;
    private float lineSpacingMultiplier;
    private float lineAdditionalVerticalPadding;
    private boolean hasLineSpacing;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * 添加省略号监听器
     */
    public void addEllipsizeListener(EllipsizeListener listener) {
        // Null listeners are rejected. The same listener can be added more than once and is then
        // called once per entry.
        if (listener == null) {
            throw new NullPointerException();
        }
        ellipsizeListeners.add(listener);
    }
    /**
     * 删除省略号监听器
     */
    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    /**
     * @return true如果文本被此文本视图截断
     */
    public boolean isEllipsized() {
        return isEllipsized;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        this.hasMaxLines = true;
        isStale = true;
    }

    @Override
    public int getMaxLines() {
        // A result of -1 makes resetText show fullText without cutting it.
        return hasMaxLines ? maxLines : -1;
    }

    /**
     *
     * @param add 额外的每行距离
     * @param mult 自定义的每行距离倍数
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;
        this.hasLineSpacing = true;
        // The values are kept so that createWorkingLayout measures with the same spacing the view
        // uses.
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence sequence, int start, int before, int after) {
        super.onTextChanged(sequence, start, before, after);
        if (!programmaticChange) {
            fullText = sequence.toString();
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // The built-in ellipsize is cleared through super because the override below ignores
            // it, so only this class cuts the text.
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        int maxLines = getMaxLines();
        String workingText = fullText;
        boolean ellipsized = false;
        if (maxLines != -1) {
            Layout layout = createWorkingLayout(workingText);
            if (layout.getLineCount() > maxLines) {
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // Whole words are dropped from the end, at the last space, until the text plus
                // "..." fits in maxLines. Text without spaces stops after the first check and gets
                // "..." appended to the cut as it is.
                while (createWorkingLayout(workingText + ELLIPSIS).getLineCount() > maxLines) {
                    int lastSpace = workingText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }
                    workingText = workingText.substring(0, lastSpace);
                }
                workingText = workingText + ELLIPSIS;
                ellipsized = true;
            }
        }
        if (!workingText.equals(getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;
        // Listeners are told only when the cut state changes, not on every reset.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    private Layout createWorkingLayout(String workingText) {
        return new StaticLayout(workingText,
                getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL,
                hasLineSpacing ? lineSpacingMultiplier : 1.0f,
                hasLineSpacing ? lineAdditionalVerticalPadding : 0.0f,
                false /* includepad */);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    /**
     * EllipsizeListener，当文字的省略状态改变时回调
     */
    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}
