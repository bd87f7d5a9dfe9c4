package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row in the "_ProgressSyncDate" table: one row per user, keyed by the user id in column "_id".
 */
@DatabaseTable(tableName = "_ProgressSyncDate")
public class ProgressSyncDate implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "lastUpdateDate")
	private String lastUpdateDate;
	/**
	 * The user id is the primary key, so one user cannot have two rows. Update lastUpdateDate on
	 * the existing row instead.
	 */
	@DatabaseField(columnName = "_id", id = true)
	private String userId;

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
