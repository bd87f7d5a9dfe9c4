package com.core.sdk.ui.menu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 覆盖式抽屉：内容不动，菜单从左侧滑出盖在内容之上
 */
public class OverlayDrawer extends MenuDrawer {

    public OverlayDrawer(Context context) {
        this(context, null);
    }

    public OverlayDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the menu is drawn above the content
        menuContainer.bringToFront();
    }

    @Override
    protected void applyOffset(int offset) {
        // The content always stays at 0; only the menu slides.
        contentContainer.setTranslationX(0);
        menuContainer.setTranslationX(offset - getMenuSize());
    }
}
