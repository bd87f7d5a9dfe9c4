/*
 * Plain markers naming what kind of data an adapter item holds.
 */
package com.pelverix.adapter;

/**
 * 封装adapter每个item对象
 * 
 */
public enum ItemDataType {
	BOOK // 代表item对象的data是书籍
	, ADVERT// 代表item对象的data是广告
	, SUBJECT
	, NOTE
	;
}
