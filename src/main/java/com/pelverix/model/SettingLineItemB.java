package com.pelverix.model;

/**
 * 设置界面，选中后，改变下样式
 * <P>Function: 
 */
public class SettingLineItemB {
	
}
