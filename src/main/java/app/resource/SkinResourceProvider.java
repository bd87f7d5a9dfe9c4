/*
 * Resolves drawables, drawable ids, colors and color state lists by name from one Resources object
 * and package. Each lookup asks ThemeManager for candidate names and tries them in order, stopping
 * at the first that resolves. When none resolves it falls back to null or 0 instead of throwing.
 * getColorWithSuffix is the exception: it builds one exact name and lets a lookup failure reach
 * the caller.
 */
package app.resource;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.model.AppContast;

/**
 * @Description: 自定义的Resource,增加主题功能
 */
public class SkinResourceProvider {

    /**
     * Resources to search; packageName scopes every getIdentifier call to that package.
     */
    private Resources resources;
    private String packageName;
    private String suffix;

    private static final String DRAWABLE_TYPE = "drawable";
    private static final String COLOR_TYPE = "color";

    private static final String TAG = "ResourceManager";

    public SkinResourceProvider(Resources resources, String outPkgName, String suffix) {
        this.resources = resources;
        this.packageName = outPkgName;
        // A null suffix is stored as the empty string, so appendSuffix never sees null.
        this.suffix = suffix == null ? "" : suffix;
    }

    /**
     * Returns the first candidate's drawable, or null if none exists; e.g. with candidates p and q
     * where p is missing, p is logged and q's drawable is returned.
     */
    public Drawable getDrawable(String drawableName) {
        Drawable drawable = null;
        StringBuilder notExistsRes = null;
        String[] names = ThemeManager.getInstance().getCandidateNames(drawableName);
        int notExistsCount = 0;
        for (String s : names) {
            try {
                // An unknown name gives identifier 0, and getDrawable then throws
                // NotFoundException, which moves the loop on to the next candidate.
                drawable = resources.getDrawable(resources.getIdentifier(s, DRAWABLE_TYPE, packageName));
                break;
            } catch (Resources.NotFoundException e) {
                // Detailed logging happens only in debug mode and includes every candidate name
                // for context.
                if (AppContast.isDebugModel())
                    LogUtil.e(TAG, "getDrawableByName(" + s + ") not found,ns=" + joinNames(names));
                if (notExistsRes == null) {
                    notExistsRes = new StringBuilder();
                }
                notExistsRes.append(s).append(",");
                notExistsCount++;
                continue;
            }
        }
        if (notExistsCount == names.length && notExistsRes != null) {
        }
        return drawable;
    }

    /**
     * Same candidate search as getDrawable, but yields only the identifier, or 0 when no candidate
     * exists.
     */
    public int getDrawableId(String drawableName) {
        int resId = 0;
        StringBuilder notExistsRes = null;
        String[] names = ThemeManager.getInstance().getCandidateNames(drawableName);
        int notExistsCount = 0;
        for (String s : names) {
            try {
                resId = resources.getIdentifier(s, DRAWABLE_TYPE, packageName);
                // getIdentifier reports a missing name by returning 0 rather than throwing, so the
                // code throws here to reach the same catch path as the other lookups.
                if (resId == 0) {
                    throw new Resources.NotFoundException(s);
                }
                break;
            } catch (Resources.NotFoundException e) {
                if (AppContast.isDebugModel())
                    LogUtil.e(TAG, "getDrawableResourceIdByName(" + s + ") not found,ns=" + joinNames(names));
                if (notExistsRes == null) {
                    notExistsRes = new StringBuilder();
                }
                notExistsRes.append(s).append(",");
                notExistsCount++;
                continue;
            }
        }
        if (notExistsCount == names.length && notExistsRes != null) {
        }
        return resId;
    }

    /**
     * Returns the first candidate's color, or 0 when none exists; 0 is also fully transparent
     * black, so a transparent color can't be told apart from a miss.
     */
    public int getColor(String colorResName) throws Resources.NotFoundException {
        int color = 0;
        StringBuilder notExistsRes = null;
        String[] names = ThemeManager.getInstance().getCandidateNames(colorResName);
        int notExistsCount = 0;
        for (String s : names) {
            try {
                color = resources.getColor(resources.getIdentifier(s, COLOR_TYPE, packageName));
                break;
            } catch (Resources.NotFoundException e) {
                if (AppContast.isDebugModel())
                    LogUtil.e(TAG, "getColor(" + s + ") not found");
                if (notExistsRes == null) {
                    notExistsRes = new StringBuilder();
                }
                notExistsRes.append(s).append(",");
                notExistsCount++;
                continue;
            }
        }
        if (notExistsCount == names.length && notExistsRes != null) {
        }
        return color;
    }

    /**
     * Returns null when no candidate is found; unlike the other lookups, each miss is logged even
     * outside debug mode.
     */
    public ColorStateList getColorStateList(String colorResName) {
        ColorStateList colorStateList = null;
        String[] names = ThemeManager.getInstance().getCandidateNames(colorResName);
        for (String s : names) {
            try {
                colorStateList = resources.getColorStateList(resources.getIdentifier(s, COLOR_TYPE, packageName));
                break;
            } catch (Resources.NotFoundException e) {
                LogUtil.e(TAG, "getColorStateList(" + s + ") not found");
                continue;
            }
        }
        return colorStateList;
    }

    /**
     * Adds "_" plus extraSuffix when that isn't empty and looks up only that single name, e.g.
     * text with dark gives text_dark. The theme candidates are skipped, and NotFoundException
     * reaches the caller.
     */
    public int getColorWithSuffix(String colorResName, String extraSuffix) throws Resources.NotFoundException {
        StringBuilder sb = new StringBuilder(colorResName);
        if (StringUtil.isNotEmpty(extraSuffix)) {
            sb.append("_").append(extraSuffix);
        }
        return resources.getColor(resources.getIdentifier(sb.toString(), "color", packageName));
    }

    /**
     * Appends "_" plus the stored suffix when it isn't empty, e.g. bg with suffix blue gives
     * bg_blue; an empty suffix returns the name unchanged.
     */
    private String appendSuffix(String name) {
        return StringUtil.isNotEmpty(suffix) ? (name + "_" + suffix) : name;
    }

    /**
     * Comma-joins names with no trailing comma, e.g. a and b give "a,b"; an empty array gives "".
     */
    private static final String joinNames(String[] ns) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ns.length; i++) {
            sb.append(ns[i]);
            if (i != ns.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
