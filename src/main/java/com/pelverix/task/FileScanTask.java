/*
 * Walks a directory tree from a start path, collecting book files and posting each path to the
 * handler as soon as it is found, so results arrive before the scan ends. A FileFilter both
 * selects entries and counts the directories and files it visits. The counters, the found list and
 * the filter live on the instance, so reusing an instance adds to earlier counts and results.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.core.LogUtil;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件扫描Task.
 * 
 */
public class FileScanTask extends BaseTask<List<File>> {

	/**
	 * Each found-file message carries this what value, with the absolute path as obj.
	 */
	public static final int FILE_FOUND_WHAT = 52394;

	String path = null;
	List<File> foundFiles = new ArrayList<File>();
	int fileCount = 0;
	/**
	 * Starts at 1 to count the start directory, which the filter never sees.
	 */
	int dirCount = 1;

	/**
	 * Directories named like the app package are skipped along with their contents, and every
	 * other directory is accepted for descent. Every file is counted whether or not it is
	 * accepted. Zero-length files are dropped before the book-file check.
	 */
	private final FileFilter filter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {

			if (pathname.isDirectory()) {
				String fileName = pathname.getName();
				if (SupperApplication.getInstance().getPackageName().equalsIgnoreCase(fileName))
					return false;
				dirCount++;
				return true;
			} else {
				fileCount++;
				boolean result = false;
				if (pathname.isFile() && pathname.length() == 0) {
					result = false;
				} else {
					result = FileBrowserActivity.isBookFile(pathname);
				}
				return result;
			}
		}
	};

	public FileScanTask(Context context, Handler handler, String path) {
		super(context, handler);
		this.path = path;
	}

	@Override
	protected List<File> run() throws Exception {
		return scanFiles();
	}

	/**
	 * 开始扫描文件
	 * 
	 * @throws Exception
	 */
	protected List<File> scanFiles() throws Exception {
		long start = System.currentTimeMillis();
		File file = new File(this.path);
		scanDirectory(file);
		long end = System.currentTimeMillis();
		LogUtil.d(tag, "共扫描目录:" + dirCount + "个,文件:" + fileCount + "个,耗时:" + (end - start) + "毫秒");
		return foundFiles;
	}

	/**
	 * 扫描指定的文件目录.
	 * 
	 * @param dir
	 */
	private void scanDirectory(File dir) {
		// 为空判断
		if (dir == null || !dir.exists())
			return;
		// 如果是单个文件
		if (dir.isFile()) {
			// When the start path is a single book file, it is posted to the handler but not added
			// to foundFiles, so the returned list stays empty in that case.
			if (FileBrowserActivity.isBookFile(dir)) {
				Message msg = new Message();
				msg.what = FILE_FOUND_WHAT;
				msg.obj = dir.getAbsolutePath();
				handler().sendMessage(msg);
			}
		} else {
			// listFiles returns null for a directory it cannot read, which ends this branch
			// quietly.
			File[] fileArray = dir.listFiles(this.filter);
			if (fileArray == null || fileArray.length == 0)
				return;
			for (File file : fileArray) {
				if (file.isDirectory()) {
					if(file.getName().equalsIgnoreCase(getContext().getPackageName()))
						continue;
					// Recursion depth follows directory depth.
					scanDirectory(file);
				} else if (file.isFile()) {
					// Each accepted file is posted and then added, so the handler messages and the
					// returned list hold the same paths.
					Message msg = new Message();
					msg.what = FILE_FOUND_WHAT;
					msg.obj = file.getAbsolutePath();
					handler().sendMessage(msg);
					foundFiles.add(file);
				}
			}
		}
	}
}
