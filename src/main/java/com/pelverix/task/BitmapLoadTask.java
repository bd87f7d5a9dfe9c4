/*
 * Loads a cover bitmap from a local file on a background thread; when url names an existing file,
 * IOUtil.copyFile is called with both paths before filePath is read.
 */
package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;

import roboguice.util.RoboAsyncTask;

/**
 * 得到书封页的任务
 */
public class BitmapLoadTask extends RoboAsyncTask {

	String url = null;

	String filePath = null;

	private String tag = null;

	public BitmapLoadTask(Context context, String url, String filePath) {
		super(context);
		this.url = url;
		this.filePath = filePath;
	}

	@Override
	public Object call() throws Exception {
		return this.loadBitmap();
	}

	public Bitmap loadBitmap() throws Exception {
		if (IOUtil.fileExist(url)) {
			IOUtil.copyFile(filePath, url);
		}

		if (IOUtil.fileExist(filePath)) {
			 // Files of 1024 bytes or less are deleted and yield null. A larger file that fails to
			 // decode is also deleted and raises an exception, so the next attempt does not reuse
			 // it.
			 if (IOUtil.getFileSize(filePath) > 1024) {
				 Bitmap bitmap = ImageUtil
						.getBitmap(filePath);
				 if (bitmap == null) {
					 IOUtil.delete(filePath);
					 throw new Exception("can't load bitmap from file:" + filePath
							 + " url=" + url);
				 }
				 return bitmap;
			 }else{
				 IOUtil.delete(filePath);
			 }
		}
		return null;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
