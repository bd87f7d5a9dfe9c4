/*
 * Shows a fixed sample paragraph as a live preview of reading settings. Callers pass a ReaderStyle
 * to setReaderStyle, which copies its font, size and boldness onto the text paint and then sets
 * extra line spacing. That spacing adds a text-size term, a fixed 42, a line-rate term and a
 * per-font offset looked up in a label map. The map and the one-dp pixel unit are built in init,
 * which every constructor reaches.
 */
package com.pelverix.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.core.ReaderStyle;

import java.util.HashMap;
import java.util.Map;

public class LineSpacePreView extends TextView {

	/**
	 * Extra line spacing per font label; getRowSpaceByReaderStyle uses 0 for any label it does not
	 * contain.
	 */
	private Map<String, Integer> fontSizeMap = null ;
	
	
	/**
	 * Pixel count that ScreenUtil gives for 1 dp; it scales the font offsets and the line-rate
	 * term.
	 */
	private int dp_1 = 0;
	
	private ReaderStyle readerStyle = null ;

	private final String drawTxt="就是因为年轻，所有的悲伤和快乐都显得那么深刻，轻轻一碰就惊天动地。时间在让你成长的同时，也让你看开了许多，没什么非你不可，也没什么不可失去，尽管艰难，依然坚强。";
	
	public LineSpacePreView(Context context) {
		// Hands the application context, not the caller's, to the chained constructor.
		this(context.getApplicationContext(), null);
		init();
	}

	public LineSpacePreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public LineSpacePreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Sets the sample text, computes dp_1, then builds the font map; the map entries depend on
	 * dp_1, so that order must hold.
	 */
	private void init(){
		this.setText(drawTxt);
		dp_1=ScreenUtil.dip2px(getContext(), 1);
		fontSizeMap = new HashMap<String, Integer>();
		fontSizeMap.put("方正宋刻本秀楷体", 2 * dp_1);
		fontSizeMap.put("方正萤雪体", 2 * dp_1);
		fontSizeMap.put("方正龙爪体", 1 * dp_1);
		fontSizeMap.put("方正喵呜体", 3 * dp_1);
		fontSizeMap.put("方正书宋体", 3 * dp_1);
		fontSizeMap.put("方正仿宋体", 3 * dp_1);
		fontSizeMap.put("方正楷体", 4 * dp_1);
		fontSizeMap.put("方正黑体", 3 * dp_1);
		fontSizeMap.put("默认", 0 );
		
	}

	public void setReaderStyle(ReaderStyle readerStyle) {
		// The field must be set first, since getRowSpaceByReaderStyle reads it rather than taking
		// the style as an argument.
		this.readerStyle = readerStyle;
		this.initTextPaintByReaderStyle(readerStyle);
		this.invalidate();
	}

	private void initTextPaintByReaderStyle(ReaderStyle style){
		// A null style leaves the paint as it is, so getRowSpaceByReaderStyle is never reached
		// with a null field.
		if(style==null){
			return;
		}
		if(getPaint()!=null){
			getPaint().setTypeface(FontStyle.getTypeface(style.getFontStyle(),this.getContext()));
			getPaint().setTextSize(style.getFontSize());
			// Both branches set bold explicitly, so a later non-bold style clears bold left by an
			// earlier one.
			if(style.isBolded()){
				getPaint().setFakeBoldText(true);
			}else {
				getPaint().setFakeBoldText(false);
			}
			// The extra spacing is in pixels with multiplier 1, so each line's normal height is
			// kept.
			setLineSpacing(getRowSpaceByReaderStyle(), 1);
		}
	}
	
	/**
	 * Example: size 60 gives 6, rate 10.9 gives 3*dp_1, so the result is 48+3*dp_1 plus the font's
	 * offset.
	 */
	private int getRowSpaceByReaderStyle(){
		int rs_1=getRowSpaceByTextSize(readerStyle.getFontSize());
		int rs_2=getRowSpaceByLineSpaceRate(readerStyle.getLineSpaceRate());
		int rowSpace=rs_1+42+rs_2;
		String _fontStyleLable = FontStyle.getFontStyleLable(readerStyle);
		int addSize=(fontSizeMap.containsKey(_fontStyleLable)?fontSizeMap.get(_fontStyleLable):0);
		rowSpace+=addSize;
		return rowSpace;
	}
	
	private static int getRowSpaceByTextSize(int textSize) {
		// Integer division floors first: 60 gives (20-18)*3=6, 55 and 54 give 0, 45 gives -9.
		return (textSize / 3 - 18) * 3;
	}
	
	private int getRowSpaceByLineSpaceRate(float lineSpaceRate){
		int rs_2=0;
		// Only rates in [10.1, 11.1] other than 10.6 count; 10.3 gives -3*dp_1, and any other rate
		// gives 0.
		if(lineSpaceRate>=10.1F&&lineSpaceRate<=11.1F&& lineSpaceRate!=10.6F){
			float d = (lineSpaceRate - 10.6F);
			rs_2 = Math.round(Math.abs(d) * 10)*dp_1;
			if(!(d>0)){
				rs_2*=-1;
			}
		}
		return rs_2;
	}
	

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
}
