package com.pelverix.util;

import java.util.Locale;

/**
 * The user's language region.
 */
public class LocaleUtil {

    /**
     * True where Traditional Chinese is written: Chinese in Taiwan, Hong Kong or Macau, or the Hant
     * script.
     */
    public static boolean isTraditionalChineseRegion() {
        Locale locale = Locale.getDefault();
        // Only the zh language counts; a Chinese locale with neither one of these regions nor the
        // Hant script, such as zh-CN, gives false.
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                || "Hant".equals(locale.getScript());
    }
}
