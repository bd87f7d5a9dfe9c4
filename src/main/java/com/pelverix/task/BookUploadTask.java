/*
 * Uploads a local book file with its title, author and description for the signed-in account,
 * reporting progress through the given listener. The request carries the account name as the
 * uploader and an MD5 digest of the file. The reply is parsed as a result that wraps a string.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.Result;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import api.BookApi;
import app.upload.ProgressListener;

public class BookUploadTask extends AccountAuthenticatedTask {

	File bookFile;
	ProgressListener uploadListener;
	String bookTitle;
	String bookAuthor;
	String bookDesc;

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

	public BookUploadTask(Context context, File bookFile,
			ProgressListener uploadListener, String bookTitle,
			String bookAuthor, String bookDesc) {
		super(context);
		this.bookFile = bookFile;
		this.uploadListener = uploadListener;
		this.bookTitle = bookTitle;
		this.bookAuthor = bookAuthor;
		this.bookDesc = bookDesc;
	}

	@Override
	public Object run(Account account) throws Exception {
		return uploadBook(account);
	}

	/**
	 * Returns true only when the server status, with line breaks and spaces trimmed, equals "1". A
	 * null result or any other status throws, so callers see failure as an exception rather than
	 * as false.
	 */
	public Boolean uploadBook(Account account) throws Exception {
		BookApi service = new BookApi();
		String url = null;
		// The anonymous subclass keeps the generic type, so the JSON reply can be parsed into
		// Result of String.
		Type type = new TypeToken<Result<String>>() {
		}.getType();

		url = BookApi.generateUrl("BookUpLoad");

		Map<String, String> params = new HashMap<String, String>();

		params.put("bookTitle", this.bookTitle);
		params.put("bookDesc", this.bookDesc);
		params.put("bookAuthor", this.bookAuthor);
		params.put("bookUploadedUserID", account.name);
		// The digest is computed by reading the whole file before the upload starts.
		params.put("md5", MD5Util.toMd5(this.bookFile));
		Result<String> result = (Result<String>) service.uploadFile(
				this.bookFile, url, params, type, this.uploadListener);

		if (result == null) {
			throw new Exception("文件上传失败");
		}

		if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))) {
			throw new Exception("上传失败,errMsg=" + result.getMessage());
		}
		return true;
	}

}
