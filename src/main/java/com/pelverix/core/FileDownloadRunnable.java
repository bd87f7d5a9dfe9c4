/*
 * Downloads one URL to a given file path on whatever thread runs it, logs whether DownloadFileTask
 * reported success, and counts down a shared CountDownLatch so a thread waiting on that latch can
 * tell this task has ended.
 */
package com.pelverix.core;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.DownloadFileTask;

import java.util.concurrent.CountDownLatch;

public class FileDownloadRunnable implements Runnable {

	private final String logTag = "DownloadRunnable";

	String url = null;

	String filePath = null;

	final CountDownLatch doneSignal;

	public FileDownloadRunnable(String url,
                                String filePath,
                                CountDownLatch doneSignal) {
		this.url = url;
		this.filePath = filePath;
		this.doneSignal = doneSignal;
	}


	@Override
	public void run() {
		try {
			boolean r = false;
			r = DownloadFileTask.downloadFile(url,filePath);
			LogUtil.e(logTag, "end,suc=" + r);
		} finally {
			// Counting down in finally releases waiters even when the download throws, so a latch
			// sized to the number of tasks still reaches zero.
			doneSignal.countDown();
		}
	}
}
