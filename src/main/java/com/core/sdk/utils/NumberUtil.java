package com.core.sdk.utils;

import java.math.BigDecimal;

/**
 * 数字格式化
 */
public class NumberUtil {

    /**
     * 保留两位小数(四舍五入)
     */
    public static float formatNumber(float value) {
        return formatNumber(value, 2);
    }

    /**
     * Rounds half up to the given number of decimals, e.g. (4.25f, 1) gives 4.3f.
     */
    public static float formatNumber(float value, int scale) {
        // BigDecimal cannot represent NaN or infinity, so those values pass through unchanged.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        // Float.toString gives the short decimal form, so 2.675f rounds to 2.68. The float's exact
        // binary value lies just below 2.675 and would round to 2.67.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
