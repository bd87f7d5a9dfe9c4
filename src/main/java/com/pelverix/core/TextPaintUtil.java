/*
 * Builds text Paint objects from a ReaderStyle and its font theme, and supplies font-metric
 * arithmetic plus simplified-to-traditional Chinese conversion for text layout. getSafeFontMetrics
 * substitutes metrics from a default paint when a paint reports all zeros.
 */
package com.pelverix.core;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;

import com.pelverix.base.SupperApplication;
import com.pelverix.model.FontStyle;
import com.pelverix.model.FontTheme;

import taobe.tec.jcc.JChineseConvertor;

public class TextPaintUtil {
	/**
	 * Created on the first toTraditional call and reused after that.
	 */
	private static JChineseConvertor converter = null;

	private static int convertCount = 0;
	private String className=TextPaintUtil.class.getSimpleName();
	
	public static Paint createPaint(ReaderStyle readerStyle, Context context) {
		if (readerStyle == null) {
			throw new RuntimeException("readerStyle is null");
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.LEFT);
		FontTheme theme = FontThemeManager.getTheme(readerStyle.getThemeId());
		// getTheme already substitutes the first listed theme for an unknown id, so this throw is
		// reached only when that substitute is null; an empty theme list fails inside getTheme
		// with IndexOutOfBoundsException instead.
		if (theme == null) {
			throw new RuntimeException("ThemeManager.map can't contanis key:"
					+ readerStyle.getThemeId());
		}
		paint.setColor(theme.getTextColor());
		// Taken from getFontSize, so any stored size at or below 30 is drawn at 30.
		paint.setTextSize(readerStyle.getFontSize());
		paint.setTypeface(FontStyle.getTypeface(readerStyle.getFontStyle(),
				context));
		if (readerStyle.isBolded()) {
			paint.setFakeBoldText(true);
		} else {
			paint.setFakeBoldText(false);
		}
		return paint;
	}

	/**
	 * 获取字体测量高度
	 */
	public static float getFontHeight(FontMetrics fontMetrics) {
		// Android reports ascent as negative, so ascent -28 and descent 7 give a height of 35.
		return fontMetrics.descent - fontMetrics.ascent;
	}
    
	/**
	 * 从画笔对象中获取FontMetrics对象，如果各项均为0的话，返回默认值
	 */
	public static FontMetrics getSafeFontMetrics(Paint paint){
		FontMetrics fontMetrics=paint.getFontMetrics();
		// Only all five fields at zero trigger the fallback; any single nonzero field keeps the
		// paint's own metrics.
		if(fontMetrics.ascent==0&&
				fontMetrics.descent==0&&
				fontMetrics.bottom==0&&
				fontMetrics.leading==0&&
				fontMetrics.top==0){
			fontMetrics=createDefaultFontMetrics();
		}
		
		return fontMetrics;
	}
	
	/**
	 * 创建默认FontMetrics对象
	 */
	private static FontMetrics createDefaultFontMetrics(){
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setTextAlign(Align.LEFT);
		// The fallback size comes from SupperApplication.getIconSize(), not from any reader style.
		paint.setTextSize(SupperApplication.getIconSize());
		paint.setFakeBoldText(false);
		paint.setTypeface(Typeface.DEFAULT);
		return paint.getFontMetrics();
	}
			

	/**
	 * 转换繁体
	 */
	public static String toTraditional(String src) {
		try {
			if (converter == null) {
				converter = JChineseConvertor.getInstance();
			}
			// Any exception, including one from getInstance, leaves src unchanged, so the caller
			// gets the simplified text back instead of an error.
			src = converter.s2t(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}

	/**
	 * 取上测量边框高度
	 */
	public static float getAbsAscent(FontMetrics fontMetrics) {
		return Math.abs(fontMetrics.ascent);
	}

	/**
	 * 取下测量边框高度
	 */
	public static float getAbsDescent(FontMetrics fontMetrics) {
		return Math.abs(fontMetrics.descent);
	}

	/**
	 * 通过比例转换字体高度
	 */
	public static float getScaledFontHeight(FontMetrics fontMetrics, float scale) {
		// Example: a height of 35 with scale 1.2 gives 42.
		return getFontHeight(fontMetrics) * scale;
	}

}
