package com.pelverix.util;

import android.content.Context;

public class SkinColors {

    /**
     * 获取tab的颜色
     * @return [0]选中颜色  [1]未选中颜色
     */
    public static int[] getSkinTabColors(Context context) {
        SkinManager.SkinResourceProvider provider = SkinManager.ThemeManager.getInstance().getResourceProvider();
        // Index 0 is the selected tab color and index 1 the unselected one, matching the doc
        // comment order.
        return new int[]{provider.getColor("skin_item_tab_img_sel_col"),
                provider.getColor("skin_item_tab_img_nor_col")};
    }
    public static int getActionBarBg() {
        return SkinManager.ThemeManager.getInstance().getResourceProvider().getColor("skin_action_bar_bg");
    }
    public static int getActionBarTitleColor() {
        return SkinManager.ThemeManager.getInstance().getResourceProvider().getColor("skin_action_bar_title_col");
    }
    public static int getSkinTabSelColor() {
        return SkinManager.ThemeManager.getInstance().getResourceProvider().getColor("skin_item_tab_img_sel_col");
    }
    public static int getSkinColor(String colorName) {
        return SkinManager.ThemeManager.getInstance().getResourceProvider().getColor(colorName);
    }
    public static int getActionBarLineColor() {
        return SkinManager.ThemeManager.getInstance().getResourceProvider().getColor("skin_action_bar_line_col");
    }
    public static int getButtonBgColor() {
        return SkinManager.ThemeManager.getInstance().getResourceProvider().getColor("skin_button_background_col");
    }
    public static int getUserCenterBg() {
        return SkinManager.ThemeManager.getInstance().getResourceProvider().getColor("skin_user_center_bg");
    }
    public static int getBackRippleId() {
        return SkinManager.ThemeManager.getInstance().getResourceProvider().getDrawableId("back_ripple");
    }

    public static int getSkinDrawableId(String resName) {
        return SkinManager.ThemeManager.getInstance().getResourceProvider().getDrawableId(resName);
    }

    /**
     * Returns 1 for the night skin with grain color, 2 for the grain skin, and 0 otherwise. Night
     * is checked first, so night plus grain gives 1, not 2.
     */
    public static int getSkinMode() {
        String skinName = SkinManager.ThemeManager.getInstance().getSkinName();
        String skinColor = SkinManager.ThemeManager.getInstance().getSkinColor();
        // equalsIgnoreCase on the literal tolerates null skin names and colors without throwing.
        if ("night".equalsIgnoreCase(skinName)&&"grain".equalsIgnoreCase(skinColor)) {
            return 1;
        }
        if ("grain".equalsIgnoreCase(skinName)) {
            return 2;
        }
        return 0;
    }

    public static String getSkinName() {
        String skinName = SkinManager.ThemeManager.getInstance().getSkinName();
        return skinName;
    }
    public static boolean isYearTheme(){
        String skinName = SkinColors.getSkinName();
        String skinColor = SkinManager.ThemeManager.getInstance().getSkinColor();
        // The night branch ignores case, but the plain "year" skin name must match exactly.
        return ("night".equalsIgnoreCase(skinName) && "year".equalsIgnoreCase(skinColor)) || "year".equals(skinName);
    }
}
