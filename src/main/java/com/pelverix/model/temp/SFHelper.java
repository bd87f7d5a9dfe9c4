/*
 * Queues statistics records into a local store and uploads them in batches on a shared fixed-size
 * pool, next to a fire-and-forget user-source upload. addToDB and submitForStatRecord each queue a
 * SaveStatRecordRunnable, which may save a record, sometimes prunes the store, and then, when the
 * network is reachable, calls uploadToServer and retryToServer. Both of those go through runChild,
 * which repeatedly takes matching records, marks them, uploads them, and then deletes them or
 * marks them failed. Every DAO call in runChild, and the save, holds the static db_lock.
 */
package com.pelverix.model.temp;

import api.UserApi;

import com.core.sdk.core.LogUtil;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.StatRecordDao;
import com.pelverix.model.AppContast;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.util.AppPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 上报流程：
 * 1.上报的时候,默认查询UPLOAD_WAIT状态的记录
 * 2.上报成功，直接删除记录
 * 3.上报失败，修改id对应记录的状态为UPLOAD_FAIL，上报次数+1，超过3次的记录会被删除
 */
public class SFHelper implements Serializable {
    private static final String TAG = "SFHelper";
    private static final long serialVersionUID = 1L;
    private final static ExecutorService executor = Executors.newFixedThreadPool(getMaxPoolSize());
    /**
     * Held around every StatRecordDao call in runChild and around the save, so a batch is queried
     * and re-marked as one step even when several pool tasks run at once.
     */
    private final static Object db_lock=new Object();
    /**
     * Numbers each SaveStatRecordRunnable run so its start and end log lines can be paired.
     */
    private final static AtomicLong aIndex=new AtomicLong(0);
    /**
     * Pool size is the task-service core size plus one, with the core size tripled first in debug
     * mode; a core size of 4 gives 5 threads normally and 13 in debug.
     */
    private static int getMaxPoolSize(){
        return (AppContast.isDebugModel()?3:1)*TaskService.getCorePoolSize()+1;
    }

    private final static UserApi uploader=new UserApi();

    /**
     * Any exception from the upload is printed and dropped, so a failure is neither retried nor
     * seen by the caller.
     */
    private static class UploadRunnable implements Runnable{

        private TempUserSourceParam tusp;

        private UploadRunnable(TempUserSourceParam tusp) {
            this.tusp = tusp;
        }

