package com.pelverix.core;

/**
 * Lets callers decide whether a Throwable may be ignored instead of being handled.
 */
public interface ErrorFilter {

	/**
	 * 用以判断错误是否可以忽略.
	 * 
	 * @param ex
	 *            exception
	 * @return True if the error is ignorable.
	 * 
	 */
	public boolean isIgnorable(Throwable ex);

}
