/*
 * Serializable label/value pair for a font choice, plus two static helpers that interpret a font
 * setting string. The setting is either "default" or a file path prefixed with [custom]. One
 * helper turns it into a display name and the other into an Android Typeface; both fall back to
 * the default font.
 */
package com.pelverix.model;

import android.content.Context;
import android.graphics.Typeface;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.pelverix.core.ReaderStyle;

import java.io.Serializable;

public class FontStyle implements AdapterEntity, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Marks a setting whose remainder is a font file path; both helpers strip it with replace,
     * which removes every occurrence and not only the leading one.
     */
    public static final String FONT_STYLE_CUSTOM_TAG = "[custom]";

    private String label;

    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FontStyle(String label, String value) {
        super();
        this.label = label;
        this.value = value;
    }

    /**
     * Returns 默认 unless the setting carries the custom prefix. For "[custom]/fonts/kai.ttf" the
     * tag is removed, the text after the last slash gives kai.ttf, and stripping the extension
     * leaves kai. A null readerStyle throws inside the try and also yields 默认.
     */
    public static String getFontStyleLable(ReaderStyle readerStyle) {
        String result = "默认";
        try {
            String styleTemp = readerStyle.getFontStyle();
            if (styleTemp != null && styleTemp.startsWith(FONT_STYLE_CUSTOM_TAG)) {
                styleTemp = styleTemp.replace(FONT_STYLE_CUSTOM_TAG, "");
                result = styleTemp.substring(styleTemp.lastIndexOf("/") + 1);
                result = StringUtil.toLowerCase(result);
                result = result.replace(".ttf", "").replace(".otf", "").replace(".ttc", "");
            } else if ("default".equalsIgnoreCase(styleTemp)) {
                result = "默认";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns Typeface.DEFAULT for null, for "default" (matched case-sensitively here), for any
     * setting without the custom prefix, and when creating the font throws. Otherwise it returns
     * the font loaded from the stripped path, so the result is never null.
     */
    public static Typeface getTypeface(String fontStyle, Context context) {
        Typeface typeface = null;
        if (fontStyle == null) {
            typeface = Typeface.DEFAULT;
        } else {
            try {
                if (fontStyle.equals("default")) {
                    typeface = Typeface.DEFAULT;
                } else if (fontStyle.startsWith(FONT_STYLE_CUSTOM_TAG)) {
                    typeface = Typeface.createFromFile(fontStyle.replace(
                            FONT_STYLE_CUSTOM_TAG, ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (typeface == null) {
                typeface = Typeface.DEFAULT;
            }

        }
        return typeface;
    }

}
