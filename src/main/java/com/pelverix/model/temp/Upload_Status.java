package com.pelverix.model.temp;

/**
 * Upload_Status 用于记录上传状态 upload_wait 待上传 upload_ing 正在上传 upload_suc 上传成功 upload_fail
 * 上传失败
 */
public enum Upload_Status {

	/**
	 * 待上传
	 */
	upload_wait(0),

	/**
	 * 正在上传
	 */
	upload_ing(1),

	/**
	 * 上传成功
	 */
	upload_suc(2),
	
	/**
	 * 上传失败
	 */
	upload_fail(3);

	/**
	 * Numeric code stored in place of the name, so existing values must not be renumbered.
	 */
	public final int value;
	
	Upload_Status(int v) {
		value = v;
	}

	/**
	 * Maps a stored int back to a status. Any value outside 0 to 3 falls back to upload_wait, so a
	 * bad value reads as "not yet uploaded" and is never an error.
	 */
	public static Upload_Status valueOf(int val) {
		Upload_Status ret = upload_wait;
		switch (val) {
		case 0:
			ret = upload_wait;
			break;
		case 1:
			ret = upload_ing;
			break;
		case 2:
			ret = upload_suc;
			break;
		case 3:
			ret = upload_fail;
			break;
		default:
			ret = upload_wait;
			break;
		}
		return ret;
	}

}
