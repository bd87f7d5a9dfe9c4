/*
 * Shows a promotional card whose wheel of the digits 1 to 9 can be spun by code to a chosen digit.
 * init inflates the layout and caches its child views; setData must be called next to fill the
 * wheel, starting at the current digit, and to pick one of two looks. The bag look shrinks the
 * card and rescales margins, while the other look shows a countdown, bonus and tip text.
 * startWheelToIndex then animates the wheel from its current item to a target index.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RechargeActiveWidget extends RelativeLayout {

    /**
     * Shared, fixed-size source list that getDiscountList rotates for each wheel.
     */
    private static final List<String> oData;

    static {
        String[] oarr = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"};
        oData = Arrays.asList(oarr);
    }

    /**
     * Supplies the rotated digit list to the wheel, drawing each digit in red.
     */
    static class WheelTextAdapter extends WheelAdapters.AbstractWheelTextAdapter {

        private final boolean large;
        private final List<String> items;

        /**
         * Constructor
         *
         * @param context the current context
         * @param items   the items
         * @param large   whether the compact bag layout is shown (uses the smaller text size)
         */
        protected WheelTextAdapter(Context context, List<String> items, boolean large) {
            super(context);

            this.items = items;
            this.large = large;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

        @Override
        protected void configureTextView(TextView view) {
            view.setTextColor(0xFFDD1929);
            // The bag layout gets 72 dip text and the full layout gets 84 dip text.
            if (large)
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 72);
            else
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 84);
        }
    }


    private TextTimer mTimer;
    private TextView mZhe;
    private WheelView mWheel;
    private TextView mBonus;
    private TextView mBTip;


    private RelativeLayout mContent;
    private RelativeLayout mNumLayout;
    private ImageView mBagImg;

    /**
     * Pixels per dip, read in init; dip2px depends on it, so it must be set before any setData
     * call.
     */
    private float mDensity;

    /**
     * Rounds to the nearest pixel for positive values, e.g. 307 dip at density 1.5 gives 460.5 +
     * 0.5 = 461 px.
     */
    private int dip2px(float dpValue) {
        return (int) (dpValue * mDensity + 0.5f);
    }

    public RechargeActiveWidget(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RechargeActiveWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public RechargeActiveWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // The layout must be inflated into this view before the findViewById lookups below can
        // find its children.
        View.inflate(context, R.layout.layout_recharge_active, this);

        mDensity = context.getResources().getDisplayMetrics().density;

        mContent = (RelativeLayout) findViewById(R.id.dialog_recharge_active_content);
        mNumLayout = (RelativeLayout) findViewById(R.id.dialog_recharge_active_num_layout);
        mZhe = (TextView) findViewById(R.id.dialog_recharge_active_zhe);
        mTimer = (TextTimer) findViewById(R.id.dialog_recharge_active_time_picker);
        mBagImg = (ImageView) findViewById(R.id.dialog_recharge_active_red_bag);
        mWheel = (WheelView) findViewById(R.id.dialog_recharge_active_wheel);
        mBonus = (TextView) findViewById(R.id.dialog_recharge_active_bonus);
        mBTip = (TextView) findViewById(R.id.dialog_recharge_active_b_tip);
    }

    /**
     * Passes an empty tip, so the tip view has no text set here.
     */
    public void setData(int current, long duration, String bonus, boolean bag) {
        setData(current, duration, bonus, "", bag);
    }

    public void setData(int current, long duration, String bonus, String btip, boolean bag) {
        mWheel.setVisibleItems(3);
        mWheel.setViewAdapter(new WheelTextAdapter(getContext(), getDiscountList(current), bag));
        // Turning off touch and focus leaves startWheelToIndex as the only way to move the wheel.
        mWheel.setEnabled(false);
        mWheel.setFocusable(false);

        if (bag) {
            int containerWidth = dip2px(307);
            int containerHeight = dip2px(164);
            // Ratio between the compact 307 dip width and a 360 dip reference, about 0.853; at
            // density 2 it is 614 / 720, so a 20 px margin becomes 17 px.
            float ratio = 1f * containerWidth / dip2px(360);

            // Margins are scaled from their current values in place, so each further call with bag
            // true shrinks them again.
            RelativeLayout.LayoutParams numLP = (LayoutParams) mNumLayout.getLayoutParams();
            numLP.setMargins(0
                    , (int) (numLP.topMargin * ratio)
                    , (int) (numLP.rightMargin * ratio)
                    , 0);

            RelativeLayout.LayoutParams timerLP = (LayoutParams) mTimer.getLayoutParams();
            timerLP.setMargins((int) (timerLP.leftMargin * ratio)
                    , (int) (timerLP.topMargin * ratio)
                    , 0, 0);

            RelativeLayout.LayoutParams bonusLP = (LayoutParams) mBonus.getLayoutParams();
            bonusLP.setMargins((int) (bonusLP.leftMargin * ratio)
                    , (int) (bonusLP.topMargin * ratio)
                    , (int) (bonusLP.rightMargin * ratio)
                    , 0);

            mContent.getLayoutParams().width = containerWidth;
            mContent.getLayoutParams().height = containerHeight;

            mBagImg.getLayoutParams().width = containerWidth;
            mBagImg.getLayoutParams().height = containerHeight;

            mZhe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            mZhe.setPadding(0, 0, dip2px(5), dip2px(3));

            // INVISIBLE keeps the timer's space in the layout, while GONE below drops the bonus
            // and tip from it.
            mTimer.setVisibility(INVISIBLE);

            mBonus.setVisibility(GONE);
            mBTip.setVisibility(GONE);

            // Resizes this view itself, creating layout params if it has not yet been given any.
            checkSelfLayout(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight);

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_recharge_active_bg);
            RoundedBitmapDrawable rbm = RoundedBitmapDrawableFactory.create(getResources(), bmp);
            // The decoded background bitmap is wrapped so it can be drawn with 10 dip rounded
            // corners.
            rbm.setCornerRadius(dip2px(10));
            setBackground(rbm);
            mWheel.setInterpolator(new LogInterpolator());
            // Starts on the last item, which is the digit just before current; for current 3 that
            // is "2".
            mWheel.setCurrentItem(mWheel.getViewAdapter().getItemsCount() - 1);
        } else {
            mTimer.setTextBackgroundColor(0x80FFFFFF);
            mTimer.setDayHasBackground(true);
            mTimer.setColonColor(0xFFFFFFFF);
            mTimer.setDuration(duration);

            // Item 0 is the current digit itself, because the list is rotated to start there.
            mWheel.setCurrentItem(0);

            mZhe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);

            checkSelfLayout(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(210));
            setBackgroundResource(R.drawable.dialog_recharge_active_bg);
            // Empty text hides the view but keeps its space in the layout.
            if (StringUtil.isEmpty(bonus))
                mBonus.setVisibility(INVISIBLE);
            else {
                mBonus.setText(bonus);
            }
            if (StringUtil.isEmpty(btip))
                mBTip.setVisibility(INVISIBLE);
            else {
                mBTip.setText(btip);
            }
        }
        requestLayout();
    }

    public void startWheelToIndex(int index, int time) {
        if (mWheel == null)
            return;
        // Scrolls by the difference in items, e.g. from item 8 to index 2 is a scroll of -6.
        mWheel.scroll(index - mWheel.getCurrentItem(), time);
    }

    private void checkSelfLayout(int width, int height) {
        // Without a parent the view may have no layout params yet, so new ones are made; otherwise
        // the existing ones are changed in place.
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        }
    }

    // Nine digits rotated so that the list starts at curIndex and wraps around
    private List<String> getDiscountList(int curIndex) {
        List<String> result = new ArrayList();
        // Expects curIndex from 1 to 9; i starts one below it because the list is zero-based, and
        // wraps from 9 to 0. For curIndex 3 the result is 3,4,5,6,7,8,9,1,2.
        for (int i = curIndex - 1, count = 0; count < 9; count++, i++) {
            if (i == 9)
                i = 0;
            result.add(oData.get(i));
        }
        return result;
    }

    /**
     * Easing that stays at 0 for the first tenth of the run, then rises steeply and flattens out
     * as it nears the end.
     */
    static class LogInterpolator implements Interpolator {
        private static float logScale(float elapsedRatio) {
            return (float) (Math.log10(elapsedRatio) + 1);
        }

        @Override
        public float getInterpolation(float input) {
            // log10(0.1) + 1 is 0, so the curve meets the flat start with no jump; 0.5 maps to
            // about 0.699 and 1 maps to 1.
            return input < 0.1f ? 0 : logScale(input);
        }
    }

    /**
     * Easing built from parabolas, each segment chosen by the input range.
     */
    public static class PiecewiseInterpolator implements Interpolator {
        private static float square(float number) {
            return number * number;
        }

        @Override
        public float getInterpolation(float x) {
            // Below 0.3535 the curve is (2.5x) squared, e.g. 0.2 maps to 0.25; each later segment
            // is a small parabola whose lowest point rises toward 1, such as 0.95 at x 0.54719.
            if (x < 0.3535)
                return square(x * 2.5f);
            else if (x < 0.6408f)
                return square(x - 0.54719f) + 0.95f;
            else if (x < 0.8208f)
                return square(x - 0.74719f) + 0.965f;
            else if (x < 0.9444f)
                return square(x - 0.8526f) + 0.9712f;
            else if (x < 0.9844f)
                return square(x - 0.9546f) + 0.9833f;
            else
                return square(x - 0.9822f) + 0.9955f;
        }
    }
}
