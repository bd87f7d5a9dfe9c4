package com.pelverix.model;

/**
 * 枚举类，标示用户信息来自什么地方
 */
public enum UserFrom {
	/**
	 * Locale here is the constant name, not java.util.Locale.
	 */
	Locale,Server,
	/**
	 * No source: nothing was loaded.
	 */
	None
}
