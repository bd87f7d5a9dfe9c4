/*
 * Loads a bitmap for a URL, using the file at savePath as a cache. A cached file larger than 1024
 * bytes is decoded directly; a smaller one is deleted and the image is downloaded with OkHttp into
 * a temp file, which is then moved onto savePath under DownloadFileTask.RENAME_LOCK. If a width
 * was stored in the param Bundle, decoding goes through the width-aware loader. Download progress
 * reaches onProgressChanged on the task handler's thread, and a file that fails to decode is
 * deleted before an exception is thrown.
 */
package com.core.sdk.extra.task;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;

import com.core.sdk.core.LogUtil;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.OKHttpUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.zeroturnaround.zip.commons.FileUtils;

public class ImgLoadTask extends AsyncTask<Bitmap>{

	private static final String TAG = "ImgLoadTask";
	String url = null;
	String savePath = null;
	Bundle param = null;
	/**
	 * Last whole percentage that was posted; because it starts at 0, a 0% progress value is never
	 * posted.
	 */
	int lastScale = 0;

	public ImgLoadTask(String url, String savePath) {
		super();
		this.url = url;
		this.savePath = savePath;
		this.param = new Bundle();
	}
	
	/**
	 * Stored in the Bundle under "img_width"; when no width is set, getImgWidth returns 0, which
	 * selects the full-size decode path.
	 */
	public void setImgWidth(int imgWidth){
		this.param.putInt("img_width", imgWidth);
	}
	public int getImgWidth(){
		return this.param.getInt("img_width");
	}
	public void setImgHeight(int imgHeight){
		this.param.putInt("img_height", imgHeight);
	}
	public int getImgHeight(){
		return this.param.getInt("img_height");
	}
	
	public Bundle getParam(){
		return param;
	}
	
	private static Bitmap big(Bitmap bitmap, float x, float y) {
		Bitmap endBitmap = null;
		Matrix matrix = new Matrix();

		matrix.postScale(x, y); // 长和宽放大缩小的比例
		try {
			endBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return endBitmap;
	}

	@Override
	protected Bitmap doInBackground() throws Exception {
		int imgWidth = getImgWidth();
		int imgHeight = getImgHeight();
		
		File file = new File(this.savePath);
		
		Bitmap bm = null;
		if(file.exists()){
			// A file of 1024 bytes or less is treated as incomplete and deleted, which forces a
			// fresh download.
			if(file.length() > 1024){	
				if(imgWidth > 0){
					bm = ImageUtil.getBitmapFromFile(this.savePath, imgWidth);
				}else{
					bm = ImageUtil.getBitmap(this.savePath);
				}	
				// A file that exists but cannot be decoded is removed, so the next run downloads
				// it again instead of failing on the same file.
				if (bm == null) {
					IOUtil.delete(this.savePath);
					throw new Exception("can't load bitmap from file:"+this.savePath + " url="+this.url);
				}
				return bm;
			}else{
				FileUtils.forceDelete(file);
			}
		}

		Response response = (Response) OKHttpUtil.execute(OKHttpUtil.buildRequest(url, HttpUtil.Method.GET, null,null),null);
		if(response == null){
			throw new Exception("response is null");
		}
		if(response.isSuccessful() == false){
			throw new Exception("err response code:"+response.code());
		}
		ResponseBody responseBody = response.body();
		if(responseBody == null){
			throw new Exception("response.body() is null");
		}
		File bakFile = null;
		// The temp file name is taken under the lock DownloadFileTask also uses, so choosing the
		// name is serialized with those tasks.
		synchronized (DownloadFileTask.RENAME_LOCK) {
			bakFile = FileUtils.getTempFileFor(file);
		}
		try {
			saveDataToFile(responseBody,bakFile.getAbsolutePath());
		}catch (Exception e){
			throw e;
		} finally {
			// The body is closed whether or not the copy succeeds; any copy exception is rethrown
			// unchanged.
			responseBody.close();
		}
		if(bakFile.exists() == false){
			throw new Exception("bakFile not exists");
		}
		// The move happens only if no other task has already produced the target file meanwhile; a
		// failed move deletes the temp file and leaves the target missing.
		if(file.exists() == false){
			synchronized (DownloadFileTask.RENAME_LOCK) {
				try {
					FileUtils.moveFile(bakFile, file);
				} catch (IOException e) {
					FileUtils.forceDelete(bakFile);//move file fail,delete file
				}
			}
		}
		// This check covers both a failed move and a target that vanished after the move.
		if(file.exists() == false ){
			LogUtil.e(TAG, "image url:"+url+" can't download");
			throw new Exception("can't load bitmap from url:" + url);
		}
		
		if(imgWidth > 0){
			bm = ImageUtil.getBitmapFromFile(this.savePath, imgWidth);
		}else{
			bm = ImageUtil.getBitmap(this.savePath);
		}	
		if (bm == null) {
			IOUtil.delete(this.savePath);
			throw new Exception("can't load bitmap from file:"+this.savePath);
		}
		return bm;
	}
	/**
	 * Copies the body in 1024-byte chunks, flushing and reporting progress after each chunk; the
	 * stream is closed even on failure.
	 */
	private void saveDataToFile(ResponseBody responseBody,String filePath) throws IOException{
		BufferedOutputStream bofs = null;
		try {
			InputStream is = responseBody.byteStream();
			bofs = new BufferedOutputStream(new FileOutputStream(filePath));
			long totalLen =  responseBody.contentLength();
			byte[] buf = new byte[1024];
			int len = 0;
			long readTotal = 0;
			while((len = is.read(buf, 0, buf.length)) != -1){
				bofs.write(buf, 0, len);
				bofs.flush();
				readTotal +=len;
				sendProgressChanged(readTotal,totalLen);
			}
		}finally{
			closeFileOutPutStream(bofs);
		}
	}
	private void closeFileOutPutStream(OutputStream bofs) {
		if(bofs != null){
			try {
				bofs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	private void sendProgressChanged(long readTotal,long totalLen){
		final long readTotalTemp = readTotal;
		final long totalLenTemp = totalLen;
		// The percentage is rounded, for example 512000 of 1024000 bytes gives 50. A post happens
		// only when that value changes, so there are at most about a hundred posts for a known
		// length.
		int scale = Math.round(readTotal * 1.0f / totalLen * 100.0f);
		if(scale != lastScale){
			lastScale = scale;
			Handler handler = this.getTaskHandler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onProgressChanged(readTotalTemp, totalLenTemp);
				}
			});
		}
	}
	

	/**
	 * Called on the task handler's thread; the default does nothing, so subclasses override it to
	 * show progress.
	 */
	protected void onProgressChanged(long readTotal,long totalLen) {
	}
}
