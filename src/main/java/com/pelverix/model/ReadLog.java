/*
 * Buffers reading-time records on disk and uploads them. saveReadLog drops short records and
 * queues SaveReadLogThread, which appends to the pending file and may then send inline. A send
 * uploads the pending batch, parks it in the fail list if the upload fails, trims the sent items
 * from the pending file, and then retries the fail list.
 */
package com.pelverix.model;

import api.BookApi;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores reading-time records on disk and uploads them. Pending items are kept in "rl.rlg_send_no"
 * and failed batches in "rl.rlg_s_fail". All writes go through this two-thread pool, so two tasks
 * can run at the same time; the pending file is read and rewritten under a lock on ReadLog.class.
 */
public class ReadLog implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String TAG = "ReadLog";
	
	public static class SendLogThread implements Runnable{
		
		/**
		 * When true, a successful upload posts a SettingService.EVENT_TOAST_DIALOG event to
		 * MainActivity. A failed upload never posts it.
		 */
		private final boolean needToastDialog;
		
		public SendLogThread(boolean needToastDialog){
			this.needToastDialog=needToastDialog;
		}

		/**
		 * On upload failure the whole pending batch moves into the fail file under a new UUID. The
		 * sent items are removed from the pending file after the upload either way. The fail list is retried on
		 * every run, including runs with nothing pending.
		 */
		@Override
		public void run() {
			try{
				boolean networkAvailable=NetworkUtil.isAvailable(SupperApplication.getInstance());

				LogUtil.e(TAG,"networkAvailable="+networkAvailable);

				// Without a network the run does nothing, and pending and failed items stay on
				// disk for a later send.
				if(networkAvailable){
					// The file is read outside the lock, so records appended meanwhile are not in
					// this batch and are not uploaded by it.
					List<ReadTimeItem> lst=getReadTimeItemByFilePath();

					int toast_dialog_type=SettingService.EVENT_TOAST_DIALOG;
					if(lst.size()==0){
						LogUtil.e(TAG, "lst.size()=0");
						sendFailList(null);
					}else{
						BookApi api=new BookApi();
						boolean uploadSuc=false;
						// The UUID labels the batch. On failure it is stored with the batch, and
						// the retry reuses it.
						String uuid=UUID.randomUUID().toString();
						try{
							// A thrown exception leaves uploadSuc false, so it is handled exactly
							// like a rejected upload.
							uploadSuc=api.addReadTime(uuid,lst);
						}catch(Exception e){
							LogUtil.e(TAG, "uploadReadLog-1 Exception:", e);
						}
						LogUtil.e(TAG, "uploadSuc="+uploadSuc+",lst.size()="+lst.size());
						if(!uploadSuc){
							// The batch is copied into the fail list before it leaves the pending
							// file; in the reverse order, a crash between the two steps would lose
							// it.
							addToFailList(uuid, lst);
						}
						try{
							synchronized(ReadLog.class){
								List<ReadTimeItem> current=getReadTimeItemByFilePath();
								// Only the first lst.size() entries are cleared, because new
								// records are appended at the end. For example, with 3 sent and
								// the file now holding 5, the 2 added since stay. Math.min keeps
								// subList in range if the file shrank.
								current.subList(0, Math.min(lst.size(), current.size())).clear();
								saveReadTimeItemByFilePath(current);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						sendFailList(api);

						if (uploadSuc&&needToastDialog){
							BaseEvent baseEvent = new BaseEvent(BaseActivity.findLocation(MainActivity.class),
									toast_dialog_type);
							BaseApplication.getDefaultMessageSender().sendEvent(baseEvent);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	static ExecutorService executor=Executors.newFixedThreadPool(2);
	
	/**
	 * Overwrites the whole pending file with the list as JSON. A null list is ignored, and write
	 * errors are only printed.
	 */
	private static void saveReadTimeItemByFilePath(List<ReadTimeItem> lst){
		
		if(lst==null){
			return;
		}
		
		String filePath=PathUtil.getConfDir()+"rl.rlg_send_no";
		
		try{
			String json=GsonUtil.getGson().toJson(lst);
			FileUtil.saveTextToFilePath(filePath, json);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Never returns null: a missing, empty or unparsable file yields a new empty list, which
	 * callers then modify.
	 */
	private static List<ReadTimeItem> getReadTimeItemByFilePath(){
		
		List<ReadTimeItem> resultList=null;
		
		String filePath=PathUtil.getConfDir()+"rl.rlg_send_no";
		
		try{
			String json=FileUtil.getTextByFilePath(filePath);
			if(StringUtil.isNotEmpty(json)){
				resultList=GsonUtil.getGson().fromJson(json,new TypeToken<List<ReadTimeItem>>(){}.getType());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(resultList==null){
			resultList=new ArrayList<>();
		}
		
		return resultList;
	}
	
	private static List<ReadTimeFailModel> getReadTimeFailModelListByFilePath(String filePath){
		
		List<ReadTimeFailModel> resultList=null;
		
		try{
			String json=FileUtil.getTextByFilePath(filePath);
			if(StringUtil.isNotEmpty(json)){
				resultList=GsonUtil.getGson().fromJson(json,new TypeToken<List<ReadTimeFailModel>>(){}.getType());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(resultList==null){
			resultList=new ArrayList<>();
		}
		
		return resultList;
	}
	
	/**
	 * Reads the fail list, appends to it and rewrites it. The new entry gets the current time,
	 * which feeds the seven-day expiry, and it gets a user ID only if a user is stored.
	 */
	private static void addToFailList(String uuid,List<ReadTimeItem> lst){
		
		String filePath=PathUtil.getConfDir()+"rl.rlg_s_fail";
		
		List<ReadTimeFailModel> failList=getReadTimeFailModelListByFilePath(filePath);
		
		ReadTimeFailModel m=new ReadTimeFailModel();
		m.setUuid(uuid);
		m.setLst(lst);
		m.setSendDateTime(System.currentTimeMillis());
		User user=AppPreferences.getUser();
		if(user!=null){
			m.setUserId(user.getUserID());
		}
		failList.add(m);
		
		try{
			String json=GsonUtil.getGson().toJson(failList);
			FileUtil.saveTextToFilePath(filePath, json);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Retries each failed batch in turn with its own UUID, then rewrites the file even when
	 * nothing changed or the list is empty.
	 */
	private static void sendFailList(BookApi api){
		if(api==null){
			api=new BookApi();
		}
		String filePath=PathUtil.getConfDir()+"rl.rlg_s_fail";
		List<ReadTimeFailModel> failModelList=getReadTimeFailModelListByFilePath(filePath);
		LogUtil.e(TAG, "failModelList.size(old)="+failModelList.size());
		if(failModelList.size()>0){
			
			// Removals are collected here and applied after the loop, because removing from
			// failModelList inside the for-each would throw ConcurrentModificationException.
			List<ReadTimeFailModel> removeList=new ArrayList<>();
			for(ReadTimeFailModel failModel:failModelList){
				
				List<ReadTimeItem> lst=failModel.getLst();
				
				if(lst==null||lst.size()==0){
					removeList.add(failModel);
					continue;
				}
				
				String uuid=failModel.getUuid();
				
				boolean uploadSuc=false;
				
				try{
					uploadSuc=api.addReadTime(uuid,lst);
				}catch(Exception e){
					e.printStackTrace();
					LogUtil.e(TAG, "uploadReadLog-2 Exception:", e);
				}
				
				if(uploadSuc){
					removeList.add(failModel);
					continue;
				}
				
				// failed entries older than seven days are dropped
				long deadLine=7*24*60*60*1000L;
				
				// The window is 604,800,000 ms. Math.abs also expires an entry dated seven or more
				// days ahead of now.
				if(Math.abs(System.currentTimeMillis()-failModel.getSendDateTime())>=deadLine){
					removeList.add(failModel);
					continue;
				}
			}
			
			if(removeList.size()>0){
				for(ReadTimeFailModel m:removeList){
					// ReadTimeFailModel defines no equals, so remove matches these exact
					// instances.
					failModelList.remove(m);
				}
			}
		}
		LogUtil.e(TAG, "failModelList.size(new)="+failModelList.size());
		
		try{
			String json=GsonUtil.getGson().toJson(failModelList);
			FileUtil.saveTextToFilePath(filePath, json);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Appends one record to the pending file under the ReadLog.class lock, then optionally sends
	 * on the same pool thread.
	 */
	public static class SaveReadLogThread implements Runnable{
		ReadTimeItem rti;
		boolean needSend=false;
		public SaveReadLogThread(ReadTimeItem rti,boolean send){
			this.rti=rti;
			this.needSend=send;
		}
		@Override
		public void run() {
			synchronized(ReadLog.class){
				List<ReadTimeItem> lst=getReadTimeItemByFilePath();
				lst.add(rti);
				try{
					saveReadTimeItemByFilePath(lst);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			if(this.needSend){
				boolean b=false;
				// The toast is requested only when isShowDuiHuanDialog is false and tmpTotalTime
				// is at least 1800, so 1800 gives true and 1799 gives false.
				if(!AppPreferences.isShowDuiHuanDialog()){
					b=rti.getTmpTotalTime()>=1800;
				}
				SendLogThread slt=new SendLogThread(b);
				// run() is called directly rather than queued, so the send starts only after this
				// save has finished.
				slt.run();
			}
		}
		
	}
	
	public static void saveReadLog(ReadTimeItem rti){
		saveReadLog(rti, AppPreferences.getUmengConfig().getA12()==1);
	}
	
	public static void saveReadLog(ReadTimeItem rti,boolean send){
		if(rti!=null){
			LogUtil.d(TAG, "saveReadLog("+rti.getReadTime()+"),needSend="+send);
			// Records with readTime under 60 are discarded, not saved, and only trigger a plain
			// send of what is already pending. For example, 59 is dropped and 60 is saved.
			if(rti.getReadTime()<60){
				sendReadLog();
			}else{
				SaveReadLogThread slt=new SaveReadLogThread(rti,send);
				executor.execute(slt);
			}
		}
	}
	
	public static void sendReadLog(){
		SendLogThread t=new SendLogThread(false);
		executor.execute(t);
	}
}
