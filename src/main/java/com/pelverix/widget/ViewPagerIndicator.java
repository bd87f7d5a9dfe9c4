/*
 * A horizontal tab strip with one equal-weight TextView per title and a colored bar under the tabs
 * whose x position follows the ViewPager's scroll. setTabTitles builds the tabs, and setViewPager
 * then hooks the pager so selection recolors the titles, scrolling moves the bar, and every pager
 * event is forwarded to an optional listener. Tab clicks and setTextHighlightColor use mViewPager,
 * so setViewPager must have run before either. Through onScroll it also interpolates the text size
 * and alpha of the first two tabs.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.OnPagerScrolled;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述：与ViewPager联动的标题指示器
 */
public class ViewPagerIndicator extends LinearLayout implements
		OnPagerScrolled {
	/**
	 * Draws the indicator bar. Its stroke width is the indicator height, and setIndicatorColor
	 * keeps its color in step.
	 */
	private Paint mPaint;
	
	/**
	 * 是否要改变Text 位标
	 */ 
	private boolean mChangeTextColor = true;  
	private boolean mChangeTextSize = false;  
	/**
	 * Indicator_title text pixels :default
	 */
	private static final int DEFAULT_TEXT_SIZE = 16; 
	/**
	 * Shared by all instances and refreshed on each construction; createTabViews divides it, not
	 * the view width, among the tabs.
	 */
	private static int screenWidth;

	private int mTextSize; 
	/**
	 * title_bar_background color
	 */
	private static final int DEFAULT_INDICATOR_BACKGROUND = 0xFFEEEEEE;
	private int backgroundColor;
	/**
	 * Indicator text_normal color
	 */
	private static final int COLOR_TEXT_NORMAL = 0xFF999999;
	private int mTextNormalColor;
	private static final int COLOR_TEXT_HIGHLIGHT_COLOR = 0xFF18B0F4;
	private int mTextHighlightColor;
	
	/**
	 * you can set the Indictor color
	 */
	private int mIndicatorColor;
	/**
	 * you can set the Indictor Height
	 */
	private int mIndicatorHeight;
	/**
	 * you can set the Indictor Width
	 */
	private int mIndicatorWidth;
	/**
	 * you can set the the number of Visible Tabs
	 */
	private int mTabVisibleCount; 
	/**
	 * the scroll offset per page
	 */
	private float mTranslationX;

	private List<String> tabTitles;

	private ViewPager mViewPager;

	/**
	 * Holds the same views, in the same order, that createTabViews adds as children.
	 */
	private List<TextView> tabTitleViews;
	private static final int DEFAULT_BOTTOM_PADDING = 0;
	private int bottomPadding;

	private boolean isBackground;


	/**
	 * Mirrors ViewPager's page-change callbacks; each is called after the indicator has done its
	 * own work for that event.
	 */
	public interface OnIndicatorPageChangeListener {
		void onPageSelected(int position);
		void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels);
		void onPageScrollStateChanged(int state);
	}

	private  ViewPagerIndicator.OnIndicatorPageChangeListener onPageChangeListener;


	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initIndictorBar(context,attrs);
	}

	/**
	 * Reads the styled attributes with their defaults: three visible tabs, 16dp text, and a 6px
	 * bar.
	 */
	private void initIndictorBar(Context context, AttributeSet attrs) {
		// 获得屏幕的宽度
		this.getScreenWidth();
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ViewPagerIndicator);

		mTabVisibleCount = a.getInt(R.styleable.ViewPagerIndicator_titleTotalCount,
				3); // titleTotalCount
		if (mTabVisibleCount < 0)
			throw new IllegalArgumentException("show tabs is negative"); 
		
		mChangeTextSize = a.getBoolean(R.styleable.ViewPagerIndicator_changeTextSize, false);
		mChangeTextColor = a.getBoolean(R.styleable.ViewPagerIndicator_changeTextColor, true);

		mIndicatorWidth = a.getDimensionPixelOffset(
				R.styleable.ViewPagerIndicator_indicatorEachWidth, 0);
		mIndicatorHeight = a.getDimensionPixelOffset(
				R.styleable.ViewPagerIndicator_indicatorHeight, 6);
		mIndicatorColor = a.getColor(
				R.styleable.ViewPagerIndicator_indicatorColor,
				COLOR_TEXT_HIGHLIGHT_COLOR);
		int defaultTextsize = ScreenUtil.dip2px(context, DEFAULT_TEXT_SIZE);
		mTextSize = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_indicatorTextSize,
				defaultTextsize);
		if(mTextSize <= 0){
			mTextSize = defaultTextsize;
		}
		mTextNormalColor = a.getColor(
				R.styleable.ViewPagerIndicator_indicatorTextNormalColor,
				COLOR_TEXT_NORMAL);
		// With color changes off, the highlight color stays 0 until setTextHighlightColor is
		// called.
		if(mChangeTextColor){
			mTextHighlightColor = a.getColor(
				R.styleable.ViewPagerIndicator_indicatorTextHighlightColor,
				COLOR_TEXT_HIGHLIGHT_COLOR);
		}
		isBackground = a.getBoolean(R.styleable.ViewPagerIndicator_isBackground, false);
		if(isBackground){
			backgroundColor = a.getColor(
					R.styleable.ViewPagerIndicator_backgroundColor,
					DEFAULT_INDICATOR_BACKGROUND);
		}
		// A negative padding falls back to 0.
		bottomPadding = (int) a.getDimension(R.styleable.ViewPagerIndicator_bottomPadding, DEFAULT_BOTTOM_PADDING);
		if(bottomPadding < 0) bottomPadding = DEFAULT_BOTTOM_PADDING;

		a.recycle();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mIndicatorColor);
		mPaint.setStrokeWidth(mIndicatorHeight);
		mPaint.setStyle(Paint.Style.FILL);

	}

	public int getIndicatorColor() {
		return mIndicatorColor;
	}

	/**
	 * postInvalidate rather than invalidate, so a redraw is scheduled even from a non-UI thread.
	 */
	public void setIndicatorColor(int mIndicatorColor) {
		this.mIndicatorColor = mIndicatorColor;
		mPaint.setColor(mIndicatorColor);
		postInvalidate();
	}

	public int getTextNormalColor() {
		return mTextNormalColor;
	}

	public void setTextNormalColor(int mTextNormalColor) {
		this.mTextNormalColor = mTextNormalColor;
		resetTextViewColor();
	}

	public int getTextHighlightColor() {
		return mTextHighlightColor;
	}

	public void setTextHighlightColor(int mTextHighlightColor) {
		this.mTextHighlightColor = mTextHighlightColor;
		highLightTextView(mViewPager.getCurrentItem());
	}

	/**
	 * Left edge of the bar inside the first tab, chosen so the bar is centered in it.
	 */
	private int mInitTranslationX;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	/**
	 * 绘制指示条
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the bar paints over the tab text.
		super.dispatchDraw(canvas);  
		// 保存状态
		canvas.save();
		
		drawIndicatorBackground(canvas);

		// 画笔平移
		float start = mInitTranslationX + mTranslationX;
		// The stroke is centered on this y, so its thickness extends both above and below it.
		canvas.drawLine(start, getHeight() - bottomPadding, start + mIndicatorWidth,getHeight() - bottomPadding, mPaint);
		canvas.restore();
	}

	/**
	 * 初始化的时候获得View的宽度和高度
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division: width 1080, three tabs and a 200px bar give 1080/3/2 - 100 = 80.
		mInitTranslationX = getWidth() / mTabVisibleCount / 2 - mIndicatorWidth
				/ 2;
	}

	private void drawIndicatorBackground(Canvas canvas) {
		if(isBackground){  
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(backgroundColor);
			paint.setStrokeWidth(mIndicatorHeight);
			paint.setStyle(Paint.Style.FILL);

			// The background spans the full width at the same height and thickness as the
			// indicator bar.
			canvas.drawLine(0, getHeight() - bottomPadding,getWidth(), getHeight() - bottomPadding, paint);
		}
	}

	/**
	 * 动态设置mIndicatorWidth
	 * 
	 * @param indicatorWidth
	 */
	public void setIndicatorWidth(int indicatorWidth) {
		// Takes effect on the next draw, but mInitTranslationX is only recomputed in
		// onSizeChanged.
		this.mIndicatorWidth = indicatorWidth;
	}

	/**
	 * 设置可见移动的Tab数 , <br>
	 * 该数值不包含partiallyShow的Tab
	 * 
	 * @param totalCount
	 */
	public void setVisibleTabCount(int totalCount) {
		this.mTabVisibleCount = totalCount;
	}

	/**
	 * 动态创建TabItems View
	 */
	private void createTabViews() {
		// With null or empty titles, the existing children are left in place.
		if (tabTitles == null || tabTitles.size() == 0) {
			return;
		}
		this.removeAllViews();

		int totalCount = tabTitles.size();
		// 动态设置可见的数目
		setVisibleTabCount(totalCount);
		// 每个tab的宽度
		int mIndicatorEachWith = screenWidth / mTabVisibleCount; 
		// 如果没有设置mIndicatorWith或者设置的值过大
		if (mIndicatorWidth <= 0 || mIndicatorWidth > mIndicatorEachWith) {
			mIndicatorWidth = mIndicatorEachWith;
		}
		// The list is cleared on each call, so index 0 and 1 refer to the views now shown.
		if (tabTitleViews == null) {
			tabTitleViews = new ArrayList<TextView>();
		} else {
			tabTitleViews.clear();
		}
		for (String str : tabTitles) {
			// 添加view
			TextView tv = generateTextView(str);
			addView(tv);
			// 记录textview
			tabTitleViews.add(tv);
		}
		// Click listeners are rebound because the children were replaced.
		setItemClickEvent();
	}

	public List<String> getTabTitles() {
		return tabTitles;
	}
	
	/**
	 * 设置tabTitle的字符
	 * <br>不包括partiallyShow的tab
	 * @param tabTitles
	 */
	public void setTabTitles(List<String> tabTitles) {
		this.tabTitles = tabTitles;
		// 创建Tabs
		createTabViews();
	}
	 /**
     * 设置外部的页面切换回调
     * @param listener
     */
    public void setOnPageChangeListener(ViewPagerIndicator.OnIndicatorPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }


	/**
	 * 给自定义指示器绑定ViewPager.
	 * 并设置ViewPager的SelectedViewPagerItem
	 */
	public void setViewPager(ViewPager viewPager,int position) { 
		// Each call adds another listener to the pager.
		this.mViewPager = viewPager;
		
		// 设置Page改变监听回调 
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() { 

			@Override
			public void onPageSelected(int position) {
				// Every title is reset to the normal color before the new one is highlighted, so
				// only one tab stays highlighted.
				if(mChangeTextColor){
					// 重置文本颜色
					resetTextViewColor();
					// 设置当前页的文本颜色高亮
					highLightTextView(position); 
				} 

                if(onPageChangeListener != null){
                    onPageChangeListener.onPageSelected(position);  
                }


			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				/**
				 * 当前Page的偏移量 %(Page索引 + Page偏移量),移动长度：屏幕的宽度%(Page索引+页编制量)
				 */
				scroll(position, positionOffset);

                if(onPageChangeListener != null){
                    onPageChangeListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
                }
			}

			@Override
			public void onPageScrollStateChanged(int state) {
                if(onPageChangeListener != null){
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
			}
		});
		// 设置当前页
		viewPager.setCurrentItem(position);
		if(mChangeTextColor){
			// 高亮Tab
			highLightTextView(position);
		}
	}

	/**
	 * 高亮指定位置的文本颜色
	 * 
	 * @param position
	 */
	protected void highLightTextView(int position) {
		// getChildAt gives null for an out-of-range position, so the instanceof check turns that
		// case into a no-op.
		View view = getChildAt(position);
		if (view instanceof TextView) {
			// 设置高亮
			((TextView) view).setTextColor(mTextHighlightColor);
		}

	}

	/**
	 * 重置所有的Text颜色
	 */
	private void resetTextViewColor() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof TextView) {
				// 重置颜色
				((TextView) view).setTextColor(mTextNormalColor);
			}
		}
	}

	/**
	 * 为每一个tab添加点击事件
	 */
	public void setItemClickEvent() {
		final int cCount = this.getChildCount();
		for (int i = 0; i < cCount; i++) {
			// Copies the loop index so each listener keeps its own tab index.
			final int j = i;
			View view = getChildAt(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Jumps straight to the page without a smooth scroll animation.
					mViewPager.setCurrentItem(j, false);
					if(mChangeTextSize){
						// Reads tabTitleViews, which only createTabViews fills. The first tab
						// animates through changeTabA, and every other tab through changeTabB.
						if(v == tabTitleViews.get(0)){
							changeTabA();
						}else{
							changeTabB();
						}
					}
				}
			});
		}
	}

	/**
	 * 根据title创建Tab
	 * 
	 * @param text
	 * @return
	 */
	private TextView generateTextView(String text) {
		TextView tv = new TextView(getContext());
		// Zero width with weight 1 gives each tab an equal share of the strip.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(mTextNormalColor);
		tv.setText(text);
		// The size is set on the paint in raw pixels.
		tv.getPaint().setTextSize(mTextSize);

		// Each instance keeps the first text size measured for its own tabs.
		if (INIT_TEXT_SIZE == 0f) {
			INIT_TEXT_SIZE = tv.getPaint().getTextSize();
		}

		tv.setLayoutParams(lp);
		return tv;
	}

	/**
	 * 滚动调用.
	 * <br>
	 * 控制移动子View的box直尺动画和水平滚动
	 * @param position
	 *            : 当前页面位置
	 * @param offset
	 *            : 当前页 偏移百分比
	 */
	public void scroll(int position, float offset) {
		// The tab width is integer-divided before scaling. For example, width 1080, three tabs,
		// position 1 and offset 0.5 give 360 × 1.5 = 540.
		mTranslationX = getWidth() / mTabVisibleCount * (position + offset);
		// 每个tab的标题的宽度
		int tabWidth = getWidth() / mTabVisibleCount; 

		/**
		 * 控制文本移动: <br>
		 * 1. 判断当前位置小于Tab显示数目<br>
		 * 2. 子View的个数不为0
		 */
		if (offset > 0 && position >= (mTabVisibleCount - 2)
				&& getChildCount() > mTabVisibleCount) {
			if (mTabVisibleCount != 1) { 
				// With three visible tabs, a 360px tab width, position 2 and offset 0.5, this
				// scrolls to 180 + (2-1) × 360 = 540.
				this.scrollTo((int)(tabWidth*offset) + (position - (mTabVisibleCount - 2)) * tabWidth, 0);
			} else { // 为count为1时 的特殊处理
				this.scrollTo((int)(tabWidth*offset) + position * tabWidth, 0);
			}
		}
		// Triggers dispatchDraw, which paints the bar at the new mTranslationX.
		invalidate();
	}

	/**
	 * 设置LayoutParam
	 */
	@Override
	protected void onFinishInflate() {
		// Children declared in XML are forced to the same equal-weight layout that generated tabs
		// get. The cast expects LinearLayout parameters.
		super.onFinishInflate();
		int count = getChildCount();
		if (count == 0)
			return;
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			lp.weight = 1;
			lp.width = 0;
			lp.height = LayoutParams.MATCH_PARENT;
			view.setLayoutParams(lp);

		}
		setItemClickEvent();
	}

	/**
	 * -5 lies below the accepted range of -1 to 1, so it marks that no scale has been applied yet.
	 */
	private float lastTabAScale = -5;
	private float INIT_TEXT_SIZE = 0;
	/**
	 * 3dp in pixels, computed lazily on first use and shared by all instances. It is the full
	 * range of the size animation.
	 */
	private static float SIZE_DP_3 = 0;
	
    private int getScreenWidth() { 
        WindowManager winMan = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        winMan.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        return screenWidth;
    }

	/**
	 * Animates the first two tabs. Inputs outside [-1, 1] are ignored, and a change in tabAScale
	 * under 0.01 from the last applied value is skipped.
	 */
	@Override
	public void onScroll(float tabAScale, float tabBScale) {
		
		if(tabTitleViews == null || tabTitleViews.size() == 0){
			return;
		}
		
		if(tabAScale < -1 || tabAScale > 1 || tabBScale < -1 || tabBScale > 1) return;
		
		if(lastTabAScale > -5){
			float diff = Math.abs(tabAScale - lastTabAScale);
			if(diff < 0.01f)return; 
		}
		
		if(SIZE_DP_3 == 0){
			SIZE_DP_3 = ScreenUtil.dip2px(getContext(), 3);
		}
		
		// The hex form of the normal color. An 8-digit form drops its alpha byte to leave RRGGBB.
		// A form of any other length than 6 digits, for example one whose alpha byte starts with a
		// zero digit, causes no color change below.
		String strHex = "";
		try{
			strHex = Integer.toHexString(mTextNormalColor);
		}catch(Exception e){
			e.printStackTrace();
		} 
		if(StringUtil.isNotEmpty(strHex)){
			if(strHex.length() == 8){
				strHex = strHex.substring(2);
			}
			
		}   
		float alphaT = 0.45F;
		// round(255 × 0.45) = 115 is the alpha at the smallest size, and 255 is the alpha at the
		// largest.
		int startAlpha = Math.round(255 * alphaT);  
		
		TextView tvA = tabTitleViews.get(0);
		TextView tvB = tabTitleViews.get(1); 
		
		// Sizes run from 3dp below the first measured text size up to that size.
		float baseScaleSize = INIT_TEXT_SIZE - SIZE_DP_3;
		/*
		 * 0为小字体状态
		 * -1为大字体状态
		 * */
		if(tabAScale < 0){
			// Tab A is smallest at tabAScale -1 and grows toward full size as tabAScale nears 0.
			// For example, with an initial size of 48px and 3dp = 9px, the base is 39, and -0.5
			// gives 43.5px.
			float aScale = (float)(1+tabAScale);
			float ascaleSize = baseScaleSize + aScale * SIZE_DP_3;
			tvA.setTextSize(TypedValue.COMPLEX_UNIT_PX, ascaleSize);  
			lastTabAScale = tabAScale;
			try{   
				if(StringUtil.isNotEmpty(strHex)){
					if(strHex.length() == 6){
						// Alpha rises linearly with size over 115 to 255, so it always gives two
						// hex digits. At 43.5px the alpha is 0.5 × 140 + 115 = 185, which gives
						// #b9 followed by the RGB digits.
						int alphaA = (int) ((ascaleSize - baseScaleSize) / SIZE_DP_3 * (255 - startAlpha))  + startAlpha;
						tvA.setTextColor(Color.parseColor("#"+Integer.toHexString(alphaA) + strHex)); 
					}
				}  
			}catch(Exception e){
				e.printStackTrace();
			} 
		}

		/*
		 * 0为小字体状态
		 * 1为大字体状态
		 * */
		if(tabBScale > 0){
			// Tab B is the mirror case: tabBScale 1 gives the base size, and values near 0
			// approach full size.
			float bScaleSize = baseScaleSize + (1 - tabBScale)* SIZE_DP_3;
			tvB.setTextSize(TypedValue.COMPLEX_UNIT_PX, bScaleSize);
			try{
				if(StringUtil.isNotEmpty(strHex)){
					if(strHex.length() == 6){
						int alphaB = (int) ((bScaleSize - baseScaleSize) / SIZE_DP_3 * (255 - startAlpha)) + startAlpha;
						tvB.setTextColor(Color.parseColor("#"+Integer.toHexString(alphaB) + strHex));      
					}
				} 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Resetting the sentinel stops the 0.01 filter from skipping this call. Tab A goes almost to
	 * full size, and tab B goes to the base size.
	 */
	public void changeTabA(){
		lastTabAScale = -5;
		onScroll(-0.001F, 1F);
	}
	/**
	 * Tab A goes to the base size, and tab B goes almost to full size.
	 */
	public void changeTabB(){
		lastTabAScale = -5;
		onScroll(-1F, 0.001F);
	}
}
