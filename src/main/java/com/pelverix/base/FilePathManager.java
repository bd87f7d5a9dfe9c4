/*
 * Lazy singleton that resolves three storage roots once from the application context. These are
 * the external cache dir, the external files dir, and a package-named folder on mounted shared
 * storage. The constructor fills the static path fields and then creates each non-empty directory,
 * logging any failure. The public getters map a deletion mode to one of these paths.
 */
package com.pelverix.base;

import android.content.Context;
import android.os.Environment;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;

import java.io.File;

/**
 * 文件路径管理
 *
 */
public class FilePathManager {
    private static final String TAG = FilePathManager.class.getSimpleName();

    /**
     * Holder idiom: the instance, and with it the directory setup, is created on the first call,
     * thread-safely through class initialization.
     */
    public static FilePathManager getInstance(){
        return SingletonHolder.instance;
    }

    private static class SingletonHolder{
        private static FilePathManager instance= new FilePathManager();
    }

    private FilePathManager(){
        Context context= SupperApplication.getInstance();



        File m_cacheDir = context.getExternalCacheDir();
        // These calls return null when external storage is unavailable, which leaves the path null
        // and makes its getter return null.
        if(m_cacheDir!=null){
            cacheDir=m_cacheDir.getAbsolutePath();
        }

        File m_filesDir=context.getExternalFilesDir(null);
        if(m_filesDir!=null){
            filesDir=m_filesDir.getAbsolutePath();
        }

        // Only mounted shared storage gets the package-named folder, built as the storage root
        // plus "/" plus the package name.
        if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
            File f = Environment.getExternalStorageDirectory();
            if (f != null) {
                sdcardDir = f.getAbsolutePath() + "/" + context.getPackageName();
            }
        }
        createDirs();
    }

    /**
     * 删除模式
     */
    private enum FileDelMode{
        /** 清除缓存时清除 */
        del_on_clear_cache,
        /** 卸载时清除 */
        del_on_uninstall,
        /** 用户手动删除 */
        del_on_user
    }

    private void createDirs(){
        String[] dirs={cacheDir,filesDir,sdcardDir};
        for(String dir:dirs){
            if(StringUtil.isNotEmpty(dir)){
                boolean r= IOUtil.mkDir(dir);
                if(!r){
                    LogUtil.e(TAG, dir + " create failed");
                }
            }else {
                // For a missing path this logs "null is empty", and the loop continues with the
                // remaining dirs.
                LogUtil.e(TAG, dir + " is empty");
            }
        }
    }

    /**
     * These fields are static but written only by the constructor, so they are filled only after
     * getInstance has run.
     */
    private static String cacheDir=null;
    private static String filesDir=null;
    private static String sdcardDir=null;

    private String getDirForMode(FileDelMode mode){
        // Any mode that matches none of the branches falls back to the cache dir.
        String dir=cacheDir;
        if(mode==FileDelMode.del_on_clear_cache){
            dir=cacheDir;
        }else if(mode==FileDelMode.del_on_uninstall){
            dir=filesDir;
        }else if(mode==FileDelMode.del_on_user){
            dir=sdcardDir;
        }
        return dir;
    }

    public String getCacheDir() {
        return getDirForMode(FileDelMode.del_on_clear_cache);
    }

    public String getFilesDir() {
        return getDirForMode(FileDelMode.del_on_uninstall);
    }

    public String getSdcardDir() {
        return getDirForMode(FileDelMode.del_on_user);
    }
}
