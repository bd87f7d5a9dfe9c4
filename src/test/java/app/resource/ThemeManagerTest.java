package app.resource;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;


import com.pelverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A view registered with an "sx:<colour>:background" tag is recoloured by setTheme. Once
 * unregistered, it keeps its last colour.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void switchingToNightRecoloursRegisteredViews() {
        Context context = RuntimeEnvironment.getApplication();
        View bar = new View(context);
        // The tag names the colour resource and the property it sets; the night theme uses the
        // resource with the _night suffix.
        bar.setTag("sx:skin_action_bar_bg:background");
        ThemeManager tm = ThemeManager.getInstance();
        tm.setTheme("day");
        tm.register(bar);
        int day = context.getResources().getColor(R.color.skin_action_bar_bg);
        int night = context.getResources().getColor(R.color.skin_action_bar_bg_night);
        assertEquals(day, ((ColorDrawable) bar.getBackground()).getColor());

        tm.setTheme("night");
        assertEquals("night", tm.getCurrentSkin());
        assertEquals(night, ((ColorDrawable) bar.getBackground()).getColor());

        tm.unregister(bar);
        tm.setTheme("day");
        assertEquals(night, ((ColorDrawable) bar.getBackground()).getColor());
    }
}
