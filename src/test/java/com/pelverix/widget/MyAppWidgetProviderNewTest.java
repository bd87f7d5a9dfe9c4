package com.pelverix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.pelverix.R;
import com.pelverix.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MyAppWidgetProviderNewTest {

    @Test
    public void themeChangeBroadcastRedrawsThePlacedWidget() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MyAppWidgetProviderNew.class, R.layout.app_widget_display_layout);
        assertEquals(0xFF529BFF, topBarColor(widgets.getViewFor(widgetId)));

        // MyAppWidgetSettingActivity sends this when the user picks "黑色透明".
        app.sendBroadcast(new Intent(BroadcastActions.ACTION_WIDGET_THEME_CHANGE).putExtra("choiceIndex", 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, AppPreferences.getWidgetThemeId());
        assertEquals(0xB3000000, topBarColor(widgets.getViewFor(widgetId)));
    }

    private static int topBarColor(View widget) {
        return ((ColorDrawable) widget.findViewById(R.id.app_widget_top_layout).getBackground()).getColor();
    }
}
