/*
 * Loads the stored user, either from the local database only or, when fromServer is set, by
 * logging in again on the server with the saved id and key. A successful server login is saved
 * locally, triggers LoginTask2.refreshUserData and sets userFrom to Server. Otherwise the local
 * user is returned and userFrom stays Locale. loadingUserId exposes the id being logged in on the
 * server, and loggedIn changes only through its setter.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.UserDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.model.UserFrom;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class UserLoadTask extends BaseTask<User> {

    @Inject
    UserDao userDao;

    @Inject
    UserApi apiService;

    boolean fromServer = false;

    private volatile String loadingUserId;

    public UserLoadTask(Context context, boolean fromServer) {
        super(context);
        this.fromServer = fromServer;
    }

    public String getLoadingUserId() {
        return loadingUserId;
    }

    @Override
    public User run() throws Exception {
        return loadUser();
    }

    User localUser = null;

    public User loadUser() throws Exception {
        // Reset at the start, so a repeated run reports Server only when this run got a server
        // user.
        userFrom = UserFrom.Locale;
        User au = AppPreferences.getUser();
        if (au == null) {
            throw new UserNeverLoginedException("用户未登录");
        }
        String userName = au.getUserID();
        String loginKey = au.getLgaxy();
        // Only fails when both are empty. An empty id with a key passes here for a local load but
        // fails below for a server load.
        if (StringUtil.isEmpty(userName) && StringUtil.isEmpty(loginKey)) {
            throw new UserNeverLoginedException("用户未登录");
        }
        // Can be null, and that null is then returned on the local and offline paths.
        localUser = this.userDao.findByUserId(userName);
        User servrerUser = null;

        if (!this.fromServer) {
            userFrom = UserFrom.Locale;
            return localUser;
        }

        if (StringUtil.isEmpty(userName)) {
            throw new Exception("userName is null");
        }

        if (!NetworkUtil.isAvailable(getContext())) {
            return localUser;
        }

        this.loadingUserId = userName;
        // A platform stored on the local user is reused; otherwise one is inferred from the
        // lowercased id.
        String platform = localUser != null && StringUtil.isNotEmpty(localUser.getPlatform()) ? localUser.getPlatform() : null;
        String lowerName = StringUtil.toLowerCase(userName);
        // Up to two login attempts, and the platform chosen in the first pass is reused in the
        // second. A login exception is printed and counts as a failed attempt.
        for (int i = 1; i <= 2; i++) {
            {// 社区登陆
                if (StringUtil.isEmpty(platform)) {
                    // A suffix counts only above a length: more than 10 characters for the first,
                    // more than 30 for the other two. Failing those, a local user with a phone
                    // number gets "phone", and anyone else gets "solnevik".
                    if (lowerName.endsWith("sina") && lowerName.length() > 10) {
                        platform = "sina";
                    } else if (lowerName.endsWith("qq") && lowerName.length() > 30) {
                        platform = "qq";
                    } else if (lowerName.endsWith("weixin") && lowerName.length() > 30) {
                        platform = "weixin";
                    } else {
                        if (localUser != null && StringUtil.isNotEmpty(localUser.getTel())) {
                            platform = "phone";
                        } else {
                            platform = "solnevik";
                        }
                    }
                }
            }

            try {
                servrerUser = this.apiService.login(userName, loginKey, platform, null, "UserLoadTask");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (servrerUser != null) {
                servrerUser.setPlatform(platform);
                break;
            }
        }
        if (servrerUser != null) {

            // For the same user, when the server reports 0 coupons but the local copy has more,
            // the local extra1 value is carried over.
            if (localUser != null && localUser.getUserID().equals(servrerUser.getUserID())) {
                if (localUser.getCoupon() > 0 && servrerUser.getCoupon() == 0) {
                    servrerUser.setExtra1(localUser.getExtra1());
                }
            }

            servrerUser.setLgaxy(loginKey);
            this.userDao.save(servrerUser);
            LoginTask2.refreshUserData(servrerUser.getUserID());
            userFrom = UserFrom.Server;
            return servrerUser;
        } else {
            return localUser;
        }
    }

    public static void recordLoginStat(User user, StatPageType spt, String fromPage, String message) {
        if (user != null) {
            StatRecord record = StatRecord.getNewInstance();
            record.setPage(spt.name());
            record.setParentPage(fromPage);
            record.addParamForPage("login_type", StringUtil.isEmpty(message) ? user.getPlatformText() : message);
            record.addParamForPage("user_id", user.getUserID());
            record.setAction(StatActionType.login.name());
            record.setTarget(StatPageType.page_self.name());
            record.setUserId(user.getUserID());
            SFHelper.addToDB(record);
        }
    }


    private UserFrom userFrom = UserFrom.Locale;

    public UserFrom getUserFrom() {
        return userFrom;
    }

    public static String getLoginTypeText(String userName, User localUser) {
        // The order matters. A phone-number id gives "手机号" (phone number) before any other check,
        // an empty id gives "临时用户" (temporary user), and no local user gives "unknown".
        if (PhoneNumberUtil.isPhoneNumber(userName)) {
            return "手机号";
        }
        if (StringUtil.isEmpty(userName)) {
            return "临时用户";
        }
        if (localUser == null) {
            return "unknown";
        }
        return localUser.getPlatformText();
    }

    @Override
    protected final boolean isOpened() {
        return false;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // A never-logged-in user is an expected outcome, so it is not logged.
        if (!(e instanceof UserNeverLoginedException)) {
            LogUtil.e(tag, "LoginException:", e);
        }
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    boolean loggedIn = false;

    public boolean isFromServer() {
        return fromServer;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
