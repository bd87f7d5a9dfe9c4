/*
 * Backs up the app database as a task: it runs a cache cleanup, copies between the ireader.db file
 * and the path from PathUtil.getBackupDbPath, then zips the whole app directory and returns the
 * zip's absolute path.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;

import java.io.File;

import org.zeroturnaround.zip.ZipUtil;

public class BackupDatabaseTask extends BaseTask<String> {

    @Override
    protected String run() throws Exception {
        return this.backupDatabase();
    }

    public BackupDatabaseTask(Context context) {
        super(context);
    }

    protected String backupDatabase() throws Exception {
        // Cleanup errors are printed and ignored, so a failed clean never stops the backup.
        try {
            new CleanCacheTask(this.getContext(),true).cleanCache();
        }catch (Exception e){
            e.printStackTrace();
        }
        String databasePath=getContext().getDatabasePath("ireader.db").getAbsolutePath();
        File file=new File(databasePath);
        File backupDB=new File(PathUtil.getBackupDbPath());
        // An absent or zero-length database file fails the task before any copy or zip is made.
        if(file.exists()&&file.length()>0){
            // A false return from the copy throws, so no zip is made.
            if(!IOUtil.copyFile(backupDB.getAbsolutePath(), databasePath)){
                throw new Exception("数据库备份失败");
            }
        }else{
            throw new Exception("数据库备份失败");
        }
        File deskFold=new File(PathUtil.getAppDir());
        String zipPath=PathUtil.getBackupZipPath();
        File zipFile=new File(zipPath);
        ZipUtil.pack(deskFold,zipFile);
        return zipFile.getAbsolutePath();
    }

}
