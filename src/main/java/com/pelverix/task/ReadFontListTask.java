/*
 * Loads the reading-font list through a JSON file in the cache directory. The API is called when
 * the cache is missing, empty or unparsable, or when the file time differs from now by more than 4
 * hours. A non-empty fetched list is saved and returned, even if saving fails. Otherwise the
 * cached list is returned, and API failures are only printed.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ReadFontItem;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;

import api.UserApi;

public class ReadFontListTask extends BaseTask {

	@Inject
	UserApi bookApi;

	public ReadFontListTask(Context context) {
		super(context);
	}

	protected List<ReadFontItem> loadFontList() throws Exception {
		String filePath = getFontListPath();
		File f = new File(filePath);
		List<ReadFontItem> readFontItemList = null;
		if (f.exists() && f.length() > 0) {
			try {
				String json = FileUtil.getTextByFilePath(filePath);
				if (StringUtil.isNotEmpty(json)) {
					readFontItemList = GsonUtil.getGson().fromJson(json, new TypeToken<List<ReadFontItem>>() {
					}.getType());
				}
			} catch (Exception e) {

			}
		}
		long duration = 14400000;
		// When the file does not exist, lastModified is 0 and the age exceeds the duration;
		// Math.abs also treats a file time in the future as stale.
		boolean needReload = readFontItemList == null || readFontItemList.size() <= 0 || Math.abs(System.currentTimeMillis() - f.lastModified()) > duration;
		if (needReload) {
			List<ReadFontItem> reLoadData = null;
			try {
				reLoadData = bookApi.getFonts2();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (reLoadData != null && reLoadData.size() > 0) {
				try {
					FileUtil.saveTextToFilePath(filePath, GsonUtil.getGson().toJson(reLoadData));
				} catch (Exception e) {

				}
				return reLoadData;
			}
			// keep the cached list when the reload brought nothing
			if (readFontItemList == null || readFontItemList.size() <= 0) {
				// Reached only when both lists are empty or null, so the result may be null or an
				// empty list.
				readFontItemList = reLoadData;
			}
		}
		return readFontItemList;
	}

	private static String getFontListPath() {
		String result ="";
		// The file name is appended directly to the cache directory, so that directory string must
		// end with a separator.
		result = result + PathUtil.getCacheDir() + "read_font_list.data";
		return result;
	}

	@Override
	protected Object run() throws Exception {
		return loadFontList();
	}
}
