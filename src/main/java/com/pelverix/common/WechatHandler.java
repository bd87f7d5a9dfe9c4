package com.pelverix.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.core.sdk.utils.ToastUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 打开微信时
 */
public class WechatHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, Activity context, Map<String, String> extInfo) {
        if (!url.startsWith("protocol://wechat")) {
            return false;
        }
        boolean isInstalledWeixin=UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN);
        if(!isInstalledWeixin){
            ToastUtil.show(context,"请先安装微信客户端!");
            return true;
        }
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = "示例阅读";
        myClipboard.setText(text);
        ToastUtil.show(context, "已复制示例阅读,进入微信粘贴进行搜索");
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setComponent(cmp);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK places the WeChat screen in its own task instead of this activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
