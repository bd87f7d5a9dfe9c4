/*
 * Holds the fixed set of reading themes and loads it into FontThemeManager's shared list and id
 * map, while the task run itself only returns true. initThemes clears this class's list and both
 * manager collections before adding, so repeated calls leave one copy of each theme rather than
 * duplicates.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.core.FontThemeManager;
import com.pelverix.model.FontTheme;

import java.util.ArrayList;
import java.util.List;

public class ThemeInitTask extends BaseTask {

    @Override
    public Object run() throws Exception {
        return isEnabled();
    }

    public ThemeInitTask(Context context) {
        super(context);
    }

    /**
     * Always returns true, so run never reports false.
     */
    public Boolean isEnabled() throws Exception {
        return true;
    }

    /**
     * Text colors shared by several themes.
     */
    private static final String COLOR_DEFAULT_TEXT = "#333333";
    private static final String COLOR_BROWN = "#4D2F2E";
    private static final String COLOR_OLIVE = "#737554";
    private static final String COLOR_GRAY = "#646363";

    /**
     * Static and refilled by initThemes. Its order is the order in which themes are added to the
     * manager's list.
     */
    private static final List<FontTheme> themes = new ArrayList<FontTheme>();

    public static void initThemes() {
        themes.clear();
        FontThemeManager.getThemeList().clear();
        FontThemeManager.getThemeMap().clear();

        // As called here, each theme takes an id, a display name, a color, a background drawable
        // and a second color.
        themes.add(new FontTheme("1", "标准", COLOR_DEFAULT_TEXT, R.drawable.themebg_stand, "#faf6ed"));

        // 暖色调黄纸
        themes.add(new FontTheme("54", "黄色", COLOR_DEFAULT_TEXT, R.drawable.themebg_yellow, "#F6EFD5"));

        // Themes 8 and 2 share the same drawable and second color, and differ in their name and
        // first color.
        themes.add(new FontTheme("8", "黄色", COLOR_BROWN, R.drawable.themebg_lightyellow, "#dfdbc3"));

        // 护眼主题
        themes.add(new FontTheme("52", "huyan2", "#000000", R.drawable.themebg_huyan2, "#A6BAA8"));
        themes.add(new FontTheme("51", "huyan1", "#414c41", R.drawable.themebg_huyan1, "#B5EECD"));
        themes.add(new FontTheme("53", "huyan3", "#331500", R.drawable.themebg_huyan3, "#DED2BC"));

        themes.add(new FontTheme("2", "柔和", COLOR_OLIVE, R.drawable.themebg_lightyellow, "#dfdbc3"));
        themes.add(new FontTheme("3", "怀旧", COLOR_DEFAULT_TEXT, R.drawable.themebg_old, "#efe2b6"));

        themes.add(new FontTheme("10", "清新1", COLOR_DEFAULT_TEXT, R.drawable.themebg_d_1, "#fff8e5"));
        themes.add(new FontTheme("11", "复古", COLOR_DEFAULT_TEXT, R.drawable.themebg_d_3, "#c1ad78"));
        themes.add(new FontTheme("12", "复古2", COLOR_DEFAULT_TEXT, R.drawable.themebg_d_2, "#D5C09F"));

        themes.add(new FontTheme("4", "N-4", COLOR_DEFAULT_TEXT, R.drawable.themebg_dn_1, "#dfdbc3"));
        themes.add(new FontTheme("5", "N-5", COLOR_DEFAULT_TEXT, R.drawable.themebg_dn_2, "#efe2b6"));
        themes.add(new FontTheme("7", "N-7", COLOR_GRAY, R.drawable.themebg_stars_2, "#efe2b6"));

        FontThemeManager.getThemeList().addAll(themes);
        for (FontTheme ts : themes) {
            // The map is keyed by id, so the fourteen distinct ids here give fourteen entries. A
            // repeated id would replace the earlier theme in the map but not in the list.
            FontThemeManager.getThemeMap().put(ts.getId(), ts);
        }
    }
}
