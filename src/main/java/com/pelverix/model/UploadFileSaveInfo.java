/*
 * Serializable pair of a file MD5 string and an integer upload status. No status values are
 * defined here.
 */
package com.pelverix.model;

import java.io.Serializable;

public class UploadFileSaveInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String fileMd5;// 文件md5值

	/**
	 * Starts at 0 for the no-arg constructor; the two-argument constructor overwrites it.
	 */
	private int  uploadStatus=0;

	public UploadFileSaveInfo(){};

	public UploadFileSaveInfo(String fileMd5,int uploadStatus){
		this.fileMd5=fileMd5;
		this.uploadStatus=uploadStatus;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public int getUploadStatus() {return uploadStatus;}

	public void setUploadStatus(int uploadStatus) {this.uploadStatus=uploadStatus;}
}
