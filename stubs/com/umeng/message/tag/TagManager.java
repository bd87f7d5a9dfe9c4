// Stand-in for umeng push com.umeng.message.tag.TagManager (plain): there is no push server to send tags to, so an
// update reports failure.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public void update(TCallBack callBack, String... tags) {
        if (callBack != null) {
            callBack.onMessage(false, new ITagManager.Result("fail", "no push service"));
        }
    }
}
