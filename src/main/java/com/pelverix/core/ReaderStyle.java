/*
 * Holds the reader's layout and display settings as one ORMLite-persisted row of table
 * _reader_style, with defaults built from screen density. Several getters normalize what they
 * return: font size is raised to a minimum, side paddings fall back to 10, and line spacing
 * outside its limits resets to a default; the font size and line spacing corrections are written
 * back. isEq compares every setting except id, while isNeedReReload compares a narrower set and
 * also forces a reload for the night theme.
 */
package com.pelverix.core;


import com.core.sdk.utils.ScreenUtil;
import com.pelverix.base.SupperApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import app.resource.ThemeManager;

@DatabaseTable(tableName = "_reader_style")
public class ReaderStyle implements Serializable,Cloneable {

	private static final long serialVersionUID = 1L;

	public static int FONT_SIZE_STEP = 3;// 字体缩放步长

	/**
	 * Bounds that both getLineSpaceRate and setLineSpaceRate enforce; any value below 10.1 or
	 * above 11.1 becomes 10.6 rather than the nearest limit.
	 */
	public static class LineSpaceLimit {
		public static final float MIN_LINE_SPACE = 10.1f;// 最小行距

		public static final float DEFAULT_LINE_SPACE = 10.6f; // 默认行距

		public static final float MAX_LINE_SPACE = 11.1f; // 最大行距
	}

	/**
	 * getFontSize raises any stored size at or below this to exactly 30.
	 */
	public static final int FONT_SIZE_MIN = 30; // 最小可设置的字体大小

	public static int FONT_SIZE_MAX = 128; // 最大可设置的字体大小

	private static final String TAG = ReaderStyle.class.getSimpleName();

	/**
	 * Primary key; every instance starts at 1, so newly built styles map to the same row unless
	 * setId changes it.
	 */
	@DatabaseField(columnName = "_id", id = true)
	private int id = 1;

	/** 字体缩放指示 */
	@DatabaseField(columnName = "font_size")
	private int fontSize;

	/** 是否粗体 */
	@DatabaseField(columnName = "bolded")
	private boolean bolded;

	/** 左边距 */
	@DatabaseField(columnName = "padding_left")
	private int paddingLeft;

	/** 上边距 */
	@DatabaseField(columnName = "padding_top")
	private int paddingTop;

	/** 右边距 */
	@DatabaseField(columnName = "padding_right")
	private int paddingRight;

	/** 下边距 */
	@DatabaseField(columnName = "padding_bottom")
	private int paddingBottom;

	/** 行间距 */
	@DatabaseField(columnName = "line_space_rate")
	private float lineSpaceRate = LineSpaceLimit.DEFAULT_LINE_SPACE;

	/** 当前主题id */
	@DatabaseField(columnName = "theme_id")
	private String themeId;

	/** 最后一次设置的主题id */
	@DatabaseField(columnName = "theme_last_id")
	private String lastThemeId;

	/** 使用标准语言 */
	@DatabaseField(columnName = "language_simple")
	private boolean languageSimple = true;

	/** 简单翻页样式 */
	@DatabaseField(columnName = "simple_flip_effect")
	private int simpleFlipEffect = 2;// 1:滑动，2：3D缩放

	/** 是否使用声音控制翻页 */
	@DatabaseField(columnName = "use_sound_control")
	private int useSoundControl = 1;

	/** 字体 */
	@DatabaseField(columnName = "font_style")
	private String fontStyle = "default";

	/** 屏幕打开时长 */
	@DatabaseField(columnName = "screen_open_time")
	private int screenOpenTime = 2;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Writes the clamp back into the field, so a read can change state: a fresh row with fontSize
	 * 0 reads as 30 and then stores 30.
	 */
	public int getFontSize() {
		if (this.fontSize <= FONT_SIZE_MIN) {
			this.fontSize = FONT_SIZE_MIN;
		}
		return this.fontSize;
	}

