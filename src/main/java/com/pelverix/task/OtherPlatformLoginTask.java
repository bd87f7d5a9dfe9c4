/*
 * Logs in with a third-party platform identity. registerByOpenId must first return a usable token;
 * then the user API's login is called, and the returned user is passed with the AccountManager and
 * user DAO to createOrUpdateAccount before a login event is sent and user data is refreshed. The
 * user stored in preferences before login is kept so that the success toast can report coins moved
 * from a temporary user to the new account.
 */
package com.pelverix.task;

import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class OtherPlatformLoginTask extends BaseTask {

    @Inject
    AccountManager accountManager;

    @Inject
    api.UserApi userApi;

    @Inject
    UserDao userDao;

    String openId;
    String nickName;
    String avatarUrl;
    String platformUserId;

    String accessToken;
    //默认为微信登录
    String platform = "weixin";

    public OtherPlatformLoginTask(Context context, ShareLoginInfo shareLoginInfo) {
        super(context);
        // Open id and platform user id are lower-cased by the base helper; on this path the access
        // token stays null.
        this.openId = this.toLowerCase(shareLoginInfo.account);
        this.nickName = shareLoginInfo.nickName;
        this.avatarUrl = shareLoginInfo.avatarUrl;
        this.platformUserId = this.toLowerCase(shareLoginInfo.platformId);

        this.platform = shareLoginInfo.platform;
    }

    public OtherPlatformLoginTask(Context context, String openId, String nickName, String avatarUrl, String platformUserId, SHARE_MEDIA platform, String accessToken) {
        super(context);
        this.openId = this.toLowerCase(openId);
        // Concatenating with "" turns a null nickname or avatar into the text "null" instead of
        // null.
        this.nickName = "" + nickName;
        this.avatarUrl = "" + avatarUrl;
        this.platformUserId = this.toLowerCase(platformUserId);
        this.accessToken = accessToken;

        if (platform == SHARE_MEDIA.QZONE || platform == SHARE_MEDIA.QQ) {
            this.platform = "qq";
        } else if (platform == SHARE_MEDIA.SINA) {
            this.platform = "sina";
        } else if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            this.platform = "weixin";
        }
    }

    private String token = "";

    @Override
    public Object run() throws Exception {
        return loginAndCreateAccount();
    }

    public User loginAndCreateAccount() throws Exception {

        token = userApi.registerByOpenId(openId, nickName, avatarUrl);
        // A null, empty or "error" token (any case, surrounding spaces ignored) fails before login
        // is attempted.
        if (StringUtil.isEmpty(token) || "error".equalsIgnoreCase(token.trim())) {
            throw new Exception("登录失败！");
        }
        // Read before login so showLoginToast can compare the previous user with the newly
        // logged-in one.
        user = AppPreferences.getUser();

        String tempUserId = platformUserId;

        User afterLoginedUser = userApi.login(openId, tempUserId, platform, accessToken, "UserOtherPlatformLoginTask");

        afterLoginedUser.setPlatform(platform);

        afterLoginedUser.setLgaxy(tempUserId);

        afterLoginedUser.setExtra2(accessToken);

        createOrUpdateAccount(afterLoginedUser, openId, accountManager, userDao);

        SettingService.sendLoginEvent(BaseApplication.getDefaultMessageSender(), afterLoginedUser.getUserID(), tempUserId);
        LoginTask2.refreshUserData(afterLoginedUser.getUserID());
        return afterLoginedUser;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    private User user = null;

    @Override
    protected void onSuccess(Object o) throws Exception {
        showLoginToast((User) o);
    }

    protected void showLoginToast(User u) throws Exception {
        super.onSuccess(u);
        if (u != null) {
            String tipMsg = u.getTempNickNameBy() + "登录成功";
            // The transfer message replaces the default only when the previous user was a real
            // temporary user with at least one coin, the new user id differs ignoring case, login
            // reported "true" success, and the new user is not temporary; e.g. 12.7 coins show as
            // 12.
            if (user != null && user.getAndroidGoldNum() >= 1F && user.isReallyTempUser()) {
                if (!u.getUserID().equalsIgnoreCase(user.getUserID()) && "true".equalsIgnoreCase(u.getIsSuccess()) && !u.isReallyTempUser()) {
                    int goldNum = (int) user.getAndroidGoldNum();
                    tipMsg = user.getTempNickNameBy() + "的" + goldNum + "金币已转移至帐户:" + u.getNickName();
                }
            }
            if (StringUtil.isNotEmpty(tipMsg)) {
                ToastUtil.show(SupperApplication.getInstance(), tipMsg, 1);
            }
        }
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getToken() {
        return token;
    }

    /**
     * 分享登录信息
     */
    public static class ShareLoginInfo {
        /**
         * 帐号
         */
        public String account;

        /**
         * 昵称
         */
        public String nickName;

        /**
         * 头像URL
         */
        public String avatarUrl;

        /**
         * 平台用户id
         */
        public String platformId;

        /**
         * 平台,qq,weixin,sina等
         */
        public String platform;

        /**
         * 额外的内容
         */
        public Object extra;
    }
}
