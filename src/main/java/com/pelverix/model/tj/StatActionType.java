package com.pelverix.model.tj;

/**
 * 操作对象类型
 * 
 */
public enum StatActionType {
	/**
	 * Names here are plain identifiers; unlike page types they have no display text in StatHelper.
	 */
	view,
	click,
	/**
	 * 登陆
	 */
	login,
	/**
	 * 购买
	 */
	purchase,
	/**
	 * 充值
	 */
	recharge

}
