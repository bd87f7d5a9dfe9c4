/*
 * Holds a task's status code, record count and total, and renders them as one summary line in
 * which the status is shown by its DownloadManager constant name.
 */
package com.pelverix.service;

import android.app.DownloadManager;

public class TaskProgress {

	private int status;

	private int recordCount;

	private int total;

	public TaskProgress(int status, int recordCount, int total) {
		this.status = status;
		this.recordCount = recordCount;
		this.total = total;
	}

	public int getStatus() {
		return status;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getTotal() {
		return total;
	}

	public String describe() {
		// For example a running status with 3 records of 10 gives
		// "status=STATUS_RUNNING,rec=3,total=10".
		return "status=" + this.statusName(status) + ",rec=" + this.recordCount + ",total=" + this.total;
	}

	public String statusName(int status) {
		// Uses the argument rather than the field, and any code outside the five DownloadManager
		// constants stays empty, printing "status=,".
		String statusName = "";
		if(status == DownloadManager.STATUS_FAILED) statusName = "STATUS_FAILED";
		else if(status == DownloadManager.STATUS_SUCCESSFUL) statusName = "STATUS_SUCCESSFUL";
		else if(status == DownloadManager.STATUS_PAUSED) statusName = "STATUS_PAUSED";
		else if(status == DownloadManager.STATUS_RUNNING) statusName = "STATUS_RUNNING";
		else if(status == DownloadManager.STATUS_PENDING) statusName = "STATUS_PENDING";
		return statusName;
	}
}
