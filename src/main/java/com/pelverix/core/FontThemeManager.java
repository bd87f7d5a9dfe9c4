/*
 * Keeps a process-wide registry of font themes as a map keyed by id plus an ordered list, and
 * resolves ids to themes, substituting the list's first entry whenever an id is not in the map.
 */
package com.pelverix.core;

import com.pelverix.model.FontTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontThemeManager {
	private static final Map<String, FontTheme> themeMap = new HashMap<String, FontTheme>();

	private static final List<FontTheme> themeList = new ArrayList<FontTheme>();
	
	/**
	 * Same id that ReaderStyle.getInstace assigns as the default theme.
	 */
	public static final String DEFAULT_THEME_ID = "1";

	public static final String NIGHT_THEME_ID = "1000";

	public static Map<String, FontTheme> getThemeMap() {
		return themeMap;
	}

	public static FontTheme getNightTheme() {
		FontTheme theme = getThemeMap().get(NIGHT_THEME_ID);
		// An empty list makes this lookup, and the one in getTheme, throw
		// IndexOutOfBoundsException.
		if (theme == null) {
			return getThemeList().get(0);
		}
		return theme;
	}

	public static FontTheme getTheme(String id) {
		FontTheme theme = getThemeMap().get(id);
		if (theme == null) {
			return getThemeList().get(0);
		}
		return theme;
	}

	public static List<FontTheme> getThemeList() {
		return themeList;
	}
}