	/**
	 * Stores the value as given; the lower bound is applied only on read by getFontSize.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		if (this.fontSize <= FONT_SIZE_MIN) {
			this.fontSize = fontSize;
		}
	}

	public boolean isBolded() {
		return this.bolded;
	}

	public void setBolded(boolean bold) {
		this.bolded = bold;
	}

	public int getPaddingLeft() {
		// Zero or negative reads as 10 without changing the field; top and bottom padding have no
		// such fallback.
		return paddingLeft <= 0 ? 10 : paddingLeft;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public int getPaddingRight() {
		// Same fallback of 10 as the left padding.
		return paddingRight <= 0 ? 10 : paddingRight;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public boolean isLanguageSimple() {
		return languageSimple;
	}

	public float getLineSpaceRate() {
		// Out-of-range values are replaced and written back, e.g. a stored 12.0 reads as 10.6 from
		// then on.
		if (lineSpaceRate < LineSpaceLimit.MIN_LINE_SPACE || lineSpaceRate > LineSpaceLimit.MAX_LINE_SPACE) {
			lineSpaceRate = LineSpaceLimit.DEFAULT_LINE_SPACE;
		}

		return lineSpaceRate;
	}

	public void setLineSpaceRate(float lineSpaceRate) {
		this.lineSpaceRate = lineSpaceRate;
		// Same range check on write, so 9.0 stores 10.6 and 10.1 or 11.1 are kept as given.
		if (this.lineSpaceRate < LineSpaceLimit.MIN_LINE_SPACE
				|| this.lineSpaceRate > LineSpaceLimit.MAX_LINE_SPACE) {
			this.lineSpaceRate = LineSpaceLimit.DEFAULT_LINE_SPACE;
		}

	}

	public void setLanguageSimple(boolean languageSimple) {
		this.languageSimple = languageSimple;
	}

	public int getSimpleFlipEffect() {
		// Codes are those in the field comment; isUsing3D treats only 2 as 3D.
		return simpleFlipEffect;
	}

	public void setSimpleFlipEffect(int simpleFlipEffect) {
		this.simpleFlipEffect = simpleFlipEffect;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getLastThemeId() {
		return lastThemeId;
	}

	public void setLastThemeId(String lastThemeId) {
		this.lastThemeId = lastThemeId;
	}

	public boolean isUsing3D() {
		// Any value other than 2, including 1 or an unknown code, counts as not 3D.
		return simpleFlipEffect == 2;
	}

	public int getUseSoundControl() {
		return useSoundControl;
	}

	public void setUseSoundControl(int useSoundControl) {
		this.useSoundControl = useSoundControl;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getScreenOpenTime() {
		return screenOpenTime;
	}

	public void setScreenOpenTime(int screenOpenTime) {
		this.screenOpenTime = screenOpenTime;
	}

	public static boolean isNight() {
		// Reads the global skin from ThemeManager, not this object's themeId, which is why the
		// method can be static; the match against "night" ignores case.
		String bgId = ThemeManager.getInstance().getCurrentSkin();
		if ("night".equalsIgnoreCase(bgId)) {
			return true;
		}
		return false;
	}

	public void setNight(boolean night) {
	}

	public static ReaderStyle getInstace() {
		// Defaults are built from the pixel count of 1dp as an int: at 3 px per dp, font size 54,
		// left and right padding 60, top 39, bottom 96. At 1 px per dp the font size stores 18,
		// which getFontSize reports as 30. Flip effect, font style and screen time keep their
		// field defaults of 2, "default" and 2; nothing is saved here.
		ReaderStyle rs = new ReaderStyle();
		int density = ScreenUtil.dip2px(SupperApplication.getInstance(), 1.0F);
		rs.setFontSize(density * 18);

		// Rounding an int product changes nothing, so hv equals density times 13.
		int hv = Math.round((float) (density * 13));

		rs.setBolded(false);
		rs.setLineSpaceRate(ReaderStyle.LineSpaceLimit.DEFAULT_LINE_SPACE);
		rs.setPaddingLeft(density * 20);
		rs.setPaddingRight(density * 20);

		rs.setPaddingTop(hv);
		rs.setPaddingBottom(density * 32);
		rs.setLanguageSimple(true);
		// "1" is FontThemeManager.DEFAULT_THEME_ID written as a literal.
		rs.setThemeId("1");
		rs.setUseSoundControl(1);

		return rs;
	}

	@Override
	public ReaderStyle clone() {
		ReaderStyle o = null;
		try {
			o = (ReaderStyle) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Fields of this object are read directly while target is read through its getters, which
	 * apply the normalizations described above. A null target returns false.
	 */
	public boolean isEq(ReaderStyle target) {
		if (target == null) {
			return false;
		} else {
			boolean sameFontSize = false;
			boolean sameBolded = false;
			boolean samePaddingLeft = false;
			boolean samePaddingRight = false;
			boolean samePaddingTop = false;
			boolean samePaddingBottom = false;
			boolean sameLineSpace = false;
			boolean sameLanguage = false;
			boolean sameSoundControl = false;
			boolean sameFlipEffect = false;
			boolean sameScreenOpenTime = false;
			if (this.fontSize == target.getFontSize()) {
				sameFontSize = true;
			}

			if (this.bolded == target.isBolded()) {
				sameBolded = true;
			}

			if (this.paddingLeft == target.getPaddingLeft()) {
				samePaddingLeft = true;
			}

			if (this.paddingRight == target.getPaddingRight()) {
				samePaddingRight = true;
			}

			if (this.paddingTop == target.getPaddingTop()) {
				samePaddingTop = true;
			}

			if (this.paddingBottom == target.getPaddingBottom()) {
				samePaddingBottom = true;
			}

			if (this.lineSpaceRate == target.getLineSpaceRate()) {
				sameLineSpace = true;
			}

			if (this.languageSimple == target.isLanguageSimple()) {
				sameLanguage = true;
			}

			// this.themeId must be non-null here or equals throws NullPointerException.
			boolean sameTheme = this.themeId.equals(target.getThemeId());
			boolean sameLastTheme = false;
			// When either side's last theme is null the two count as the same.
			if (this.lastThemeId != null && target.getLastThemeId() != null) {
				sameLastTheme = this.lastThemeId.equals(target.getLastThemeId());
			} else {
				sameLastTheme = true;
			}
			if (this.useSoundControl == target.getUseSoundControl()) {
				sameSoundControl = true;
			}

			// fontStyle starts as "default", so this throws only after it has been set to null.
			boolean sameFontStyle = this.fontStyle.equals(target.getFontStyle());
			if (this.simpleFlipEffect == target.getSimpleFlipEffect()) {
				sameFlipEffect = true;
			}

			if (this.screenOpenTime == target.getScreenOpenTime()) {
				sameScreenOpenTime = true;
			}

			boolean flag = false;
			// All fourteen flags must hold; any single difference yields false.
			if (sameFontSize && sameBolded && samePaddingLeft && samePaddingRight && samePaddingTop
					&& samePaddingBottom && sameLineSpace && sameLanguage && sameTheme
					&& sameLastTheme && sameSoundControl && sameFontStyle && sameFlipEffect && sameScreenOpenTime) {
				flag = true;
			}

			return flag;
		}
	}

