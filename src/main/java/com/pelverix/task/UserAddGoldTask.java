/*
 * Reports a completed reward task (share, bind or fr) for the logged-in account to UserApi and
 * returns the server's result map. A share report is refused locally once the day's share task is
 * recorded as finished. A report whose returned coupon value is non-zero bumps the local share
 * count. The account name is stored in userId, which getUserId returns after run.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.ShareInfo;
import com.pelverix.util.AppPreferences;

import java.util.Map;

import api.UserApi;

public class UserAddGoldTask extends AccountAuthenticatedTask<Map<String,Integer>>{

    public static enum ProductId
    {
        share, bind,fr
    }

    private ProductId type;

    @Inject
    UserApi mService;

    @Inject
    UserDao userDao;

    public String userId;

    /**
     * Serialises the check, the report and the count update within one task instance; it is not
     * static, so separate instances do not share it.
     */
    private final Object lockObjectForAddCoin=new Object();

    @Override
    public String getUserId() {
        return this.userId;
    }

    public UserAddGoldTask(Context context,ProductId type) {
        super(context);
        this.type=type;
    }


    @Override
    protected Map<String,Integer> run(Account account) throws Exception {
       userId =account.name;

        // An empty account name yields null without contacting the server.
        if(StringUtil.isEmpty(userId)){
            return null;
        }

        String ptype=this.type.name();

        Map<String,Integer> userAddGold=null;
        synchronized (lockObjectForAddCoin){
            if(this.type==ProductId.share)
            {

                    ShareInfo shareInfo= AppPreferences.getShareCountRecord();
                    // Throws before reporting, so no request is sent for a daily share that is
                    // already finished.
                    if(shareInfo!=null&&shareInfo.isFinishedByTask()){
                        throw new Exception("今日分享任务已完成");
                    }

            }
            userAddGold=mService.reportTaskSuccess(account.name,ptype);
            // Only share reports update the share count, and only when the returned coupon value
            // is non-zero; a failed update is printed and ignored.
            if(userAddGold.get("coupon")!=0){
                if(this.type==ProductId.share){
                    try {
                        AppPreferences.updateShareCount(account.name);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return userAddGold;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
