/*
 * Supplies the per-channel item of a user-center configuration and keeps it in the static
 * configItem for getConfigItem. loadConfigItem first tries a local JSON file and uses it only when
 * it is under four hours old and matches the current version code. Otherwise it reads cached text
 * keyed by "cfg_usercenter_" plus the version code, writes it back to the file and picks the item
 * for the app's channel. parseAndSave does the same with JSON handed in by the caller. Both
 * methods run under one lock, so their file reads and writes do not interleave.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.UmengOnLineConfig;
import com.pelverix.model.UmengOnLineConfigItem;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import api.UmengConfigService;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class OnlineConfigTask extends BaseTask
{
    /**
     * Volatile, so getConfigItem sees the latest item set on another thread without taking the
     * lock.
     */
    private static volatile UmengOnLineConfigItem configItem = null;
    private static final Object lock = new Object();

    @Override
    public Object run() throws Exception
    {
        return loadConfigItem();
    }

    public OnlineConfigTask(Context context)
    {
        super(context);
    }

    public UmengOnLineConfigItem loadConfigItem() throws Exception
    {

        synchronized (lock)
        {
            int versionCode = SettingService.getVersionCode();
            String channel = SupperApplication.getChannel();
            String cfgPath = PathUtil.getUmengUserCenterCfgPath();

            File cfgFile = new File(cfgPath);

            try
            {
                // A missing or zero-length file falls through to the cached text.
                if (cfgFile.exists() && cfgFile.length() > 0)
                {
                    String configText = FileUtil.getTextByFilePath(cfgPath);
                    UmengOnLineConfig config = GsonUtil.getGson().fromJson(configText, UmengOnLineConfig.class);
                    // Age is measured from the lastUpdateTime stored in the file; with 5 hours
                    // elapsed the file is skipped even when the version matches.
                    long interval = System.currentTimeMillis() - config.getLastUpdateTime();
                    if (config != null && interval < TimeUnit.HOURS.toMillis(4) && String.valueOf(versionCode).equalsIgnoreCase(config.getVersionId()))
                    {
                        configItem = config.getItemByChannelId(channel);
                        return configItem;
                    }
                }
            }
            catch (Exception e)
            {
                // A file that cannot be read or parsed is deleted, and the cached text is tried
                // next.
                IOUtil.deleteFile(cfgFile);
            }

            String f = UmengConfigService.readCachedText(getContext(), "cfg_usercenter_" + versionCode);

            // Null or whitespace-only text returns null and leaves the previous configItem in
            // place.
            if (f == null || f.trim().length() == 0)
                // 未下载成功
            {
                return null;
            }
            else
            {
                UmengOnLineConfig config = GsonUtil.getGson().fromJson(f, UmengOnLineConfig.class);
                if (config == null)
                {
                    return null;
                }
                String cfg = null;
                try
                {
                    cfg = GsonUtil.getGson().toJson(config);
                    FileUtil.saveTextToFilePath(cfgPath, cfg);
                }
                catch (Exception e)
                {
                    // A failed write removes the file at cfgPath, but the parsed config is still
                    // used below.
                    IOUtil.delete(cfgPath);
                }
                configItem = config.getItemByChannelId(channel);
                return configItem;
            }
        }
    }

    @Override
    protected boolean isOpened()
    {
        return false;
    }

    public static UmengOnLineConfigItem getConfigItem()
    {
        return configItem;
    }

    public static UmengOnLineConfigItem parseAndSave(String jsonConfig)
    {
        // Empty input returns null before taking the lock and leaves the previous configItem
        // unchanged.
        if(jsonConfig==null||jsonConfig.trim().length()==0)
        {
            return null;
        }
        synchronized (lock)
        {
            try
            {
                String cfgPath = PathUtil.getUmengUserCenterCfgPath();
                String channel = SupperApplication.getChannel();
                UmengOnLineConfig config = GsonUtil.getGson().fromJson(jsonConfig, UmengOnLineConfig.class);
                if (config != null)
                {
                    configItem = config.getItemByChannelId(channel);
                    String cfg = GsonUtil.getGson().toJson(config);
                    FileUtil.saveTextToFilePath(cfgPath, cfg);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // If parsing throws, the earlier configItem is returned; if only the write fails, the
            // new item has already been set.
            return configItem;
        }
    }

}
