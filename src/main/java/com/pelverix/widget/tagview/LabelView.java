package com.pelverix.widget.tagview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tag labels that wraps onto further lines; each label is a TextView with its own text size, colour
 * and background, and a tap reports the label's index.
 */
public class LabelView extends ViewGroup {

    public interface OnLabelClickListener {
        void onLabelClick(View label, int index);
    }

    /**
     * One label: text, look and a tag value handed back on click.
     */
    public static class Label {

        private String text;
        private String tag;
        private int textSize;
        private int textColor = 0xFF545454;
        private Drawable background;

        public static LabelBuilder newBuilder() {
            return new LabelBuilder();
        }

        public String getText() {
            return text;
        }

        public String getTag() {
            return tag;
        }
    }

    public static class LabelBuilder {

        private final Label label = new Label();

        public LabelBuilder withTag(Object tag) {
            // Any tag object is stored as its String.valueOf text; null stays null.
            label.tag = tag == null ? null : String.valueOf(tag);
            return this;
        }

        public LabelBuilder withText(String text) {
            label.text = text;
            return this;
        }

        /**
         * @param textSize text size in px
         */
        public LabelBuilder withTextSize(int textSize) {
            label.textSize = textSize;
            return this;
        }

        public LabelBuilder withTextColor(int textColor) {
            label.textColor = textColor;
            return this;
        }

        public LabelBuilder withBackground(Drawable background) {
            label.background = background;
            return this;
        }

        public Label getLabel() {
            return label;
        }
    }

    private final List<Label> labels = new ArrayList<Label>();

    private OnLabelClickListener onLabelClickListener;

    private int labelHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int labelMargin;
    private int labelPaddingLeft;
    private int labelPaddingRight;

    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLabelHeight(int labelHeight) {
        this.labelHeight = labelHeight;
    }

    /**
     * Space between labels, across and between lines, in px.
     */
    public void setLabelMargin(int labelMargin) {
        this.labelMargin = labelMargin;
    }

    public void setLabelPaddingLeft(int labelPaddingLeft) {
        this.labelPaddingLeft = labelPaddingLeft;
    }

    public void setLabelPaddingRight(int labelPaddingRight) {
        this.labelPaddingRight = labelPaddingRight;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.onLabelClickListener = listener;
    }

    public List<Label> getLabels() {
        // This is the live list. Changing it does not rebuild the label views; setLabels does.
        return labels;
    }

    /**
     * Replaces the labels with the given ones.
     */
    public void setLabels(List<Label> newLabels) {
        // Copies the new labels before clearing, so setLabels(getLabels()) still works.
        newLabels = newLabels == null ? null : new ArrayList<Label>(newLabels);
        labels.clear();
        removeAllViews();
        if (newLabels == null) {
            return;
        }
        labels.addAll(newLabels);
        for (int i = 0; i < labels.size(); i++) {
            Label label = labels.get(i);
            TextView view = new TextView(getContext());
            view.setText(label.text);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
            view.setTextColor(label.textColor);
            // A size of zero or less keeps the TextView's default text size.
            if (label.textSize > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.textSize);
            }
            view.setBackgroundDrawable(label.background);
            // Vertical padding is 0, so labelHeight alone sets the height.
            view.setPadding(labelPaddingLeft, 0, labelPaddingRight, 0);
            // The index in labels at the time the view is made is what the listener gets.
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLabelClickListener != null) {
                        onLabelClickListener.onLabelClick(v, index);
                    }
                }
            });
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no limit, so every label stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this view's padding from the given spec.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 means a label wider than the line still gets a line of its own instead of
            // wrapping forever.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + labelMargin;
                x = 0;
                lineHeight = 0;
            }
            x += w + labelMargin;
            // Drops the trailing margin. For example, labels of 40 and 60 with a margin of 8 give
            // x = 116 and widest = 108.
            widest = Math.max(widest, x - labelMargin);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last line is added without a following margin.
        height += lineHeight;
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same wrapping rule as onMeasure, now with the actual width, so the lines match
        // the measured height when the width is unchanged.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight + labelMargin;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + labelMargin;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
