/*
 * Clears cached files: stray _bak files in the app root, the cache directory, the unzip directory,
 * top-level .yltxte files and one further external-storage directory. When not forced, it cleans
 * at most once per 48 hours and stamps the time when it does. Directories are first renamed to a
 * unique path and then deleted, so the original path is freed at once. deleteDat3Files is a
 * separate static helper for .dat3 files under numerically named folders of the online directory.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.zeroturnaround.zip.commons.FileUtils;

/**
 * 清除缓存任务
 */
public class CleanCacheTask extends BaseTask<Boolean> {

	/**
	 * Defaults to true, so the one-argument constructor always cleans.
	 */
	private boolean force = true;

	@Override
	public Boolean run() throws Exception {
		return cleanCache();
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public CleanCacheTask(Context context) {
		super(context);
	}

	public CleanCacheTask(Context context, boolean force) {
		super(context);
		this.force = force;
	}

	/**
	 * 执行清除缓存
	 * 
	 * @return 是否成功
	 * @throws Exception
	 */
	public Boolean cleanCache() throws Exception {

		if (!force) {
			long lastClearDate = AppPreferences.getLastClearCacheDate();

			long curr = System.currentTimeMillis();

			long diff = curr - lastClearDate;

			// 48 hours is 172,800,000 ms, within int range; a call 10 hours after the last clean
			// returns true without deleting anything.
			if (diff < (1000 * 60 * 60 * 48)) {
				return true;
			} else {
				AppPreferences.setLastClearCacheDate(curr);
			}
		}

		// 删除根目录下的 _bak 文件
		try {
			File file = new File(PathUtil.getAppRootDir());
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (f.getName().endsWith("_bak")) {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 删除缓存目录
		String path = PathUtil.getCacheDir();
		// Renaming to a unique path lets the directory be recreated right away while the old
		// contents are deleted; the rename result is ignored.
		File from = new File(PathUtil.buildUniquePath(path));
		File to = new File(path);
		// 先重命名
		to.renameTo(from);
		// 再删除
		IOUtil.deleteDir(from);
		// 立即新建目录
		IOUtil.mkDir(path);

		// 解压缓存目录删除
		String unZipPath = PathUtil.getBooksUnzipDir();
		File a = new File(PathUtil.buildUniquePath(unZipPath));
		File b = new File(unZipPath);

		// Unlike the cache directory, the unzip directory is not recreated here.
		b.renameTo(a);
		IOUtil.deleteDir(a);

		deleteTextFiles();

		// 再清空整个目录
		try {
			String dir = IOUtil.getExternalStoragePath() + "aaa_dir";
			File from2 = new File(PathUtil.buildUniquePath(dir));
			File to2 = new File(dir);
			to2.renameTo(from2);
			IOUtil.deleteDir(from2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Thread.sleep(500);
		return true;
	}

	/**
	 * 删除 .yltxte 文件
	 */
	private void deleteTextFiles() {
		String appDir = PathUtil.getAppDir();
		File dir = new File(appDir);
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		for (File d : files) {
			if (d.isFile()) {
				// Only files directly in the app directory are matched, and the suffix check
				// ignores case.
				if (d.getName().toLowerCase().endsWith(".yltxte")) {
					d.delete();
				}
			}
		}
	}

	public static void deleteDat3Files() throws IOException {
		String onlineDir = PathUtil.getOnlineDir();
		if (StringUtil.isEmpty(onlineDir)) {
			return;
		}

		File dir = new File(onlineDir);
		File[] childs = dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Only entries whose whole name is digits, e.g. "1024", are searched.
				String regex = "\\d+";
				return filename.matches(regex);
			}
		});
		if (childs == null || childs.length == 0) {
			return;
		}

		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".dat3");
			}
		};

		for (int i = 0; i < childs.length; i++) {
			File[] files = childs[i].listFiles(filter);
			for (int j = 0; j < files.length; j++) {
				// forceDelete throws IOException when a file cannot be deleted, which ends the
				// loop.
				FileUtils.forceDelete(files[j]);
			}
		}

	}
}
