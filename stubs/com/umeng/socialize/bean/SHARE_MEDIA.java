// Stand-in for umeng share com.umeng.socialize.bean.SHARE_MEDIA (umeng share is not served): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
