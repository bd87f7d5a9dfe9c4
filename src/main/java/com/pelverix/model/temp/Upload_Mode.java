/*
 * Two-value enum for upload parameters: upload_any and upload_max.
 */
package com.pelverix.model.temp;

/**
 * Upload_Mode 用于上传参数
 */
public enum Upload_Mode {

	upload_any,
	
	upload_max

}