	public boolean isNeedReReload(ReaderStyle target) {
		// True when target differs in any of eleven settings (font size, bold, four paddings, line
		// spacing, language, theme, font style, flip effect) or when this style's theme is "1000";
		// lastThemeId, sound control and screen-on time are ignored. A null target returns false
		// even for the night theme.
		boolean needReload = false;
		if (target != null) {
			boolean sameFontSize = false;
			boolean sameBolded = false;
			boolean samePaddingLeft = false;
			boolean samePaddingRight = false;
			boolean samePaddingTop = false;
			boolean samePaddingBottom = false;
			boolean sameLineSpace = false;
			boolean sameLanguage = false;
			boolean sameFlipEffect = false;
			if (this.fontSize == target.getFontSize()) {
				sameFontSize = true;
			}

			if (this.bolded == target.isBolded()) {
				sameBolded = true;
			}

			if (this.paddingLeft == target.getPaddingLeft()) {
				samePaddingLeft = true;
			}

			if (this.paddingRight == target.getPaddingRight()) {
				samePaddingRight = true;
			}

			if (this.paddingTop == target.getPaddingTop()) {
				samePaddingTop = true;
			}

			if (this.paddingBottom == target.getPaddingBottom()) {
				samePaddingBottom = true;
			}

			if (this.lineSpaceRate == target.getLineSpaceRate()) {
				sameLineSpace = true;
			}

			if (this.languageSimple == target.isLanguageSimple()) {
				sameLanguage = true;
			}

			// Unlike isEq, a null themeId is handled here, and two nulls match.
			boolean sameTheme = this.themeId == null ? target.getThemeId() == null
					: this.themeId.equals(target.getThemeId());
			boolean sameFontStyle = this.fontStyle.equals(target.getFontStyle());
			if (this.simpleFlipEffect == target.getSimpleFlipEffect()) {
				sameFlipEffect = true;
			}

			boolean allSame = false;
			if (sameFontSize && sameBolded && samePaddingLeft && samePaddingRight && samePaddingTop
					&& samePaddingBottom && sameLineSpace && sameLanguage && sameTheme && sameFontStyle
					&& sameFlipEffect) {
				allSame = true;
			}

			if (!allSame) {
				needReload = true;
			}

			// 夜间主题总是需要重新加载
			if (this.themeId != null
					&& this.themeId.equals("1000")) {
				// "1000" equals FontThemeManager.NIGHT_THEME_ID; only this object's theme is
				// tested, not target's.
				needReload = true;
			}
		}

		return needReload;
	}
}
