/*
 * Downloads one image URL into a book's online directory, naming the file with UrlHashUtil's hash
 * of the URL plus the "_jpgx" suffix, logs start and outcome, and counts down a shared latch when
 * finished.
 */
package com.pelverix.core;

import app.content.UrlHashUtil;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.DownloadFileTask;
import com.pelverix.util.PathUtil;

import java.util.concurrent.CountDownLatch;

public class ImageDownloadRunnable implements Runnable {

	private final String logTag = "DownloadRunnable";

	String url = null;

	String directory = null;

	final CountDownLatch doneSignal;

	public ImageDownloadRunnable(String url,
                                 String directory,
                                 CountDownLatch doneSignal) {
		this.url = url;
		this.directory = directory;
		this.doneSignal = doneSignal;
	}

	@Override
	public void run() {
		try {
			boolean r = false;
			String fn = UrlHashUtil.hashUrl(url) + "_jpgx";
			LogUtil.e(logTag, "start,fn=" + fn);
			// The name is appended directly to the directory string that PathUtil returns.
			String filePath = PathUtil.getOnlineBookDir(directory) + fn;
			r = DownloadFileTask.downloadFile(url, filePath);
			LogUtil.e(logTag, "end,suc=" + r + ",fn=" + fn);
		} finally {
			// In finally so the latch is released even when hashing or downloading throws.
			doneSignal.countDown();
		}
	}

}
