/*
 * Two hooks for configuring a ShareHelper: one general, and one given a specific SHARE_MEDIA
 * target.
 */
package com.pelverix.common;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.pelverix.activity.ShareHelper;

public interface ShareCallback {

    public void prepare(ShareHelper shareHelper);

    public void prepareForMedia(SHARE_MEDIA share_media, ShareHelper shareHelper);

}
