/*
 * Has no fields or methods beyond its serial version, so instances carry no data.
 */
package com.pelverix.model;

import java.io.Serializable;

/***
 *专栏对象
 *
 */
public class SpecialEmptyView implements Serializable{

	private static final long serialVersionUID = 1L;
	
}
