/*
 * Serializable bean that holds a partner string and an xpath string, each set and read
 * independently, plus a static getter that returns the fixed serial version 1.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 书籍渠道内容model
 */
public class XPathModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String partner;
	private String xpath;
	

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
