/*
 * Loads, caches and prefetches the image pages of a comic book's online chapters, and saves
 * reading progress. startHandle must run first: it reads the stored chapter list into a list plus
 * an id-to-position map, refreshes purchased chapter ids for a logged-in user, then loads the
 * chapter the read record points at. loadChapterContent downloads one chapter, parses its JSON
 * into Cartoon pages stamped with their positions, waits for up to five images when it is the
 * chapter being read, and caches the result by chapter id. loadChapterContentAsync runs the same
 * load on a new thread and posts callbacks through the task handler. The paging, progress and
 * lookup methods index into the list and map that startHandle fills.
 */
package com.pelverix.core.old;

import com.core.sdk.core.LogUtil;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ImageDownloadRunnable;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.Cartoon;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.FifoStringCache;
import com.pelverix.util.PathUtil;

import api.BookApi;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CartoonReadHelper implements Serializable{
    private static final long serialVersionUID = 1L;

    private final String TAG=CartoonReadHelper.class.getSimpleName();

    /**
     * The list and the id-to-position map are rebuilt together in loadChapterInfoList, so a
     * chapter id maps to its index in this list.
     */
    private volatile List<OnLineChapterInfo> mChapterInfoList;
    private volatile Map<String, Integer> mChapterInfoMap;

    /**
     * Holds parsed page lists by chapter id, built with a size of 3; lists enter it only when they
     * are non-empty.
     */
    private volatile FifoStringCache<List<Cartoon>> mShowableMap=new FifoStringCache<List<Cartoon>>(3);
    private final ReadRecord readerRecord;
    private final Book myBook;
    private final ReadRecordDao recordDb;
    /**
     * When set before startHandle and found in the chapter list, the read record is moved to the
     * first page of that chapter.
     */
    private String startChapterId;
    

	public CartoonReadHelper(ReadRecord readerRecord, Book myBook,
			ReadRecordDao recordDb) {
		super();
		this.readerRecord = readerRecord;
		this.myBook = myBook;
		this.recordDb = recordDb;
		// The default callback does nothing, so this field is never null after construction.
		this.callback=new EmptyCallback();
	}

	public String getStartChapterId() {
		return startChapterId;
	}

	public void setStartChapterId(String startChapterId) {
		this.startChapterId = startChapterId;
	}

	/**
	 * The order matters: the chapter list must be loaded before cutAllShwoableList reads it, and
	 * an empty list throws before any purchase lookup.
	 */
	public void startHandle()throws Exception{
        loadChapterInfoList();
        if(myBook!=null){
        	if(myBook.isCartoonBook()){
				User user = AppPreferences.getUser();
				String userID = null;
				if(user!=null){
					userID= user.getUserID();
				}
				if(StringUtil.isNotEmpty(userID)){
					String bookID= myBook.getBookID();
					// Locally saved purchased ids are marked as bought before the server is asked,
					// and their count is passed to the request.
					List<String> buyList= DownloadOnLineFreeBookTask.loadBuyedIds(bookID);
					if(buyList==null){
						buyList=new ArrayList<String>();
					}else {
						for (String cid: buyList){
							BookReadingActivityNew.markChapterBought(cid);
						}
					}
					BookApi bookApi=new BookApi();
					List<String> lst=null;
					try {
						//list 失败。此处抛出异常
						lst = bookApi.getPurchasedChapterIds(bookID,userID, buyList.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only a non-empty server answer replaces the saved ids.
					if(lst!=null&&lst.size()>0){
						DownloadOnLineFreeBookTask.saveBuyedIds(lst,bookID);
					}
				}
			}
        }
        cutAllShwoableList();
    }
	
	private Book getMyBook() {
		return myBook;
	}


	/**
	 * The record's chapter index is clamped to the list, e.g. 12 in a 10-chapter list becomes 9
	 * and -1 becomes 0, before that chapter is loaded.
	 */
	private void cutAllShwoableList()throws Exception{
    	if(mChapterInfoList==null||mChapterInfoList.size()==0){
    		return;
    	}
    	int chapterIndex=readerRecord.getChapterIndex();
    	if(chapterIndex<0){
    		chapterIndex=0;
    	}else if(chapterIndex>=mChapterInfoList.size()){
    		chapterIndex=mChapterInfoList.size()-1;
    	}
    	OnLineChapterInfo oci=mChapterInfoList.get(chapterIndex);
    	
    	loadChapterContent(oci.getId());
    	if(myBook.hasDiscount()){
    	}
    }
	
	/**
	 * Throws when the stored list is null or empty; otherwise fills the map so that each id maps
	 * to its position, a later duplicate id overwriting an earlier one.
	 */
	private void loadChapterInfoList()throws Exception{
		mChapterInfoList= DownloadOnLineFreeBookTask.loadChapterList(myBook.getBookID());
        if(mChapterInfoList==null||mChapterInfoList.size()==0){
            throw new Exception("章节列表为空");
        }
        mChapterInfoMap=new HashMap<String, Integer>();
        OnLineChapterInfo oci;
        boolean isStartChapter = StringUtil.isNotEmpty(startChapterId);
        boolean f=false;
        for (int i = 0; i < mChapterInfoList.size(); i++) {
            oci=mChapterInfoList.get(i);
            String id = oci.getId();
            mChapterInfoMap.put(id, i);
            if(AppContast.isDebugModel()){
            	LogUtil.d(TAG, "oci.id="+oci.getId()+"oci.name="+oci.getName()+",oci.coin="+oci.getCoin());
            }
            // The flag makes only the first match move the record, e.g. a start id found at
            // position 4 sets chapter 4, page 0, showable 0.
            if (isStartChapter&&!f) {
            	if (startChapterId.equals(id)) {
            		f=true;
            		readerRecord.setChapterIndex(i);
            		readerRecord.setPageIndex(0);
            		readerRecord.setShowableIndex(0);
				}
			}
        }
	}
    
    
    /**
     * A cached chapter is returned at once. Otherwise the id must be in the map, since unboxing a
     * missing entry throws NullPointerException. Returns null when the content is missing or not a
     * JSON array, and such results are not cached.
     */
    public List<Cartoon> loadChapterContent(String chapterId)throws Exception{
    	List<Cartoon> lst=null;
    	int chapterIndex = -1;
    	OnLineChapterInfo oci =null;
		int need_download_count=0;
		int addedCount=0;
    	if(mShowableMap!=null&&mShowableMap.contains(chapterId)){
    		lst= (List<Cartoon>) mShowableMap.get(chapterId);
    	}else{
        	chapterIndex=mChapterInfoMap.get(chapterId);
        	oci=mChapterInfoList.get(chapterIndex);
        	OnLineChapterContent olcc=DownloadOnLineFreeBookTask.downloadChapterContent(oci,getMyBook(), chapterIndex);
        	if(olcc!=null){
        		String chapterTxt=olcc.getContent();
        		// Only text whose trimmed form starts with "[" is parsed, as a list of Cartoon.
        		if(StringUtil.isNotEmpty(chapterTxt)&&chapterTxt.trim().startsWith("[")){
        			lst=GsonUtil.getGson().fromJson(chapterTxt, new TypeToken<List<Cartoon>>(){}.getType());
        		}
        		
        		if(lst!=null&&lst.size()>0){
        			User user = AppPreferences.getUser();
        			String userID="";
        			if(user!=null){
        				userID=user.getUserID();
        			}
        			int size = lst.size();
        			Cartoon cartoon=null;
        			// Each page gets its chapter index, its position and the page count, which
        			// isLastPage and the progress calculation in saveReadRecord read later.
        			for(int i=0;i<size;i++){
        				cartoon=lst.get(i);
        				cartoon.setChapterIndex(chapterIndex);
        				cartoon.setPageIndex(i);
        				cartoon.setPageSize(size);
        			}
        			//图片下载在此
    				if(chapterIndex==readerRecord.getChapterIndex()){
    					ExecutorService pool = Executors.newFixedThreadPool(TaskService.getCorePoolSize()+1);
    					// Example: 20 pages with the record at page 18 gives min(5,20)=5, start
    					// 18, 2 pages left, so 2 downloads; 3 pages from page 0 gives 3.
    					need_download_count=Math.min(5, size);
    					int start_index=Math.max(readerRecord.getPageIndex(), 0);
    					start_index = Math.min(start_index, size-1);
    					int itemCount=size-start_index;
    					need_download_count=Math.min(itemCount, need_download_count);
    					
    					// The latch is sized to the number of tasks that will be submitted, and
    					// each task receives it.
    					CountDownLatch latch=new CountDownLatch(need_download_count);
    					
    					String url=null;
    					
    					Runnable r=null;
    					// Submits tasks from the record's page onward and stops once
    					// need_download_count have been submitted.
    					for(int i=start_index;i<size;i++){
    						cartoon=lst.get(i);
    						url=cartoon.getUrl();
    						r =new ImageDownloadRunnable(url, getMyBook().getBookID(),latch);
    						pool.submit(r);
    						if((++addedCount)>=need_download_count){
    							break;
    						}
    					}
    					try {
							
							// This thread blocks until the latch has been counted down
							// need_download_count times; a count mismatch is only logged and not
							// awaited.
							if(addedCount==need_download_count){
								latch.await();
							}else{
								LogUtil.e(TAG, "addedCount="+addedCount+",need_download_count="+need_download_count);
							}
	    					// Shutdown lets the submitted tasks finish but accepts no new ones.
	    					pool.shutdown();
						} catch (Exception e) {
							e.printStackTrace();
						}
    				}
        			// Any chapter whose pages were not all submitted above gets a
        			// ChapterDownloadTask, which covers every chapter other than the current one,
        			// since addedCount stays 0 there.
        			if(addedCount<size){
            			ChapterDownloadTask.createTask(SupperApplication.getDefaultMessageSender(), null, oci, userID, getMyBook(), false);
        			}
        			mShowableMap.put(chapterId, lst);
        		}
        	}
    	}
    	return lst;
    }
    
    /**
     * A cached chapter is reported synchronously on the caller's thread with onSuccess or onError
     * only, no onStart or onComplete; an uncached one goes through LoadThread, which posts all of
     * them.
     */
    public void loadChapterContentAsync(String chapterId,ContentCallback contentCallback){
    	if(mShowableMap.contains(chapterId)){
    		List<Cartoon> cartoons=mShowableMap.get(chapterId);
    		if(contentCallback!=null){
    			
    			// The id must be in the map here too, or unboxing throws.
    			int chapterIndex=mChapterInfoMap.get(chapterId);
    			if(cartoons!=null&&cartoons.size()>0){
        			contentCallback.onSuccess(chapterId,chapterIndex,cartoons);
    			}else{
    				contentCallback.onError(chapterId,chapterIndex, new Exception("lst is empty"));
    			}
    		}
    	}else{
    		new LoadThread(chapterId, contentCallback).start();
    	}
    }
    ContentCallback callback;
	/**
	 * Posts onStart, then onSuccess or onError, then always onComplete. A null or empty result
	 * posts neither success nor error, only start and complete.
	 */
	public class LoadThread extends Thread{
		ContentCallback callback;
		private String chapterId;
		
		public LoadThread(String chapterId,ContentCallback callback) {
			this.chapterId=chapterId;
			this.callback=callback;
			
		}

		@Override
		public void run() {
			// Posts are queued in order: start first, then success or error, and complete from the
			// finally block.
			AsyncTask.getTaskHandler().post(new StartNotifier(chapterId,callback));
			List<Cartoon> lst=null;
			int chapterIndex=-1;
			Exception exception=null;
			try
			{
				// The index is read before loading, so an unknown id fails here and reaches
				// onError with chapterIndex still -1.
				chapterIndex=mChapterInfoMap.get(chapterId);
				lst=loadChapterContent(chapterId);
				if(lst!=null&&lst.size()>0){
					mShowableMap.put(chapterId, lst);
					AsyncTask.getTaskHandler().post(new SuccessNotifier(chapterId,callback,chapterIndex,lst));
				}
			}
			catch (Exception e)
			{
				exception=e;
				AsyncTask.getTaskHandler().post(new ErrorNotifier(chapterId,callback,chapterIndex,exception));
			}finally{
				AsyncTask.getTaskHandler().post(new CompleteNotifier(chapterId,callback));
			}
			
		}
	}
	/**
	 * The notifier classes each carry one callback call onto the task handler's thread and skip it
	 * when the callback is null.
	 */
	private static class StartNotifier implements Runnable{
		ContentCallback callback;
		private String chapterId;
		public StartNotifier(String chapterId,ContentCallback callback) {
			this.chapterId=chapterId;
			this.callback=callback;
		}

		@Override
		public void run() {
			if(callback!=null){
				callback.onStart(chapterId);
			}
		}
	}
	
	private static class SuccessNotifier implements Runnable{
		ContentCallback callback;
		private String chapterId;
		private int chapterIndex;
		List<Cartoon> lst;
		public SuccessNotifier(String chapterId,ContentCallback callback,int mChapterIndex,List<Cartoon> lst) {
			this.chapterId=chapterId;
			this.callback=callback;
			this.chapterIndex=mChapterIndex;
			this.lst=lst;
		}

		@Override
		public void run() {
			if(callback!=null){
				callback.onSuccess(chapterId,chapterIndex,lst);
			}
		}
	}


	private static class ErrorNotifier implements Runnable {
		ContentCallback callback;
		private String chapterId;
		private int chapterIndex;
		Exception exception;

		public ErrorNotifier(String chapterId, ContentCallback callback,
				int mChapterIndex, Exception e) {
			this.chapterId=chapterId;
			this.callback=callback;
			this.chapterIndex=mChapterIndex;
			this.exception=e;
		}

		@Override
		public void run() {
			if(callback!=null){
				callback.onError(chapterId,chapterIndex,exception);
			}
		}
	}

	private static class CompleteNotifier implements Runnable {
		ContentCallback callback;
		private String chapterId;

		public CompleteNotifier(String chapterId,ContentCallback callback) {
			this.chapterId=chapterId;
			this.callback=callback;
		}

		@Override
		public void run() {
			if(callback!=null){
				callback.onComplete(chapterId);
			}
		}
	}

    /**
     * 判断当前阅读的页码是否是第一页
     * 
     * @param cartoon
     */
    public boolean isFirstPage(Cartoon cartoon) {
    	int chapterIndex = cartoon.getChapterIndex();
    	int pageIndex = cartoon.getPageIndex();
    	boolean b=false;
        if (chapterIndex == 0) {
        	if(pageIndex==0){
        		b=true;
        	}
        }
        return b;
    }

    /**
     * Returns true only for the last page of the last chapter, and only when that chapter's pages
     * are cached; an uncached last chapter gives false.
     */
    public boolean isLastPage(Cartoon cartoon) {
    	int chapterIndex = cartoon.getChapterIndex();
    	int pageIndex = cartoon.getPageIndex();
    	boolean b=false;
        if (chapterIndex == mChapterInfoList.size() - 1) {
        	String chapterId=this.mChapterInfoList.get(chapterIndex).getId();
        	if(mShowableMap.contains(chapterId)){
        		if (pageIndex == mShowableMap.get(chapterId).size() - 1) {
            		b=true;
            	}	
        	}
        }
        return b;
    }
    
    public boolean isLastChapter(Cartoon cartoon) {
		return isLastChapter(cartoon.getChapterIndex());
	}
    public boolean isLastChapter(OnLineChapterInfo oci) {
		// The chapter must be in the map, or unboxing its missing index throws.
		return isLastChapter(this.mChapterInfoMap.get(oci.getId()));
	}
    
    public boolean isLastChapter(int chapterNum) {
		return chapterNum==mChapterInfoList.size()-1;
	}
    public boolean isFirstChapter(Cartoon cartoon) {
		return isFirstChapter(cartoon.getChapterIndex());
	}
    
    public boolean isFirstChapter(OnLineChapterInfo oci) {
		return isFirstChapter(this.getChapterIndex(oci));
	}
    
    public boolean isFirstChapter(int chapterNum) {
		return chapterNum==0;
	}

	/**
	 * Returns a DownloadOnLineFreeBookTask state. With no chapter list, the state is network error
	 * when offline and otherwise STATE_OTHER. Free chapters, or chapters whose downloaded file is
	 * over 10 bytes, are OK. Otherwise a price is chosen, and any exception gives STATE_OTHER.
	 */
	public int canLoadSuccess(int chapterIndex){
        int state=DownloadOnLineFreeBookTask.STATE_OTHER;
        try {
            if(mChapterInfoList==null||mChapterInfoList.size()==0){
                if(!NetworkUtil.isAvailable(SupperApplication.getInstance())){
                    state=DownloadOnLineFreeBookTask.STATE_NETWORK_ERROR;
                }

            }else{

            	OnLineChapterInfo oci=mChapterInfoList.get(chapterIndex);
            	if(oci.getCoin()<=0){
            		state=DownloadOnLineFreeBookTask.STATE_OK;
            	}else{
                	String filePath= PathUtil.getOnlineBookFile(getMyBook().getBookID(), oci.getId());
                	File file=new File(filePath);
                	if(file.exists()&&file.length()>10){
                		state=DownloadOnLineFreeBookTask.STATE_OK;
                	}else{
                		String tmpLogCoinInfo="";
                    	int gold=0;
            	    	// Price order: a VIP book with VIP free time, a free book and a global
            	    	// free offer all leave gold at 0; a discount uses the discount gold;
            	    	// otherwise the chapter's pay info decides.
            	    	VipInfo vipInfo=AppPreferences.getVipInfo();
                    	if(getMyBook().isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0){
                    		tmpLogCoinInfo="VIP";
                    	}else if(getMyBook().hasFree()){
                    		tmpLogCoinInfo="限免";
                		}else if(User.hasGlobalFree()){
                    		tmpLogCoinInfo = User.getTextOnGlobalFree();
                		}else if(getMyBook().hasDiscount()){
                			gold=getMyBook().getDiscountGoldNum();
                			tmpLogCoinInfo=gold+"分一章";
                		}else{
                			gold=R2aActivity.getChapterPayInfo(oci,oci.getCoin(),myBook).getPayNum();
                			tmpLogCoinInfo=gold+"金币";
                		}
                    	 LogUtil.d(TAG, "getAndSaveChapterContentStr(),tmpLogCoinInfo="+tmpLogCoinInfo);
                    	 // Only a positive price is checked by getChapterState; a zero price
                    	 // counts as OK.
                    	 if(gold>0){
                         	state=DownloadOnLineFreeBookTask.getChapterState(oci, getMyBook(), (float) gold);
                         	LogUtil.d(TAG, "getAndSaveChapterContentStr(),state="+state);
                         	
                         }else{
                        	 state=DownloadOnLineFreeBookTask.STATE_OK;
                         }
            		}
            	}
            }
        }catch (Exception e){
            e.printStackTrace();
            state=DownloadOnLineFreeBookTask.STATE_OTHER;
        }
        return state;
    }
    
    


    /**
     * Works on a clone, so readerRecord itself is unchanged. Example: 10 chapters, chapter 3, page
     * 4 of 8 gives 30, plus a 10-point share times 5/8 = 6.25, so 36.25. Any failure shows a
     * toast.
     */
    public void saveReadRecord(Cartoon cartoon,int dy,boolean is1) {
    	try {
    		ReadRecord tmpReadInfo=readerRecord.clone();
    		tmpReadInfo.setChapterIndex(cartoon.getChapterIndex());
    		tmpReadInfo.setPageIndex(cartoon.getPageIndex());
    		tmpReadInfo.setDy(dy);
    		tmpReadInfo.setDyOfORI(is1?1:2);
    		//计算百分进度
    		int tmpTotalChapterCount = mChapterInfoList.size();
    		
    		float progress= 100f * tmpReadInfo.getChapterIndex() / tmpTotalChapterCount;
    		float progress_one=100f *(tmpReadInfo.getChapterIndex()+1)/tmpTotalChapterCount;
    		progress_one=progress_one-progress;
    		
    		progress_one=progress_one* (cartoon.getPageIndex()+1)/cartoon.getPageSize();
    		progress=progress+progress_one;
    		
    		tmpReadInfo.setProgressOfAll(progress);
    		
    		saveReadRecord(tmpReadInfo);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(SupperApplication.getInstance(), "阅读进度保存失败");
		}
    }

    /**
     * The scale is the target width divided by the height the image gets when fitted to the screen
     * width.
     */
    public static float calcScaleOfVertical(int w,int imageWidth,int imageHeights){
    	return w* 1.0F/getHeightOfVertical(imageWidth, imageHeights);
    }
    /**
     * 计算指定图像在屏幕上显示的高度
     * @param imageWidth
     * @param imageHeights
     * @return
     */
    public static int getHeightOfVertical(int imageWidth,int imageHeights) {
    	// Example: a 1080-wide screen and a 720x1280 image give 1080*1280/720 = 1920.
    	float f=SupperApplication.getScreenWidth()* imageHeights*1F/imageWidth;
    	return Math.round(f);
    }
    
    
    public static float calcScaleOfHorizontal(int h,int imageWidth,int imageHeights){
    	return h* 1.0F/getHeightOfHorizontal(imageWidth, imageHeights);
    }

    public static int getHeightOfHorizontal(int imageWidth,int imageHeights) {
    	// Same as the vertical form but scaled by the screen height.
    	float f=SupperApplication.getScreenHeight()* imageHeights*1F/imageWidth;
    	return Math.round(f);
    }
    
    /**
     * Counts the given chapter as finished and resets page and offset to 0, e.g. chapter 3 of 10
     * saves 40; failures are only printed.
     */
    public void saveReadRecord(OnLineChapterInfo oci,int dy) {
    	try {
    		int chapterIndex = getChapterIndex(oci);
    		ReadRecord tmpReadInfo=readerRecord.clone();
    		tmpReadInfo.setChapterIndex(chapterIndex);
    		tmpReadInfo.setPageIndex(0);
    		tmpReadInfo.setDy(0);
    		//计算百分进度
    		int tmpTotalChapterCount = mChapterInfoList.size();
    		float progress=100f*(tmpReadInfo.getChapterIndex()+1)/tmpTotalChapterCount;
    		tmpReadInfo.setProgressOfAll(progress);
    		saveReadRecord(tmpReadInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void saveReadRecord(ReadRecord rr) throws Exception {
        // Without a DAO nothing is stored.
        if(recordDb!=null)
        {
            recordDb.saveReadRecord(rr);
        }
    }
	
	public class EmptyCallback implements ContentCallback{
		


		@Override
		public void onSuccess(String chapterId, int mChapterIndex,
				List<Cartoon> lst) {

		}

		@Override
		public void onError(String chapterId, int mChapterIndex, Throwable e) {

		}

		@Override
		public void onStart(String chapterId) {

		}

		@Override
		public void onComplete(String chapterId) {

		}
	}

	public ReadRecord getReaderRecord() {
		return readerRecord;
	}
	
	public OnLineChapterInfo getOnLineChapterInfo(int position) {
		return mChapterInfoList.get(position);
	}
	
	/**
	 * Returns 0 for a null chapter or before the list is loaded, which cannot be told apart from
	 * the first chapter.
	 */
	public int getChapterIndex(OnLineChapterInfo oci) {
		int re=0;
		if(oci!=null&&mChapterInfoList!=null){
			re=mChapterInfoMap.get(oci.getId());
		}
		return re;
	}
	
	public int getChapterIndex(String id) {
		int re=0;
		if(id!=null&&mChapterInfoList!=null){
			re=mChapterInfoMap.get(id);
		}
		return re;
	}
	
	public List<Cartoon> getCartoonListFromMap(String chapterId) {
		
		return mShowableMap.get(chapterId);
	}
	
	/**
	 * Uses the record's current chapter; gives null when that chapter is not cached.
	 */
	public List<Cartoon> getCartoonListFromMap() {
		int chapterIndex=readerRecord.getChapterIndex();
		return getCartoonListFromMap(mChapterInfoList.get(chapterIndex).getId());
	}

	public List<OnLineChapterInfo> getmChapterInfoList() {
		return mChapterInfoList;
	}
	

	public int getmChapterSize() {
		return mChapterInfoList.size();
	}

	public static interface ContentCallback {
		

		/**
		 * 章节内容加载成功时调用
		 */
		void onSuccess(String chapterId, int mChapterIndex,List<Cartoon> lst);
		/**
		 * 章节内容加载失败时调用
		 */
		void onError(String chapterId, int mChapterIndex,Throwable e);
		
		/**
		 * 开始加载时调用
		 */
		void onStart(String chapterId);
		/**
		 * 加载结束时调用
		 */
		void onComplete(String chapterId);
	}
}