        @Override
        public void run() {
            try {
                uploader.createUserSource(tusp);
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    public static void submit(TempUserSourceParam tusp){
        if(executor != null && tusp != null){
            executor.submit(new UploadRunnable(tusp));
        }
    }

    /**
     * Only non-null records that pass isTempValid are queued. The record's own mode is used if it
     * has one, otherwise upload_max, which holds uploads back until a full batch has built up.
     */
    public static void addToDB(StatRecord sr){
        if(sr != null && executor != null && sr.isTempValid()){
            try {
                Upload_Mode mode= Upload_Mode.upload_max;
                if(sr.getUploadMode()!=null){
                    mode=sr.getUploadMode();
                }
                executor.submit(new SaveStatRecordRunnable(sr,mode));
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     * Queues a run with no record and upload_any mode, which forces pruning and sends whatever is
     * pending, however few.
     */
    public static void submitForStatRecord(){
        if(executor != null){
            try {
                executor.submit(new SaveStatRecordRunnable(null,Upload_Mode.upload_any));
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    private static void uploadToServer(Upload_Mode mode){
        String result=runChild(Upload_Status.upload_wait,0,mode);
        LogUtil.e(TAG,"============================uploadToServer(),result = "+result);
    }

    /**
     * Retries failed records one count at a time, 1 to 3, always in upload_any mode so that a
     * single record is sent once its backoff has passed.
     */
    private static void retryToServer(){
        for(int i=1;i<=3;i++){
            String result=runChild(Upload_Status.upload_fail,i,Upload_Mode.upload_any);
            LogUtil.e(TAG,"=========retryToServer(),result = "+result);
        }
    }


    /**
     * Returns "[code|total],UPLOAD_STATUS=..,UPLOAD_MODE=..", where total counts records deleted
     * after successful uploads and code is the last one set: -1 nothing matched, -2 too few for
     * upload_max, -3 all still backing off, -4 an upload failed, -5 ten rounds, -6 an exception,
     * -7 two upload errors.
     */
    private static String runChild(Upload_Status status,int uploadCount,Upload_Mode mode){
        int ucSum=0,res_code=0,total_uploaded=0,err_count=0;
        boolean isDebug=AppContast.isDebugModel();
        // Backoff windows by submit count: count 1 waits 10 minutes, count 2 waits an hour and
        // count 3 waits a day (24*p2); debug mode shrinks these to 1, 2 and 3 minutes.
        long p1=isDebug?60*1000l:10*60*1000l;
        long p2=isDebug?120l*1000l:60l*60l*1000l;
        long p3=isDebug?180l*1000l:24l*p2;//24h
        int S=status.value;
        UmengAllConfig umengAllConfig=AppPreferences.getUmengConfig();
        //针对最大上传模式
        long max_upload_count=Math.max(isDebug?1:umengAllConfig.getA16(),1);
        while(true) {
            try {
                List<String> ids = new ArrayList<>();
                List<String> delByIds = new ArrayList<>();
                List<StatRecord> uploadList = new ArrayList<>();
                int curU;
                synchronized (db_lock) {
                    //1.查询指定状态和上报次数的记录,进行上传
                    List<StatRecord> statRecordList = StatRecordDao.findByStatusAndUploadCount(S, uploadCount);
                    if (statRecordList == null || statRecordList.size() <= 0) {
                        res_code = -1;//没有任何值
                        break;
                    }
                    // For example, with a batch size of 20 and 12 matching records, the run
                    // returns -2 and the records wait for a later task.
                    if (mode== Upload_Mode.upload_max){//针对最大上传模式
                        if (statRecordList.size()<max_upload_count){
                            res_code=-2;
                            break;
                        }
                    }
                    long curT = System.currentTimeMillis();
                    // The first record's submit count sets the backoff for every record in the
                    // list; at count 0 no window applies, so all of them are eligible.
                    curU = statRecordList.get(0).getTempSubmitCount();
                    for(StatRecord sr : statRecordList) {
                        long t1 = Math.abs(curT - sr.getTempSubmitTime());
                        if ((curU == 1 && t1 < p1) || (curU == 2 && t1 < p2) || (curU == 3 && t1 < p3)) {
                            continue;
                        }
                        if (curU > 3) {
                            delByIds.add(sr.getTempRid());
                            continue;
                        }
                        LogUtil.e(TAG,"runChild(),id="+sr.getTempRid()+",status="+sr.getTempStatus()+",uc="+sr.getTempSubmitCount()+",cur_upload_count="+curU);
                        ids.add(sr.getTempRid());
                        uploadList.add(sr);
                        // Filling stops at a full batch; the rest stay for the next round.
                        if(ids.size() >= max_upload_count) {
                            break;
                        }
                    }
                    if(ids.size() > 0) {
                        StatRecordDao.updateStatusByRids(1,ids);
                    }
                    if(delByIds.size() > 0) {
                        LogUtil.e(TAG, "runChild(),deleteByIds=" + GsonUtil.getGson().toJson(delByIds));
                        StatRecordDao.deleteByIds(delByIds);
                    }
                }
                // -3 ends the run when every record is still inside its backoff window, which
                // would otherwise loop without progress.
                if (uploadList.size()<=0){
                    res_code=-3;//获取不到需要上传的，马上退出
                    break;
                }
                boolean uploaded=false;
                Map<String,String> extMap=new HashMap<>();
                try {
                    // The network call runs outside db_lock, so other tasks can keep saving while
                    // it waits; a thrown exception counts both as a failed upload and toward the
                    // -7 cap.
                    uploaded=uploader.reportStats(uploadList);
                }catch (Exception e){
                    err_count++;
                    extMap.put("err_msg",e.getMessage());
                }
                ucSum++;
                LogUtil.e(TAG,"runChild(),uploaded="+uploaded+",uploadList.size()="+uploadList.size());
                if(uploaded) {
                    synchronized (db_lock) {
                        total_uploaded+=ids.size();
                        StatRecordDao.deleteByIds(ids);
                        if (mode== Upload_Mode.upload_max){//针对最大上传模式
                            // upload_max stops once less than a full batch remains with this
                            // status; upload_any keeps looping until the query comes back empty
                            // (-1).
                            long curCount= StatRecordDao.countByStatus(S);
                            if (curCount<max_upload_count){
                                break;
                            }
                        }

                    }
                }else {
                    // The batch is marked upload_fail with its count raised by one and its time
                    // reset, so a count-0 failure becomes count 1 and is retried by retryToServer
                    // after 10 minutes.
                    res_code=-4;//上传失败
                    synchronized (db_lock) {
                        StatRecordDao.updateUploadStatus(Upload_Status.upload_fail.value, ids, curU + 1, System.currentTimeMillis());
                    }
                }
                // Every round that reaches the upload counts here, success or not, which keeps one
                // pool thread from being held indefinitely.
                if (ucSum>=10){
                    res_code=-5;//执行超10次，马上退出，不允许死循环
                    break;
                }
                if (err_count>=2){
                    res_code=-7;//上报出错达2次，马上退出
                    break;
                }
            }catch (Exception e){
                String err_info= ExceptionUtil.getStackTrace(e);
                LogUtil.e(TAG,"runChild(),err="+err_info);
                // An exception here counts toward ucSum, so a DAO call that throws repeatedly
                // ends the loop once the attempt cap is reached.
                res_code=-6;//捕获的异常，继续下一轮
                ucSum++;
                if (ucSum>=10){
                    break;
                }
            }
        }
        return "["+res_code+"|"+total_uploaded+"],UPLOAD_STATUS="+status.value+",UPLOAD_MODE="+mode.name();
    }



    private static class SaveStatRecordRunnable implements Runnable{

        private StatRecord sr;
        private final Upload_Mode mode;

        private SaveStatRecordRunnable(StatRecord sr,Upload_Mode mode) {
            this.sr = sr;
            this.mode=mode;
        }

        @Override
        public void run() {
            long taskId=aIndex.incrementAndGet();
            LogUtil.e(TAG,"====================================="+"["+taskId+"_开始"+"]====================================");
            boolean haveNetwork;
            try {
                haveNetwork=NetworkUtil.isAvailable(SupperApplication.getInstance());
            }catch (Exception e){
                e.printStackTrace();
                haveNetwork=true;
            }
            UmengAllConfig umengAllConfig=AppPreferences.getUmengConfig();
            try {
                // The record is stored only when getA18() returns 1; otherwise it is dropped, but
                // the upload passes still run for records already stored.
                if(sr != null && (umengAllConfig.getA18()==1)) {
                    boolean res=false;
                    synchronized(db_lock) {
                        //本地先保存数据
                        res = StatRecordDao.save(sr);
                    }
                    LogUtil.e(TAG, "run(),added=" + res);
                }
                long curTime=System.currentTimeMillis();
                //清理无效记录和超量记录
                if(mode== Upload_Mode.upload_any || (curTime % 10 == 0)) {
                    LogUtil.e(TAG, "=========run(),deleteInvalidIds(),del=" + StatRecordDao.deleteExceedingUploadCount());
                    LogUtil.e(TAG, "=========run(),deleteInvalidIdsOnDataTooLarge(),del=" + StatRecordDao.trimToLimit(umengAllConfig.getA17()));
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Placed in finally so that a failed save or prune does not skip the upload: first
                // the waiting records in this task's mode, then the failed ones by count.
                if(haveNetwork) {
                    uploadToServer(mode);
                    retryToServer();
                }
            }
            LogUtil.e(TAG,"====================================="+"["+taskId+"_结束"+"]====================================");
        }
    }



}
