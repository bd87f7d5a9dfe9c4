package com.pelverix.model.resp;

import com.pelverix.model.UserCloudBFCategory;
import java.io.Serializable;
import java.util.List;

/**
 * uploadCount and count are separate counters. items may be null.
 */
public class UserCloudCategoryResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int uploadCount;
	private List<UserCloudBFCategory> items;
	private int count;

	public int getUploadCount() {
		return uploadCount;
	}

	public List<UserCloudBFCategory> getItems() {
		return items;
	}

	public int getCount() {
		return count;
	}
}
