/*
 * Copies one file from a source path to a destination path in the background and returns the
 * Boolean that IOUtil.copyFile reports. It extends RoboAsyncTask directly, so call() is its entry
 * point instead of run().
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;

import roboguice.util.RoboAsyncTask;

public class CopyFileTask extends RoboAsyncTask {
	String srcPath = null;
	String destPath = null;

	public CopyFileTask(Context context, String srcPath, String destPath) {
		super(context);
		this.destPath = destPath;
		this.srcPath = srcPath;
	}

	@Override
	public Object call() throws Exception {
		return copyFile();
	}

	/**
	 * 可以拷贝任何文件
	 * 
	 * @return
	 * @throws Exception
	 */
	public Boolean copyFile() throws Exception {
		return IOUtil.copyFile(destPath, srcPath);
	}
}
