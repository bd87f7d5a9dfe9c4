/*
 * Defines the intent action strings that components broadcast and listen for: hobby tag changes,
 * widget theme and read-state changes, and tab switches.
 */
package com.pelverix.widget;

public class BroadcastActions {

	public static final String ACTION_HOBBY_TAG_ID_CHANGED="com.pelverix.HOBBY_TAG_ID_CHANGED";
	
	public static final String ACTION_WIDGET_THEME_CHANGE="com.pelverix.WIDGET_THEME_CHANGE";
	
	public static final String ACTION_WIDGET_READ_CHANGE="com.pelverix.WIDGET_READ_CHANGE";

	public static final String ACTION_TAB_CHANGE="com.pelverix.tab.change.action";
}
