package com.pelverix.xsmfyd.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.xsmfyd.model.InvitationFriendConfigInfo;

import java.util.HashMap;
import java.util.Map;

import api.UserApi;

/**
 * 加载邀请好友的配置(api/Free/GetConfigInfo)
 */
public class InvitationFriendConfigTask extends BaseTask<InvitationFriendConfigInfo> {

    @Inject
    UserApi service;

    public InvitationFriendConfigTask(Context context) {
        super(context);
    }

    @Override
    protected InvitationFriendConfigInfo run() throws Exception {
        RequestParam param = RequestParamManager.GET_INVITATION_FRIEND_CONFIG();
        // The request has no parameters of its own, but the empty map is still passed.
        Map<String, Object> params = new HashMap<>();
        // The TypeToken subclass keeps the generic argument, so data parses as
        // InvitationFriendConfigInfo instead of a plain map.
        ResponseModel<InvitationFriendConfigInfo> ret = service.autoStart(param, params,
                new TypeToken<ResponseModel<InvitationFriendConfigInfo>>() {
                }.getType());
        service.checkResult(ret, param);
        return ret.getData();
    }
}
