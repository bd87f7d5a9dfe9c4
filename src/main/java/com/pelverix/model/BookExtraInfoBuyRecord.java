package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Row in the "_bk_extra_info_buy_record" table: a book bought by a user. The key is built from
 * both ids, so saving the same purchase again replaces the row instead of adding one.
 */
@DatabaseTable(tableName = "_bk_extra_info_buy_record")
public class BookExtraInfoBuyRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "id", id = true)
	private String id;
	@DatabaseField(columnName = "bookId")
	private String bookId;
	@DatabaseField(columnName = "userId")
	private String userId;

	/**
	 * Both setters rebuild id, so once both have run the order does not matter. Until then the
	 * missing part reads "null", e.g. "null_42".
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
		this.id = userId + "_" + bookId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		this.id = userId + "_" + bookId;
	}
}
