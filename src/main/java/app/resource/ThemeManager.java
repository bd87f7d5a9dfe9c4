package app.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.skin.SkinPluginPrefs;

import com.pelverix.base.SupperApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's skin and theme. A day skin ("" for the default blue, "pink", "blue", "orange", "wb",
 * "grain", "year") is kept while the night theme is on; the current suffix is "night" at night and
 * the day skin otherwise. Skinned resources are looked up by name with the suffix appended
 * ("name_suffix"), falling back to the plain name. Views tagged "sx:resName:attr" (several joined
 * by "|"; attr is background, textColor, textColorHint, tint or src) take those resources when the
 * skin is applied to them; registered views are re-skinned whenever the skin or theme changes.
 */
public class ThemeManager {

    public static final String THEME_DAY = "day";

    public static final String THEME_NIGHT = "night";

    private static final String ATTR_BACKGROUND = "background";
    private static final String ATTR_TEXT_COLOR = "textColor";
    private static final String ATTR_TEXT_COLOR_HINT = "textColorHint";
    private static final String ATTR_TINT = "tint";
    private static final String ATTR_SRC = "src";

    private static ThemeManager instance;

    /**
     * Weak references, so registering a view never keeps it alive. Cleared entries are dropped on
     * the next refresh.
     */
    private final List<WeakReference<View>> registered = new ArrayList<WeakReference<View>>();

    private Context context;

    private String suffix;

    private String daySkin;

