/*
 * Exposes the constant target SDK level 23 beside a static read of the running device's
 * Build.VERSION.SDK_INT.
 */
package com.pelverix.model;

import android.os.Build;

import java.io.Serializable;

public class Perm implements Serializable {
	/*
	 * 目标版本
	 */
	public static final int TARGET_VERSION = 23;
	private static final long serialVersionUID = 1L;
	
	public static int getCurrentSDKVersion(){
		return Build.VERSION.SDK_INT;
	}
}
