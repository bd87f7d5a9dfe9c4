package com.pelverix.task;

/**
 * 账号相关的数据
 */
public class AccountTasks {

    /**
     * 第三方账号登录得到的用户信息
     */
    public static class AccountInfo {
        /**
         * Plain holder with public fields. Each field stays null until the caller sets it.
         */
        public String userId;
        public String nickName;
        public String avatarUrl;
        public String channel;
    }
}
