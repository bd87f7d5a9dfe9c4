/*
 * Lists the custom font files found directly in the fonts directory as FontStyle entries, without
 * descending into subfolders. A missing or empty directory yields an empty list. isOpened is
 * overridden to return false.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.FontStyle;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FontListTask extends BaseTask {

    @Override
    protected boolean isOpened() {
        return false;
    }

    public FontListTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws Exception {
        return loadFontStyles();
    }

    public List<FontStyle> loadFontStyles() throws Exception {
        List<FontStyle> items = new ArrayList<FontStyle>();

        // 只读取自定义字体目录
        String fontsDir = PathUtil.fontsDir;
        File dir = new File(fontsDir);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File f : files) {
                    // The name is lowercased before matching, so "Song.TTF" matches and is shown
                    // as "song".
                    String name = f.getName().toLowerCase(Locale.getDefault());
                    if (name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc")) {
                        String displayName = name;
                        // replace removes every occurrence, so "a.ttf.otf" becomes "a". The stored
                        // path gets a "[custom]" prefix.
                        displayName = displayName.replace(".ttf", "").replace(".otf", "").replace(".ttc", "");
                        items.add(new FontStyle(displayName, "[custom]" + f.getAbsolutePath()));
                    }
                }
            }
        }

        return items;
    }
}
