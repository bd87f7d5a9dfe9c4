// Stand-in for umeng share com.umeng.socialize.media.WBShareCallBackActivity: the screen Weibo returns to after a
// share; with no Weibo SDK there is no result to deliver, so it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
