package com.pelverix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MyAppWidgetProviderNewTest {

    @Rule
    public ServerRule rule = new ServerRule();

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

    /** Widget config: the widget's refresh button reloads its config for the hobby tag from the server (C:GetWidgetConfigInfo). */
    @Test
    public void refreshButtonLoadsTheWidgetConfigFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppPreferences keeps the first preferences it was given in this JVM, where another test's main screen
        // may have refreshed the widget today already: give it this test's own
        Field prefs = AppPreferences.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        AppPreferences.initPreferences(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MyAppWidgetProviderNew.class, R.layout.app_widget_display_layout);
        String today = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        assertNotEquals(today, AppPreferences.getWidgetDataLastTime());

        // the 刷新 label lies in the button the widget taps
        ((View) ServerRule.findText(widgets.getViewFor(widgetId), "刷新").getParent()).performClick();

        // the day of the load is kept, so the main screen asks for no other refresh today
        ServerRule.await(() -> today.equals(AppPreferences.getWidgetDataLastTime()));
    }

    private static int topBarColor(View widget) {
        return ((ColorDrawable) widget.findViewById(R.id.app_widget_top_layout).getBackground()).getColor();
    }
}
