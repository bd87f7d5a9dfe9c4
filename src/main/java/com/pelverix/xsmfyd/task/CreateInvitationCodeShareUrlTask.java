package com.pelverix.xsmfyd.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.xsmfyd.model.InvitationCodeInfo;

import java.util.HashMap;
import java.util.Map;

import api.UserApi;

/**
 * 为分享的书新建一个邀请码(/api/Invitation/Create), 分享链接带上这个码
 */
public class CreateInvitationCodeShareUrlTask extends BaseTask<InvitationCodeInfo> {

    @Inject
    UserApi service;

    private final String bookId;

    public CreateInvitationCodeShareUrlTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected InvitationCodeInfo run() throws Exception {
        RequestParam param = RequestParamManager.CREATE_INVITATION_CODE();
        Map<String, Object> params = new HashMap<>();
        // bookId is the only parameter and is sent as given, null included.
        params.put("bookId", bookId);
        // The anonymous TypeToken subclass keeps ResponseModel's type argument at runtime, so the
        // data part parses as InvitationCodeInfo.
        ResponseModel<InvitationCodeInfo> ret = service.autoStart(param, params,
                new TypeToken<ResponseModel<InvitationCodeInfo>>() {
                }.getType());
        service.checkResult(ret, param);
        return ret.getData();
    }
}
