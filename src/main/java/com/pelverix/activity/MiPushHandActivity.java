/*
 * Handles a tapped push notification by turning its payload into navigation inside MainActivity,
 * and finishes itself on every path. onMessage finishes at once on an empty "body" extra;
 * otherwise it hands the text to handler. The handler parses the text as JSON twice, because the
 * outer object's "body" field holds a second JSON object. If that inner object has "custom", its
 * landing model is queued on MainActivity and either signalled by event or delivered by bringing
 * MainActivity up; otherwise MainActivity is simply started with a notify marker.
 */
package com.pelverix.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.NotifyChildCustom;
import com.pelverix.model.temp.SF;
import com.pelverix.service.SettingService;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONObject;

public class MiPushHandActivity extends UmengNotifyClickActivity {

    private static String TAG = MiPushHandActivity.class.getSimpleName();

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        LogUtil.e(TAG,body);
        if(StringUtil.isEmpty(body)){
            finish();
            return;
        }
        Message message = Message.obtain();
        message.obj = body;
        handler.sendMessage(message);

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * parsing and the activity starts run there. For example {"body":"{\"custom\":\"{...}\"}"}
     * gives an inner object whose custom text Gson reads into NotifyChildCustom.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String body = msg.obj.toString();
            LogUtil.e(TAG,"mHandler.body = " + body);
            try {
                JSONObject jsonObject = new JSONObject(body);
                String msgJson = jsonObject.get("body").toString();
                JSONObject msgBodyObject = new JSONObject(msgJson);
                if (msgBodyObject.has("custom")) {
                    String custom = msgBodyObject.get("custom").toString();
                    NotifyChildCustom notifyChildCustom = GsonUtil.getGson().fromJson(custom, NotifyChildCustom.class);
                    MsgLandModel land = notifyChildCustom.getLand();
                    land.setSf(SF.create("001"));
                    land.setFrom(1);
                    // The land is queued before either branch, so both only need to signal
                    // MainActivity.
                    MainActivity.addPendingLand(land);
                    if (MainActivity.isForeground()) {
                        BaseEvent brE = new BaseEvent(BaseActivity.findLocation(MainActivity.class), SettingService.SETTING_CODE_HANDLE_LAND);
                        SupperApplication.getDefaultMessageSender().sendEvent(brE);
                    } else {
                        Intent intent = MainActivity.createSingleTopIntent(SupperApplication.getInstance());
                        SupperApplication.getInstance().startActivity(intent);
                    }
                } else {
                    Intent intent = MainActivity.createIntent(MiPushHandActivity.this);
                    intent.putExtra("start_from_url","notify");
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Finishes whether parsing succeeded or threw.
                finish();
            }
        }
    };
}
