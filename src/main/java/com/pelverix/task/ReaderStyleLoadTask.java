/*
 * Loads the saved reader style and, when its theme id is not a key of FontThemeManager's theme
 * map, replaces it with the id of the theme getTheme returns and saves the style back. Only in
 * that replacement case does it send two analytics events, one with the font size and screen width
 * and one with a theme code. Any exception is printed and swallowed, so the result can be null or
 * a style whose correction was left partly done.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.FontThemeManager;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.model.FontTheme;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.Map;

public class ReaderStyleLoadTask extends BaseTask<ReaderStyle> {
	
	@Inject
	ReaderStyleDao readerStyleDao;
	
	public ReaderStyleLoadTask(Context context) {
		super(context);
	}
	
	public ReaderStyle loadReaderStyle() throws Exception {
		ReaderStyle readerStyle=null;
		try {
			readerStyle=readerStyleDao.getReaderStyle();
			String themeId=readerStyle.getThemeId();
			Map<String,FontTheme> map=FontThemeManager.getThemeMap();
			FontTheme theme=null;
			if(!map.containsKey(themeId)){
				theme=FontThemeManager.getTheme(themeId);
				readerStyle.setThemeId(theme.getId());
				readerStyleDao.saveReaderStyle(readerStyle);
			}
			if(theme!=null){
				PlatformUtil.onEventWithParam("Read_Nav_Click","字号"+readerStyle.getFontSize()+"_"+SupperApplication.getScreenWidth());
				HashMap<String,String> themeMap=new HashMap<String,String>();
				themeMap.put("1","1");
				themeMap.put("54","2");
				// Theme ids outside these four keys make get return null, so the second event
				// carries the text null after its prefix.
				themeMap.put("8","3");
				themeMap.put("52","4");
				PlatformUtil.onEventWithParam("Read_Nav_Click", "背景"+themeMap.get(theme.getId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return readerStyle;
	}

	@Override
	public ReaderStyle run() throws Exception {
		return loadReaderStyle();
	}

}
