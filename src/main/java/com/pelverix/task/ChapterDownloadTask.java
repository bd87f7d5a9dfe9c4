/*
 * Downloads one online chapter in a background task. It reuses the chapter file on disk when that
 * file parses as a non-empty list of Cartoon images. Otherwise it fetches the content from
 * BookApi, saves it if DownloadOnLineFreeBookTask accepts it, and for "mp3" books also downloads
 * the audio from the URL held in the content. Each image URL in the resulting list is then
 * downloaded into the book's online directory under a hashed name. The two createTask overloads
 * build the same TaskEvent and parameter map; only the second appends downLoadMP3 to the task ID,
 * and it is not put in the params.
 */
package com.pelverix.task;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.Book;
import com.pelverix.model.Cartoon;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.PathUtil;

import api.ApiClient;
import api.BookApi;
import app.content.UrlHashUtil;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ChapterDownloadTask extends Task<OnLineChapterInfo,Object> {

		@Override
		protected OnLineChapterInfo doInBackground() throws Exception {
			
			// These keys are the ones createTask fills; oci must be non-null because its ID builds
			// the chapter path.
			String uid=(String) getParams().get("uid");
			String cid=(String) getParams().get("cid");
			String bookID=(String) getParams().get("book_id");
			OnLineChapterInfo oci=(OnLineChapterInfo) getParams().get("oci");
			String bookFormat=(String) getParams().get("bf");
			
			String epubBookPath = PathUtil.getOnlineBookFile(bookID,oci.getId());
			
			List<Cartoon> cartoons=null;
			
			File ef=new File(epubBookPath);
			
			// Files of 10 bytes or less count as absent; parse errors are printed and fall through
			// to a fresh fetch.
			if(ef.exists()&&ef.isFile()&&ef.length()>10){
				try {
					String json=IOUtil.getFileForText(epubBookPath);
					if(StringUtil.isNotEmpty(json)){
						cartoons=GsonUtil.getGson().fromJson(json, new TypeToken<List<Cartoon>>(){}.getType());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// An empty list also triggers a fetch.
			if(cartoons==null||cartoons.size()==0) {
				OnLineChapterContent onLineChapterContent = null;
				BookApi bookApi = new BookApi();
				try {
					// Fetch errors are printed and leave the content null, which leads to the
					// exception below.
					onLineChapterContent = bookApi.findChapterContent(bookID, uid, cid, ApiClient.getChannelId(null),bookFormat);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (onLineChapterContent != null && StringUtil.isNotEmpty(onLineChapterContent.getContent())) {

					try {
						// Only content that passes the check is written to disk; its cartoon list
						// is used for this run's images either way.
						boolean isValid = DownloadOnLineFreeBookTask.isValidContent(onLineChapterContent.getContent());
						if (isValid) {
							IOUtil.saveFileForText(epubBookPath, onLineChapterContent.getContent());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					cartoons = onLineChapterContent.getCartoonList();

					// The "mp3" format is matched ignoring case and surrounding spaces, and the
					// content string is used as the audio source URL.
					if(StringUtil.isNotEmpty(bookFormat)&&bookFormat.trim().equalsIgnoreCase("mp3")){
						String content=onLineChapterContent.getContent();
						if(StringUtil.isNotEmpty(content)){
							DownloadFileTask.downloadFile(content, PathUtil.getHashedChapterPath(bookID,cid));
						}
					}

				} else {
					// The message names the chapter, and the exception fails the task.
					throw new Exception("章节" + oci.getName() + "下载失败");
				}
			}
			
			if(cartoons!=null&&cartoons.size()>0){
				for(int i=0;i<cartoons.size();i++){
					Cartoon cartoon=cartoons.get(i);
					String imageUrl=cartoon.getUrl();
					// For example, an image URL hashing to H is saved as "H_jpgx" in the book's
					// directory; images are requested on every run, whether the list came from
					// disk or from the network.
					String fileName=new StringBuffer().append(UrlHashUtil.getHash(imageUrl)).append("_jpgx").toString();
					DownloadFileTask.downloadFile(imageUrl, PathUtil.getOnlineBookDir(bookID)+fileName);
				}
			}
			
			// Returns the input chapter info, not the downloaded content.
			return oci;
		}

		public static <T> void createTask(MessageSendListener msl,IWatcherCallback<T> watcher,OnLineChapterInfo oci,String uid,Book book){

			// A null book sends nothing.
			if(book!=null){
				String bookID=book.getBookID();
				String bf=book.getBookFormat();
				TaskEvent event = new TaskEvent(TaskService.LOCATION);
				// The task ID is bookID_chapterID, so repeated requests for the same chapter share
				// one ID.
				event.setTaskId(new StringBuffer().append(bookID).append("_").append(oci.getId()).toString());
				event.setTaskName(oci.getName());
				event.setClazz(ChapterDownloadTask.class);
				// Starts from 4|2 and adds 16 only when a watcher is given.
				int pri = 0 + 4 + 2;
				if(watcher!=null){
					pri|=16;
				}
				event.setOperatorFlags(pri);
				event.setTaskFlags(16);
				HashMap<String,Serializable> map=new HashMap<>();
				map.put("uid",uid);
				map.put("cid",oci.getId());
				map.put("book_id",bookID);
				map.put("oci",oci);
				map.put("bf",bf);
				event.setParams(map);
				event.setMaxRetryCount(0);

				event.setWatcher(watcher);

				msl.sendEvent(event);
			}

		}

	public static <T> void createTask(MessageSendListener msl,IWatcherCallback<T> watcher,OnLineChapterInfo oci,String uid,Book book,boolean downLoadMP3){

		if(book!=null){
			String bookID=book.getBookID();
			String bf=book.getBookFormat();
			TaskEvent event = new TaskEvent(TaskService.LOCATION);
			// For example, "b1_c3_true", so the true and false variants of one chapter get
			// separate IDs.
			event.setTaskId(new StringBuffer().append(bookID).append("_").append(oci.getId()).append("_").append(downLoadMP3).toString());
			event.setTaskName(oci.getName());
			event.setClazz(ChapterDownloadTask.class);
			int pri = 0 + 4 + 2;
			if(watcher!=null){
				pri|=16;
			}
			event.setOperatorFlags(pri);
			event.setTaskFlags(16);
			HashMap<String,Serializable> map=new HashMap<>();
			map.put("uid",uid);
			map.put("cid",oci.getId());
			map.put("book_id",bookID);
			map.put("oci",oci);
			map.put("bf",bf);
			event.setParams(map);
			event.setMaxRetryCount(0);

			event.setWatcher(watcher);

			msl.sendEvent(event);
		}

	}

}
