package com.pelverix.util;

/**
 * Colours of the current skin for texts on the action bar.
 */
public class ThemeColors {

    public static int getThemeColor() {
        // The same colour as the action bar title of the current skin.
        return SkinColors.getActionBarTitleColor();
    }
}
