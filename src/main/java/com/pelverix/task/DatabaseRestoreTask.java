/*
 * Restores the database from a backup zip: it unzips the archive into the app directory, asks
 * DbHelper to copy the extracted backup database, and deletes the zip only when that copy reports
 * success.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.db.DbHelper;
import com.pelverix.util.PathUtil;

import app.content.EpubUtil;

import java.io.File;

public class DatabaseRestoreTask extends BaseTask<Boolean> {

	public DatabaseRestoreTask(Context context) {
		super(context);
	}

	@Override
	protected Boolean run() throws Exception {
		return restoreDatabase();
	}

	protected Boolean restoreDatabase() throws Exception {
		File appDir=new File(PathUtil.getAppDir());
		String zipPath=PathUtil.getBackupZipPath();
		EpubUtil.unzip(zipPath,appDir.getAbsolutePath());
		boolean isOK=DbHelper.copyBackupDatabase(getContext(), true);
		if(isOK){
			IOUtil.deleteFile(new File(zipPath));
		}else{
			// A failed copy leaves the zip in place and surfaces as an exception, so the task
			// never returns false.
			throw new Exception("数据库恢复失败");
		}
		return true;
	}

}
