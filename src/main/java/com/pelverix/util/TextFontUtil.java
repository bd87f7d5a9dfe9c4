/*
 * Scales text sizes to the screen width. A FontTemplate pairs a reference screen width with a font
 * size and a unit, and the size is multiplied by the real width over the reference width. The
 * factories give 14 at width 720 for small and medium and 16 at 720 for large, in sp unless
 * setUnit changes it.
 */
package com.pelverix.util;

import android.util.TypedValue;
import android.widget.TextView;

import com.core.sdk.utils.NumberUtil;
import com.pelverix.base.SupperApplication;

import java.io.Serializable;

public class TextFontUtil {

    public static class FontTemplate implements Serializable{

        private static final long serialVersionUID = 1L;

        int screenWidth;
        int fontSize;
        /**
         * Defaults to sp and is passed straight to setTextSize, so the scaled number is read in
         * this unit.
         */
        int unit=TypedValue.COMPLEX_UNIT_SP;

        public int getScreenWidth() {
            return screenWidth;
        }

        public void setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

        /**
         * @return the unit
         */
        public int getUnit() {
            return unit;
        }

        /**
         * @param unit
         *            the unit to set
         */
        public void setUnit(int unit) {
            this.unit = unit;
        }

    }

    public static FontTemplate createSmallTemplate() {
        FontTemplate fontTemplate = new FontTemplate();
        fontTemplate.setScreenWidth(720);
        fontTemplate.setFontSize(14);
        return fontTemplate;
    }

    public static FontTemplate createMediumTemplate() {
        FontTemplate fontTemplate = new FontTemplate();
        fontTemplate.setScreenWidth(720);
        fontTemplate.setFontSize(14);
        return fontTemplate;
    }

    public static FontTemplate createLargeTemplate() {
        FontTemplate fontTemplate = new FontTemplate();
        fontTemplate.setScreenWidth(720);
        fontTemplate.setFontSize(16);
        return fontTemplate;
    }

    /**
     * Computes screen width × template size ÷ template width in float, then rounds it through
     * NumberUtil.formatNumber with 2. E.g. a 1080-wide screen with the large template gives 1080 ×
     * 16 ÷ 720 = 24. A template width of 0 makes the float division yield infinity or NaN.
     */
    private static void applyTemplate(TextView tv, FontTemplate template) {
        float fontSize = ((float) SupperApplication.getScreenWidth()
                * (float) (template.getFontSize()) / (float) template
                .getScreenWidth());
        fontSize = NumberUtil.formatNumber(fontSize,2);
        tv.setTextSize(template.getUnit(), fontSize);
    }

}
