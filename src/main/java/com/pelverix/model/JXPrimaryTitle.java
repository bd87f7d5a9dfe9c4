/*
 * Serializable wrapper around one list of JXTitle entries, the same element type that JXModel
 * carries in its primaryTitle field.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 *一级标题
 */
public class JXPrimaryTitle implements Serializable{
	 
	private static final long serialVersionUID = 1L;

	private  List<JXTitle> primaryTitle;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public List<JXTitle> getPrimaryTitle() {
		return primaryTitle;
	}

	public void setPrimaryTitle(List<JXTitle> primaryTitle) {
		this.primaryTitle = primaryTitle;
	}

	
}
