package com.pelverix.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * TextView for comment text with clickable highlights (book titles in 《》, @user mentions) that report to an
 * OnHighlightTextListener, and, when expandable, a collapsed form of a few lines that opens fully on a tap.
 */
public class ExpandableSpanTextView extends TextView {

    /**
     * 收起状态显示的行数
     */
    private static final int COLLAPSED_LINES = 4;

    /**
     * Receives the clicks on highlighted text. Implementations override the names they use; each default hands
     * over to the next name of the same kind.
     */
    public interface OnHighlightTextListener {

        /**
         * A highlighted text (such as 《书名》) was clicked.
         */
        default void onHighlightClick(String text) {
            // Each default passes on to the next name, so overriding any one of them receives the
            // click, and overriding an earlier one stops the chain there.
            onHighlightTextClick(text);
        }

        default void onHighlightTextClick(String text) {
            onBookTitleClicked(text);
        }

        default void onBookTitleClicked(String text) {
        }

        /**
         * An @user mention was clicked; userName comes without the "@".
         */
        default void onAtUserClick(String userName, String id) {
            // Passes down the chain onTagClick, onHighlightClick, onHighlightText,
            // onHighlightTextFound, onLinkClick; the last does nothing.
            onTagClick(userName, id);
        }

        default void onTagClick(String text, String id) {
            onHighlightClick(text, id);
        }

        default void onHighlightClick(String text, String id) {
            onHighlightText(text, id);
        }

        default void onHighlightText(String text, String id) {
            onHighlightTextFound(text, id);
        }

        default void onHighlightTextFound(String text, String id) {
            onLinkClick(text, id);
        }

        default void onLinkClick(String text, String id) {
        }

        /**
         * The collapsed text was opened in full; tag is the view's tag.
         */
        default void onTextExpanded(String text, String tag) {
        }
    }

    /**
     * Movement method that only takes the touches landing on a ClickableSpan, so taps elsewhere still reach
     * the view's (or the row's) click handling.
     */
    public static class LinkMovementHelper extends LinkMovementMethod {

        private static LinkMovementHelper instance;

        public static LinkMovementHelper getInstance() {
            // Created on first use and then shared by every view.
            if (instance == null) {
                instance = new LinkMovementHelper();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only down and up are handled; moves and cancels return false.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                Layout layout = widget.getLayout();
                if (layout == null) {
                    return false;
                }
                // Touch coordinates moved into the layout's frame: padding removed, scroll added.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                // getOffsetForHorizontal snaps to the nearest offset, so without this bound a tap
                // in the blank space after a line would hit a span ending there.
                if (links.length > 0 && x <= layout.getLineRight(line)) {
                    if (action == MotionEvent.ACTION_UP) {
                        // The click fires on up only; the down is still consumed so that the up
                        // comes here.
                        links[0].onClick(widget);
                    }
                    return true;
                }
                // A touch off any span clears the selection and returns false, so the view's own
                // click (expand) still gets it.
                Selection.removeSelection(buffer);
            }
            return false;
        }
    }

    private OnHighlightTextListener onHighlightTextListener;

    /**
     * 设置文字前是否去掉首尾空白
     */
    private boolean trim = true;

    private boolean expandable = false;

    private boolean expanded = false;

    public ExpandableSpanTextView(Context context) {
        super(context);
    }

    public ExpandableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnHighlightTextListener getOnHighlightTextListener() {
        return onHighlightTextListener;
    }

    public void setOnHighlightTextListener(OnHighlightTextListener listener) {
        this.onHighlightTextListener = listener;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public void setLineSpace(int extraPx) {
        setLineSpacing(extraPx, 1f);
    }

    /**
     * An expandable view shows the first lines of a long text until it is tapped.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        this.expanded = false;
        if (expandable) {
            // Collapsed to four lines with an ellipsis; a tap anywhere on the view expands it.
            setMaxLines(COLLAPSED_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expand();
                }
            });
        } else {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
            setOnClickListener(null);
            // Clearing the listener leaves the view clickable, so that is turned off as well.
            setClickable(false);
        }
    }

    private void expand() {
        // A view expands once; later taps do nothing until new text arrives or setExpandable is
        // called again.
        if (!expandable || expanded) {
            return;
        }
        expanded = true;
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
        if (onHighlightTextListener != null) {
            Object tag = getTag();
            // The listener gets the text as a plain string and the tag's toString, or null when
            // there is no tag.
            onHighlightTextListener.onTextExpanded(String.valueOf(getText()), tag == null ? null : tag.toString());
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Spanned text keeps its spans; only plain strings are trimmed.
        if (trim && text instanceof String) {
            text = ((String) text).trim();
        }
        if (expandable && expanded) {
            // New text starts collapsed again.
            expanded = false;
            setMaxLines(COLLAPSED_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
        }
        super.setText(text, type);
    }
}
