/*
 * Lists the click events a sign view can report to the listener through Signer.notifyClick, each
 * tagged with a fixed int code.
 */
package com.pelverix.activity.sign;

public enum ClickEvent {

	EVENT_SIGNING(0), /* 开启签到事件 */
	EVENT_REPAIR(1), /* 开启补签事件 */
	EVENT_DRAWER(2), /* 开启抽奖事件 */
	EVENT_SHARE(3),
	EVENT_RECHARGE(4),
	EVENT_OPEN_VIP(5),
	EVENT_COUPON(6),
	EVENT_OPEN_REPAIR(7),
	EVENT_RELOAD_INFO(8),
	EVENT_JUMP_LOGIN(9); /* 打开登录页面 */

	final int value;

	ClickEvent(int value) {
		this.value = value;
	}
}
