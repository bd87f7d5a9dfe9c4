/*
 * Empty subclass that takes all Weibo share callback behaviour from Umeng's activity.
 */
package com.pelverix.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
