package com.pelverix.model;

/**
 * 皮肤主题
 *
 *
 */

public interface SkinTheme {
    /** 黑夜皮肤*/
    String NIGHT = "night";

    /** 米黄皮肤*/
    String GRAIN = "grain";

    /** 粉色皮肤*/
    String PINK = "pink";

    /** 橙色皮肤*/
    String ORANGE = "orange";

    /** 蓝色 皮肤*/
    String BLUE = "blue";

    /** 年轻人*/
    String YEAR = "year";

    /** 白色蓝色*/
    String WHITE_BLUE = "wb";

    /** 默认应用的皮肤*/
    String DEFAULT = "";

    /** 日常 皮肤*/
    String DAY = "day";

}
