package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads a drawable of the app's resources with the context's theme.
 */
public class OnlineCache {

    /**
     * The context's theme resolves theme attributes inside the drawable. This Resources call needs
     * API 21 or later.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
