/*
 * Wraps a list of BSSignConfigItem under configs, stored and returned by the same reference with
 * no copy or null check.
 */
package com.pelverix.model.resp;

import java.io.Serializable;
import java.util.List;

public class LstBSSignConfigItem implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<BSSignConfigItem> configs;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public List<BSSignConfigItem> getConfigs() {
		return configs;
	}

	public void setConfigs(List<BSSignConfigItem> configs) {
		this.configs = configs;
	}
}