    /**
     * Synchronized, so threads racing on first use still share one instance.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private ThemeManager() {
    }

    /**
     * The application context is taken on first use and then reused.
     */
    private Context getContext() {
        if (context == null) {
            context = SupperApplication.getAppContext();
        }
        return context;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(SkinPluginPrefs.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The prefs are read once. After that suffix is non-null, so later calls return at once. With
     * no saved day skin, it defaults to the current suffix, or to the default when that suffix is
     * "night".
     */
    private void load() {
        if (suffix == null) {
            SharedPreferences sp = prefs();
            suffix = sp.getString(SkinPluginPrefs.KEY_PLUGIN_SUFFIX, SkinPluginPrefs.DEFAULT_SUFFIX);
            daySkin = sp.getString(SkinPluginPrefs.KEY_PLUGIN_SUFFIX_LAST,
                    THEME_NIGHT.equals(suffix) ? SkinPluginPrefs.DEFAULT_SUFFIX : suffix);
        }
    }

    /**
     * apply() writes in the background. The fields already hold the new values, so reads in this
     * process see them at once.
     */
    private void save() {
        prefs().edit().putString(SkinPluginPrefs.KEY_PLUGIN_SUFFIX, suffix)
                .putString(SkinPluginPrefs.KEY_PLUGIN_SUFFIX_LAST, daySkin).apply();
    }

    private boolean isNight() {
        load();
        return THEME_NIGHT.equals(suffix);
    }

    /**
     * Switches the day skin; at night the new skin shows once the day theme is back.
     */
    public void changeSkin(String skinId) {
        load();
        // null falls back to the default skin.
        daySkin = skinId == null ? SkinPluginPrefs.DEFAULT_SUFFIX : skinId;
        // At night the suffix stays "night" and only daySkin changes. setTheme picks the new skin
        // up when the day theme returns.
        if (!isNight()) {
            suffix = daySkin;
        }
        save();
        refreshRegistered();
    }

    /**
     * "night" turns the night theme on, anything else returns to the day skin.
     */
    public void setTheme(String theme) {
        load();
        // Any other string, null included, returns to the saved day skin.
        suffix = THEME_NIGHT.equals(theme) ? THEME_NIGHT : daySkin;
        save();
        refreshRegistered();
    }

    public String getTheme() {
        return isNight() ? THEME_NIGHT : THEME_DAY;
    }

    public String getThemeName() {
        return getTheme();
    }

    public String getCurrentTheme() {
        return getTheme();
    }

    public String getCurrentThemeName() {
        return getTheme();
    }

    /**
     * "night" at night, the day skin otherwise.
     */
    public String getCurrentSkin() {
        load();
        return suffix;
    }

    public String getSkinName() {
        return getCurrentSkin();
    }

    public String getCurrentSkinName() {
        return getCurrentSkin();
    }

    /**
     * The day skin, also while the night theme is on.
     */
    public String getCurrentSkinId() {
        load();
        return daySkin;
    }

    public String getDaySkinName() {
        return getCurrentSkinId();
    }

    public String getLastDaySkin() {
        return getCurrentSkinId();
    }

    /**
     * The names a skinned resource is looked up under, best first: name_night at night, then
     * name_daySkin, then the plain name.
     */
    public String[] getCandidateNames(String name) {
        load();
        // For example, "bg" at night with day skin "pink" gives bg_night, bg_pink, bg.
        List<String> names = new ArrayList<String>();
        if (isNight()) {
            names.add(name + "_" + THEME_NIGHT);
        }
        // An empty day skin adds no suffixed name, so "name_" is never looked up.
        if (daySkin.length() > 0) {
            names.add(name + "_" + daySkin);
        }
        names.add(name);
        return names.toArray(new String[names.size()]);
    }

    public SkinResourceProvider getResourceProvider() {
        Context c = getContext();
        return new SkinResourceProvider(c.getResources(), c.getPackageName(), getCurrentSkin());
    }

    /**
     * Id of the first candidate of the name that exists as the type, 0 when none does.
     */
    private int resolve(String name, String type) {
        Context c = getContext();
        Resources res = c.getResources();
        // getIdentifier returns 0 for a missing name, and the first hit wins.
        for (String candidate : getCandidateNames(name)) {
            int id = res.getIdentifier(candidate, type, c.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Skins the view and every view below it by their "sx:" tags.
     */
    public void applySkin(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        // Only String tags with the prefix are applied. Children are visited either way.
        if (tag instanceof String && ((String) tag).startsWith(SkinPluginPrefs.SKIN_TAG_PREFIX)) {
            // "|" is a regex metacharacter, so it is escaped for split.
            for (String part : ((String) tag).split("\\|")) {
                applyAttr(view, part);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }

    private void applyAttr(View view, String part) {
        String[] fields = part.split(":");
        // Each part repeats the prefix itself. Parts without exactly three fields, or with another
        // prefix, are skipped. A prefix that doesn't end in ":" never matches here.
        if (fields.length != 3 || !(fields[0] + ":").equals(SkinPluginPrefs.SKIN_TAG_PREFIX)) {
            return;
        }
        String name = fields[1];
        String attr = fields[2];
        Resources res = getContext().getResources();
        int colorId = resolve(name, "color");
        int drawableId = resolve(name, "drawable");
        // For background, a color wins over a drawable of the same name. Text colors and tint take
        // only colors, and src takes only drawables. A missing resource leaves the attribute as it
        // was.
        if (ATTR_BACKGROUND.equals(attr)) {
            if (colorId != 0) {
                view.setBackgroundColor(res.getColor(colorId));
            } else if (drawableId != 0) {
                view.setBackgroundResource(drawableId);
            }
        } else if (ATTR_TEXT_COLOR.equals(attr) && view instanceof TextView && colorId != 0) {
            ((TextView) view).setTextColor(res.getColorStateList(colorId));
        } else if (ATTR_TEXT_COLOR_HINT.equals(attr) && view instanceof TextView && colorId != 0) {
            ((TextView) view).setHintTextColor(res.getColorStateList(colorId));
        } else if (ATTR_TINT.equals(attr) && view instanceof ImageView && colorId != 0) {
            ((ImageView) view).setColorFilter(res.getColor(colorId));
        } else if (ATTR_SRC.equals(attr) && view instanceof ImageView && drawableId != 0) {
            ((ImageView) view).setImageResource(drawableId);
        }
    }

    public void applyTheme(View view) {
        applySkin(view);
    }

    public void apply(View view) {
        applySkin(view);
    }

    public void applyTo(View view) {
        applySkin(view);
    }

    public void refreshViews(View view) {
        applySkin(view);
    }

    /**
     * Skins the view now and again on every later skin or theme change, until it is unregistered.
     */
    public void register(View view) {
        if (view == null) {
            return;
        }
        // A view is held once. Registering it again only re-skins it.
        if (indexOf(view) < 0) {
            registered.add(new WeakReference<View>(view));
        }
        applySkin(view);
    }

    public void registerView(View view) {
        register(view);
    }

    public void attach(View view) {
        register(view);
    }

    public void unregister(View view) {
        int i = indexOf(view);
        if (i >= 0) {
            registered.remove(i);
        }
    }

    public void unregisterView(View view) {
        unregister(view);
    }

    public void detach(View view) {
        unregister(view);
    }

    public void removeSkin(View view) {
        unregister(view);
    }

    /**
     * Forgets every registered view.
     */
    public void release() {
        registered.clear();
    }

    private int indexOf(View view) {
        for (int i = 0; i < registered.size(); i++) {
            if (registered.get(i).get() == view) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collected views are removed during the same pass that re-skins the live ones.
     */
    private void refreshRegistered() {
        Iterator<WeakReference<View>> it = registered.iterator();
        while (it.hasNext()) {
            View v = it.next().get();
            if (v == null) {
                it.remove();
            } else {
                applySkin(v);
            }
        }
    }
}
