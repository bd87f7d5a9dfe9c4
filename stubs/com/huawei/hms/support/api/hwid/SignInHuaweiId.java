// Stand-in for Huawei HMS 2.x com.huawei.hms.support.api.hwid.SignInHuaweiId: a signed-in Huawei account.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {

    private final String displayName;
    private final String openId;
    private final String photoUrl;

    public SignInHuaweiId(String displayName, String openId, String photoUrl) {
        this.displayName = displayName;
        this.openId = openId;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
