/*
 * Holds a list of SmallCategory entries in the field categroys, read and written unchanged through
 * its getter and setter.
 */
package com.pelverix.model.resp;

import com.pelverix.model.SmallCategory;

import java.io.Serializable;
import java.util.List;

public class VIPCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<SmallCategory> categroys;

	public List<SmallCategory> getCategroys() {
		return categroys;
	}

	public void setCategroys(List<SmallCategory> categroys) {
		this.categroys = categroys;
	}


}
