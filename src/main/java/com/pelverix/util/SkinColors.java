/*
 * Static accessors for the current skin's colours and drawable ids. Each is resolved on every call
 * through ThemeManager's singleton resource provider by a fixed resource name, so results follow
 * whichever skin is active at call time. Several methods are aliases that repeat another lookup
 * under a different name. Two methods classify the skin from its name and current id.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import app.resource.SkinResourceProvider;
import app.resource.ThemeManager;

public class SkinColors {

    /**
     * 获取tab的颜色
     * @return [0]选中颜色  [1]未选中颜色
     */
    public static int[] getSkinTabColors(Context context) {
        SkinResourceProvider provider = ThemeManager.getInstance().getResourceProvider();
        return new int[]{provider.getColor("skin_item_tab_img_sel_col"),
                provider.getColor("skin_item_tab_img_nor_col")};
    }
    public static int getActionBarBg() {
        return ThemeManager.getInstance().getResourceProvider().getColor("skin_action_bar_bg");
    }
    public static int getActionBarTitleColor() {
        return ThemeManager.getInstance().getResourceProvider().getColor("skin_action_bar_title_col");
    }
    public static int getSkinTabSelColor() {
        return ThemeManager.getInstance().getResourceProvider().getColor("skin_item_tab_img_sel_col");
    }
    /**
     * Resolves any colour name against the active skin; the named getters are shortcuts for fixed
     * names.
     */
    public static int getSkinColor(String colorName) {
        return ThemeManager.getInstance().getResourceProvider().getColor(colorName);
    }
    public static int getActionBarLineColor() {
        return ThemeManager.getInstance().getResourceProvider().getColor("skin_action_bar_line_col");
    }
    public static int getButtonBgColor() {
        return ThemeManager.getInstance().getResourceProvider().getColor("skin_button_background_col");
    }
    public static int getUserCenterBg() {
        return ThemeManager.getInstance().getResourceProvider().getColor("skin_user_center_bg");
    }
    /**
     * Returns a drawable resource id from the skin provider, not a colour.
     */
    public static int getBackRippleId() {
        return ThemeManager.getInstance().getResourceProvider().getDrawableId("back_ripple");
    }

    public static int getSkinDrawableId(String resName) {
        return ThemeManager.getInstance().getResourceProvider().getDrawableId(resName);
    }

    /**
     * Matching ignores case. The night skin with id grain gives 1. A skin named grain gives 2
     * whatever its id. Any other combination, including night with another id, gives 0.
     */
    public static int getSkinMode() {
        String skinName = ThemeManager.getInstance().getSkinName();
        String skinColor = ThemeManager.getInstance().getCurrentSkinId();
        if ("night".equalsIgnoreCase(skinName)&&"grain".equalsIgnoreCase(skinColor)) {
            return 1;
        }
        if ("grain".equalsIgnoreCase(skinName)) {
            return 2;
        }
        return 0;
    }

    public static String getSkinName() {
        String skinName = ThemeManager.getInstance().getSkinName();
        return skinName;
    }
    /**
     * True for the night skin with id year, compared ignoring case, or for a skin named exactly
     * year. The second test is case-sensitive, so Year does not match it.
     */
    public static boolean isYearTheme(){
        String skinName = SkinColors.getSkinName();
        String skinColor = ThemeManager.getInstance().getCurrentSkinId();
        return ("night".equalsIgnoreCase(skinName) && "year".equalsIgnoreCase(skinColor)) || "year".equals(skinName);
    }

    public static int getBackRippleRes() {
        return getBackRippleId();
    }

    /**
     * The bar and title colour getters below resolve to the action bar background, and the
     * text-colour ones resolve to the action bar title colour.
     */
    public static int getPrimaryColor() {
        return getActionBarBg();
    }

    public static int getBarColor() {
        return getActionBarBg();
    }

    public static int getTopBarColor() {
        return getActionBarBg();
    }

    public static int getTitleBarColor() {
        return getActionBarBg();
    }

    public static int getBarTextColor() {
        return getActionBarTitleColor();
    }

    public static int getTitleTextColor() {
        return getActionBarTitleColor();
    }

    /**
     * Unlike the aliases around it, this reads its own key for action bar icons.
     */
    public static int getIconTintColor() {
        return ThemeManager.getInstance().getResourceProvider().getColor("skin_action_bar_icon_col");
    }

    /**
     * Skinned buttons: filled and bordered in the skin's button colour.
     */
    public static int getFillColor() {
        return getButtonBgColor();
    }

    public static int getStrokeColor() {
        return getButtonBgColor();
    }

    /**
     * @return [0] the dialog buttons' text colour (the skin's button colour), [1] the title colour
     */
    public static int[] getDialogButtonColors(Activity activity) {
        // Returns a new two-element array on each call, so callers may modify it.
        return new int[]{getButtonBgColor(), getActionBarTitleColor()};
    }

    /**
     * 0 for the default skins, above 0 for the night-grain (1) and grain (2) skins (getSkinMode).
     */
    public static int getSkinIndex() {
        return getSkinMode();
    }
}
