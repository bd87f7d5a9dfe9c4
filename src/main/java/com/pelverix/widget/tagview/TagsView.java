/*
 * Lays out a list of strings as TextView tags that flow left to right and wrap into rows. Each row
 * can be centered, and every row after the first can be indented by the first tag's width.
 * Settings come from XML attributes in init or from setters, and are applied when addTagViews
 * builds one TextView per string; setTagProperties then colors each child by styleModel and
 * attaches click handlers. onMeasure and onLayout walk the children with the same wrap rule, and
 * onLayout reuses the hungWidth that onMeasure records, so measuring must come first. Padding,
 * margin, enable and background settings reach only tags built after they are set.
 */
package com.pelverix.widget.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TagsView extends ViewGroup {

    /**
     * Fallback for tagStyleCount, and the value setTagStyleModel gives randomFontCount.
     */
    private static final int DEFAULT_STYLE_COUNT = 3;

    private static final int DEFAULT_TEXT_COLOR = 0xff545454;

    /**
     * When true, onLayout centers each row within the view width.
     */
    private boolean alignmentPattern = false;

    /**
     * 0 cycles styles in random-sized groups, 1 picks a random style per tag, 2 highlights a
     * random subset of tags, and any other value uses plain text colors with an optional checked
     * first tag.
     */
    private int styleModel;

    private boolean firstTagHung;

    /**
     * Width of the first tag plus its margins; set in onMeasure only while firstTagHung is true,
     * then used as the indent of later rows.
     */
    private int hungWidth = 0;

    private int checkedTagColor;

    private boolean tagEnable;

    private int tagPaddingTop;

    private int tagPaddingLeft;

    private int tagPaddingRight;

    private int tagPaddingBottom;

    private int tagMarginTop;

    private int tagMarginLeft;

    private int tagMarginRight;

    private int tagMarginBottom;

    private int tagBackground;

    private int tagTextSize;

    private int tagTextColor;

    private int tagStyleCount;

    /**
     * Number of consecutive tags sharing one style in model 0, redrawn in the range 3..6 for each
     * group.
     */
    private int tagGroupCount;

    /**
     * How many tags model 2 highlights; clamped in getRandomFontCount before use.
     */
    private int randomFontCount;

    private int randomTagFontColor;

    private int randomTagBackground;

    private List<String> tags;

    /**
     * Indices of the tags highlighted in model 2, built on the first setTagProperties call and
     * reused afterwards, even for a new tag list.
     */
    private List<Integer> model2List;

    private OnTagClickListener listener;

    /**
     * Paired by index with styleFontRes; indexes run up to tagStyleCount - 1, which is why init
     * keeps that count within 1..5.
     */
    private final int[] styleBackRes = new int[] { R.drawable.selector_tag_view, R.drawable.selector_tag_view2,
            R.drawable.selector_tag_view3, R.drawable.selector_tag_view4, R.drawable.selector_tag_view5 };

    private final int[] styleFontRes = new int[] { R.color.tag_view_color, R.color.tag_view_color2,
            R.color.tag_view_color3, R.color.tag_view_color4, R.color.tag_view_color5 };

    /**
     * Per-row views, used widths including horizontal padding, and heights, rebuilt on every
     * onLayout pass.
     */
    private List<List<View>> mAllViews = new ArrayList<List<View>>();
    private List<Integer> mLineWidth = new ArrayList<Integer>();
    private List<Integer> mLineHeight = new ArrayList<Integer>();

    public TagsView(Context context) {
        super(context);
        init(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Attributes are read by their index in the TagsView styleable. Each padding or margin side
     * falls back to the general padding or margin value, so setting only a general padding of 8px
     * gives 8px on all four sides. Without attrs, only text color, size and style count are set;
     * tagEnable stays false, so such tags are not clickable until setTagEnable(true).
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray tac = context.obtainStyledAttributes(attrs, com.pelverix.R.styleable.TagsView, 0, 0);
            alignmentPattern = tac.getBoolean(0, false);
            styleModel = tac.getInt(4, 0);
            firstTagHung = tac.getBoolean(1, false);
            checkedTagColor = tac.getColor(2, 0x0);

            randomTagFontColor = tac.getColor(3, 0x0);
            tagTextColor = tac.getColor(17, DEFAULT_TEXT_COLOR);
            tagTextSize = tac.getDimensionPixelSize(18, ScreenUtil.sp2px(context, 14));
            tagStyleCount = tac.getInt(16, DEFAULT_STYLE_COUNT);
            tagEnable = tac.getBoolean(5, true);
            // Keeps style indexes inside the five-entry resource arrays.
            if (tagStyleCount < 1 || tagStyleCount > 5) {
                tagStyleCount = DEFAULT_STYLE_COUNT;
            }
            int defaultPadding = tac.getDimensionPixelSize(11, 0);
            tagPaddingTop = tac.getDimensionPixelSize(15, defaultPadding);
            tagPaddingLeft = tac.getDimensionPixelSize(13, defaultPadding);
            tagPaddingRight = tac.getDimensionPixelSize(14, defaultPadding);
            tagPaddingBottom = tac.getDimensionPixelSize(12, defaultPadding);
            int defaultMargin = tac.getDimensionPixelSize(10, 0);
            tagMarginTop = tac.getDimensionPixelSize(9, defaultMargin);
            tagMarginLeft = tac.getDimensionPixelSize(7, defaultMargin);
            tagMarginRight = tac.getDimensionPixelSize(8, defaultMargin);
            tagMarginBottom = tac.getDimensionPixelSize(6, defaultMargin);
            tac.recycle();
        } else {
            tagTextColor = DEFAULT_TEXT_COLOR;
            tagTextSize = ScreenUtil.sp2px(context, 14);
            tagStyleCount = DEFAULT_STYLE_COUNT;
        }
    }

    public boolean isFirstTagHung() {
        return firstTagHung;
    }

    public void setFirstTagHung(boolean isHung) {
        this.firstTagHung = isHung;
    }

    public int getCheckedTagColor() {
        return checkedTagColor;
    }

    public void setCheckedTagColor(int checkedTagColor) {
        this.checkedTagColor = checkedTagColor;
    }

    public void setTagEnable(boolean tagEnable) {
        this.tagEnable = tagEnable;
    }

    public void setTagPadding(int padding) {
        this.tagPaddingTop = padding;
        tagPaddingLeft = padding;
        tagPaddingRight = padding;
        tagPaddingBottom = padding;
    }

    public void setTagPaddingTop(int tagPaddingTop) {
        this.tagPaddingTop = tagPaddingTop;
    }

    public void setTagPaddingLeft(int tagPaddingLeft) {
        this.tagPaddingLeft = tagPaddingLeft;
    }

    public void setTagPaddingRight(int tagPaddingRight) {
        this.tagPaddingRight = tagPaddingRight;
    }

    public void setTagPaddingBottom(int tagPaddingBottom) {
        this.tagPaddingBottom = tagPaddingBottom;
    }

    public void setTagMargin(int margin) {
        this.tagMarginTop = margin;
        tagMarginLeft = margin;
        tagMarginRight = margin;
        tagMarginBottom = margin;
    }

    public void setTagMarginTop(int tagMarginTop) {
        this.tagMarginTop = tagMarginTop;
    }

    public void setTagMarginLeft(int tagMarginLeft) {
        this.tagMarginLeft = tagMarginLeft;
    }

    public void setTagMarginRight(int tagMarginRight) {
        this.tagMarginRight = tagMarginRight;
    }

    public void setTagMarginBottom(int tagMarginBottom) {
        this.tagMarginBottom = tagMarginBottom;
    }

    public void setTagBackground(int background) {
        this.tagBackground = background;
    }

    public void setRandomTagBackground(int background) {
        this.randomTagBackground = background;
    }

    /**
     * The follow-up call resets randomFontCount to 3 only when the new model is 2.
     */
    public void setTagStyleModel(int model) {
        this.styleModel = model;
        setTagRandomFontCount(DEFAULT_STYLE_COUNT);
    }

    /**
     * Ignored unless styleModel is already 2. It must run before the first addTagViews, because
     * model2List is built only once.
     */
    public void setTagRandomFontCount(int count) {
        if (styleModel == 2) {
            this.randomFontCount = count;
        }
    }

    /**
     * Only the upper bound is checked; the thrown message reports the last valid index.
     */
    public void updateTagAtLocation(String text, int index) {
        int childCount = getChildCount();
        if (index >= childCount) {
            throw new ArrayIndexOutOfBoundsException("Current max index is " + (--childCount) + ",value is " + index);
        } else {
            TextView child = (TextView) getChildAt(index);
            child.setText(text);
        }
    }

    /**
     * Rewrites the text of the existing children in order without adding or removing views, so the
     * list needs at least as many entries as there are children.
     */
    public void updateTags(List<String> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView child = (TextView) getChildAt(i);
            child.setText(tags.get(i));
        }
    }

    private void resetTagViews() {
        removeAllViews();
        addTagViewInternal();
    }

    /**
     * Appends new children after any existing ones, because addTagViews does not remove earlier
     * tags. setTagProperties then restyles and rebinds every child, old and new.
     */
    private void addTagViewInternal() {
        if (tags == null || tags.size() == 0) {
            return;
        }
        requestLayout();
        invalidate();
        TextView tv;
        for (String name : tags) {
            tv = new TextView(getContext());
            // The size goes straight to the paint, so tagTextSize is treated as pixels.
            tv.getPaint().setTextSize(tagTextSize);
            tv.setText(name);
            tv.setEnabled(tagEnable);
            tv.setClickable(tagEnable);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(tagPaddingLeft, tagPaddingTop, tagPaddingRight, tagPaddingBottom);

            // MarginLayoutParams is required because onMeasure and onLayout cast every child's
            // params to it.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.setMargins(tagMarginLeft, tagMarginTop, tagMarginRight, tagMarginBottom);
            tv.setLayoutParams(params);
            addView(tv);
        }
        setTagProperties();

    }

    public void addTagViews(List<String> tags) {
        this.tags = tags;
        addTagViewInternal();
    }

    /**
     * In model 0, with a group count of 4 and three styles, tags 0-3 get style 0. The next group,
     * of a freshly drawn size, gets style 1, and after style 2 the index wraps back to 0.
     */
    private void setTagProperties() {
        int childCount;
        TextView child;
        resetTagGroupCount();
        if (model2List == null) {
            model2List = getRandomFontCount();
        }
        int groupIndex = 0;
        int styleIndex = 0;
        childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            child = (TextView) getChildAt(i);
            if (tagEnable) {
                // Each handler captures the child's index at this moment, so the positions
                // reported match the current child order.
                child.setOnClickListener(new TagClickHandler(i));
            }
            if (styleModel == 0) {
                if (groupIndex == tagGroupCount) {
                    resetTagGroupCount();
                    groupIndex = 0;
                    styleIndex++;
                }
                if (styleIndex == tagStyleCount) {
                    styleIndex = 0;
                }
                setTagTextBgAndTextColor(child, styleIndex);
                groupIndex++;
            } else if (styleModel == 1) {
                setTagRandomRankStyle(child);
            } else if (styleModel == 2) {
                setTagRandomFontStyle(child, model2List, i);
            } else {
                // A non-zero checked color marks tag 0 as selected at first.
                if (checkedTagColor != 0 && i == 0) {
                    child.setTextColor(checkedTagColor);
                } else {
                    child.setTextColor(tagTextColor);
                }
            }
        }
    }

    private void resetTagGroupCount() {
        Random random = new Random();
        // nextInt(4) yields 0..3, so groups hold 3 to 6 tags.
        tagGroupCount = random.nextInt(4) + 3;
    }

    /**
     * Each tag is drawn independently, so neighbors may share a style.
     */
    private void setTagRandomRankStyle(TextView child) {
        Random random = new Random();
        int styleIndex = random.nextInt(tagStyleCount);
        setTagTextBgAndTextColor(child, styleIndex);
    }

    private void setTagRandomFontStyle(TextView child, List<Integer> randomCountList, int index) {
        // Highlighted indices use randomTagFontColor when it is set, falling back to tagTextColor;
        // all other tags use tagTextColor.
        if (randomCountList.contains(index)) {
            if (randomTagFontColor != 0) {
                child.setTextColor(randomTagFontColor);
            } else {
                child.setTextColor(tagTextColor);
            }
            if (randomTagBackground != 0) {
                child.setBackgroundResource(randomTagBackground);
            } else {
                if (tagBackground != 0) {
                    child.setBackgroundResource(tagBackground);
                }
            }
        } else {
            child.setTextColor(tagTextColor);
            if (tagBackground != 0) {
                child.setBackgroundResource(tagBackground);
            }
        }

        child.setBackgroundResource(R.drawable.sh_book_search_tag_bg);

    }

    /**
     * 设置TextView的背景颜色和字体颜色
     */
    private void setTagTextBgAndTextColor(TextView child, int styleIndex) {
        child.setBackgroundResource(styleBackRes[styleIndex]);
        child.setTextColor(getResources().getColor(styleFontRes[styleIndex]));
    }

    /**
     * If the count is negative or not below the tag count, it becomes 3 when there are more than 3
     * tags, else tags.size() - 1. For example, 5 tags with a count of 7 give 3, and 3 tags give 2.
     * Distinct indices in [0, max) are then drawn, and duplicates are rejected until the count is
     * reached. After clamping, the count is always below max, so the loop can finish.
     */
    private List<Integer> getRandomFontCount() {
        int max = tags.size();
        if (randomFontCount >= max || randomFontCount < 0) {
            if (3 < max) {
                randomFontCount = 3;
            } else {
                randomFontCount = max - 1;
            }
        }
        List<Integer> resultList = new ArrayList<Integer>(randomFontCount);
        int counter = 0;
        while (counter != randomFontCount) {
            int ranNum = (int) (Math.random() * max);
            if (!resultList.contains(ranNum)) {
                resultList.add(ranNum);
                counter++;
            }
        }
        return resultList;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Children inflated from XML also get MarginLayoutParams, matching the casts in measure and
     * layout.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Each row starts at the horizontal padding and wraps when the next child's width plus margins
     * would pass the spec size. With size 300, padding 10+10 and children 100 wide each, the row
     * grows to 120, then 220, and the third child would make 320, so it wraps. The new row starts
     * at 120, plus hungWidth when hanging. Height adds up the tallest child of each row plus
     * vertical padding. An EXACTLY spec wins over these totals.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // wrap_content
        int width = 0;
        int height = 0;

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int lineWidth = 0;
        int lineHeight = 0;
        height += getPaddingTop() + getPaddingBottom();
        lineWidth += getPaddingLeft() + getPaddingRight();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (firstTagHung && i == 0) {
                hungWidth = childWidth;
            }
            if (lineWidth + childWidth > sizeWidth) {
                width = Math.max(width, lineWidth);
                lineWidth = firstTagHung ? getPaddingLeft() + getPaddingRight() + childWidth + hungWidth
                        : getPaddingLeft() + getPaddingRight() + childWidth;
                height += lineHeight;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last row is never closed by a wrap, so its width and height are added here.
            if (i == childCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);
    }

    /**
     * Regroups children into rows with the same wrap test as onMeasure, but against the laid-out
     * width. Rows are then placed top-down, each at the height of its tallest child.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        mAllViews.clear();
        mLineWidth.clear();
        mLineHeight.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        // 存储每一行所有的childView
        List<View> lineViews = new ArrayList<View>();

        lineWidth += getPaddingLeft() + getPaddingRight();

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // 如果需要换行
            if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > width) {
                // 记录LineHeight
                mLineWidth.add(lineWidth);
                mLineHeight.add(lineHeight);
                // 记录当前行的Views
                mAllViews.add(lineViews);
                // 重置宽度
                lineWidth = getPaddingLeft() + getPaddingRight();
                if (firstTagHung) {
                    lineWidth += hungWidth;
                }
                // 重置View集合
                lineViews = new ArrayList<View>();
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            lineViews.add(child);
        }
        // 处理最后点一行
        mLineWidth.add(lineWidth);
        mLineHeight.add(lineHeight);
        mAllViews.add(lineViews);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineNum = mAllViews.size();

        // Running horizontal offset within the current row; after each row it resets to hungWidth
        // when hanging, which indents every row after the first.
        int cl = 0;// 处理悬挂的宽度

        for (int i = 0; i < lineNum; i++) {
            // 当前行所有的View
            lineViews = mAllViews.get(i);
            lineWidth = mLineWidth.get(i);
            lineHeight = mLineHeight.get(i);

            int widthLeft = 0;

            if (alignmentPattern) {
                // Half the unused width, with padding counted as used. For example, a width of 300
                // and a row of 220 shift the row 40 to the right.
                widthLeft = (width - lineWidth) / 2;
            }
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children are not placed, but their measured widths still count toward row
                // breaks.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int lc = left + cl + lp.leftMargin + widthLeft;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                cl += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            cl = firstTagHung ? hungWidth : 0;
            top += lineHeight;
        }

    }

    /**
     * Does nothing while no checked color is set. Otherwise it paints the clicked tag with the
     * checked color and every other tag with tagTextColor, replacing any colors a style model
     * chose.
     */
    private void resetTagTextColor(int position) {
        // 是否设置选中颜色
        if (checkedTagColor == 0) {
            return;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView child = (TextView) getChildAt(i);
            if (i == position) {
                child.setTextColor(checkedTagColor);
            } else {
                child.setTextColor(tagTextColor);
            }
        }
    }

    /**
     * The position is the child index captured when click handlers were attached.
     */
    public interface OnTagClickListener {
        void onTagClick(View v, int position);
    }

    private final class TagClickHandler implements View.OnClickListener {

        private int position;

        public TagClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onTagClick(v, position);
            }
            resetTagTextColor(position);
        }
    }
}
