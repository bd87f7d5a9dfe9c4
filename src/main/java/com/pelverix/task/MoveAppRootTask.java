/*
 * Moves the app's storage root to a new directory. It deletes the unzip directory, creates the
 * target folder, switches the stored root and rebuilds the base paths, then copies the old
 * folder's contents across. On a failed copy it switches the root back and throws. The source
 * folder is left in place.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.utils.ExceptionUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.ErrorDefinition;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;

import org.zeroturnaround.zip.commons.FileUtils;

/**
 * app根目录转移任务
 */
public class MoveAppRootTask extends BaseTask {

	private final String sourceDir;
	private final String targetDir;

	@Override
	public Object run() throws Exception {
		return moveDirectory();
	}

	/**
	 * 构造方法
	 * 
	 */
	public MoveAppRootTask(Context context, String sourceDir, String targetDir) {
		super(context);
		this.sourceDir = sourceDir;
		this.targetDir = targetDir;
	}

	/**
	 * 开始转移
	 * 
	 * @return 是否成功
	 * @throws Exception
	 */
	public Boolean moveDirectory() throws Exception {
		ErrorDefinition error = ErrorDefinition.ERR_BY_CHANGE_APP_ROOT_DIR;
		BaseApplication.collectDeviceInfo(SupperApplication.getInstance());

		try {
			String unZipPath = PathUtil.getBooksUnzipDir();
			File unZipDir = new File(unZipPath);
			FileUtils.deleteDirectory(unZipDir);
		} catch (Exception e) {
		}

		String sourcePrefix = sourceDir;
		String targetPrefix = targetDir;
		// Both prefixes are made to end in a slash, e.g. "/sdcard" becomes "/sdcard/".
		if (!sourcePrefix.endsWith("/")) {
			sourcePrefix = sourceDir + "/";
		}
		if (!targetPrefix.endsWith("/")) {
			targetPrefix = targetDir + "/";
		}
		// The layout of installs from 518 on keeps the app's folders in the root itself.
		String dirName = "true".equals(AppPreferences.getAddOn518Above()) ? "" : PathUtil.getAppDirName();
		// These locals shadow the fields, while the fields keep the bare roots used for the
		// preference.
		String sourceDir = sourcePrefix + dirName;
		String targetDir = targetPrefix + dirName;

		File targetDirFile = new File(targetDir);

		if (targetDirFile.exists() == false) {
			if (targetDirFile.mkdirs() == false) {
				throw new Exception("目录创建失败");
			}
		}
		// The stored root and paths switch before copying, so createDirs builds the new layout
		// under the target.
		AppPreferences.setAppRootDir(this.targetDir);
		PathUtil.initBasePath(SupperApplication.getInstance());
		// 再创建必要目录
		PathUtil.createDirs();
		try {
			// The third argument keeps file dates on the copies.
			FileUtils.copyDirectory(new File(sourceDir),
					new File(targetDir), true);
		} catch (Exception e1) {
			// Rolls the root back to the original field value so the app keeps using the old
			// folder.
			AppPreferences.setAppRootDir(this.sourceDir);
			PathUtil.initBasePath(SupperApplication.getInstance());
			throw new Exception("转移目录时出错,errMsg=["
					+ ExceptionUtil.getStackTrace(e1) + "]");
		}

		return true;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public String getTargetDir() {
		return targetDir;
	}

}
