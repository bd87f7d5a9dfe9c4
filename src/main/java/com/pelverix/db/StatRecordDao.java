/*
 * Keeps a local table of stat records keyed by rid, each tracked by status and upload_count.
 * Callers save records, fetch them by status and upload count, and mark batches with
 * updateUploadStatus or updateStatusByRids. Records are removed by id, by upload_count above
 * three, or by trimming the table to a size limit. Every method uses one static Dao built lazily
 * from the application's DbHelper.
 */
package com.pelverix.db;

import com.pelverix.base.SupperApplication;
import com.pelverix.model.tj.StatRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatRecordDao {

    private static volatile Dao<StatRecord, String> dao = null;

    public static List<StatRecord> findAll() throws Exception {
        return getDao().queryForAll();
    }

    /**
     * An uploadCount of zero or less drops that filter, so only status must match. Both filters
     * test exact equality.
     */
    public static List<StatRecord> findByStatusAndUploadCount(int status, int uploadCount) throws Exception {
        Map<String, Object> params=new HashMap<>();
        params.put("status", status);
        if(uploadCount>0){
            params.put("upload_count",uploadCount);
        }
        return getDao().queryForFieldValues(params);
    }

    public static List<String> findRidsByStatusAndUploadCount(int status, int uploadCount)throws Exception{
        // Both numbers are sent as strings because queryRaw takes string parameters. Only the
        // first column, rid, of each row is kept.
        GenericRawResults<String[]> rawResults = getDao().queryRaw("select rid from tj_stat_record where status = ? and upload_count = ?",status+"",uploadCount+"");
        List<String[]> results = rawResults.getResults();
        List<String> returnResults=new ArrayList<>();
        if(results != null && results.size() > 0){
            for(String[] rs:results){
                returnResults.add(rs[0]);
            }
        }
        return returnResults;
    }

    public static long countByStatus(int status) throws Exception {
        QueryBuilder<StatRecord, String> qb = getDao().queryBuilder();
        qb.setWhere(qb.where().eq("status", status));
        return qb.countOf();
    }

    public static boolean save(StatRecord record) {
        boolean rs = false;
        if (record != null) {
            // setupParams runs first, and a tempCreateTime of zero or less is set to the current
            // time before writing. Any exception is printed and the method returns false.
            record.setupParams();
            Dao.CreateOrUpdateStatus status = null;
            try {
                if (record.getTempCreateTime() <= 0) record.setTempCreateTime(System.currentTimeMillis());
                status = getDao().createOrUpdate(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
            rs = status != null && (status.isCreated() || status.isUpdated());
        }
        return rs;
    }

    public static int deleteByIds(List<String> rids) throws Exception {
        return getDao().deleteIds(rids);
    }

    public static int deleteExceedingUploadCount() {
        int code = -1;
        try {
            DeleteBuilder<StatRecord, String> db = getDao().deleteBuilder();
            Where<StatRecord, String> dwhere = db.where();
            dwhere.gt("upload_count", 3);
            db.setWhere(dwhere);
            // Deletes rows with upload_count greater than 3 and returns how many were removed. A
            // result of -1 means the delete threw.
            code = db.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns -1 or -2 when the table already holds no more than limit rows, and -200 when a query
     * outside the first delete throws. Otherwise it returns the delete's reported row count, or
     * the leftover -100 or 0 when the fallback finds no create_time to cut at.
     */
    public static int trimToLimit(int limit){
        int rs=-100;
        try{
            try{
                long count=getDao().countOf();
                if(count<=limit)return -1;
                //删除最早创建的多余的
                long diffCount=count-limit;
                rs=getDao().executeRaw("delete from tj_stat_record where rid in ( select rid from tj_stat_record order by  limit 0 , ? )",diffCount+"");
            }catch (Exception e){
            }
            // An exception from the first delete is dropped, which leaves rs at -100. So a failed
            // or empty first attempt always falls through to the create_time pass.
            if(rs<=0){
                long count=getDao().countOf();
                if(count<=limit){
                    rs=-2;
                }else{
                    //删除最早创建的多余的
                    long diffIdx=count-limit;
                    // This reads the create_time at offset count minus limit in ascending order.
                    // With 105 rows and a limit of 100, it reads the sixth-oldest time, and the
                    // delete below removes every row at or before it: six rows, or more when times
                    // repeat.
                    GenericRawResults<String[]> ds=getDao().queryRaw("select create_time from tj_stat_record order by create_time asc limit ?,1",diffIdx+"");
                    String[] crs=ds.getFirstResult();
                    String ct="";
                    if(crs!=null&&crs.length>0){
                        ct=crs[0];
                        rs=getDao().executeRaw("delete from tj_stat_record where create_time <= ?",ct);
                    }
                }
            }
        }catch (Exception e){
            rs=-200;
        }
        return rs;
    }

    public static int updateUploadStatus(int status,List<String> rids,int uploadCount,long uploadTime) throws Exception{
        // A null or empty rid list returns 0 without building a query. updateStatusByRids does the
        // same.
        if(rids==null||rids.size()==0)return 0;
        UpdateBuilder<StatRecord, String> ub= getDao().updateBuilder();
        Where<StatRecord, String> where=ub.where().in("rid",rids);
        // All matched rows get the same status, upload_count and upload_time in one UPDATE. The
        // return value is the number of rows changed.
        ub.updateColumnValue("status",status);
        ub.updateColumnValue("upload_count",uploadCount);
        ub.updateColumnValue("upload_time",uploadTime);
        ub.setWhere(where);
        return ub.update();
    }

    public static int updateStatusByRids(int status,List<String> rids)throws Exception{
        if(rids==null||rids.size()==0)return 0;
        UpdateBuilder<StatRecord, String> ub= getDao().updateBuilder();
        Where<StatRecord, String> where=ub.where().in("rid",rids);
        ub.updateColumnValue("status",status);
        ub.setWhere(where);
        return ub.update();
    }


    private static Dao<StatRecord, String> getDao() throws Exception {
        // Resolved from the SupperApplication instance on first use and kept in the static field
        // for later calls.
        if (dao == null) {
            SupperApplication app = SupperApplication.getInstance();
            dao = DbHelper.getInstance(app).getDao(StatRecord.class);
        }
        return dao;
    }

}
