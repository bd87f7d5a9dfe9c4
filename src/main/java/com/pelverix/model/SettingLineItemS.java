package com.pelverix.model;

/**
 * 设置界面，选中后，改变下样式,单独占一行项
 * <P>Function: 单独占一行支持多项
 */
public class SettingLineItemS {
	
}
