package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.pelverix.R;
import com.pelverix.base.SuperFragment;

import roboguice.inject.InjectView;

/**
 * 精选 channel page for a channel type this version can't show. Arguments: "_channel_name_" and
 * "_err_msg_" (the channel as sent by the server, logged for diagnosis).
 */
public class ErrorFragment extends SuperFragment {

    @InjectView(R.id.fg_error_msg_tv)
    TextView messageView;

    @Override
    protected int getContentView() {
        return R.layout.act_error_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Bundle args = getArguments();
        // Arguments may be missing; then nothing is logged and the message has no channel prefix.
        String channelName = args == null ? null : args.getString("_channel_name_");
        if (args != null) {
            LogUtil.e(getClass().getSimpleName(), "unsupported channel: " + args.getString("_err_msg_"));
        }
        // E.g. the channel name "X" gives "X:" followed by the upgrade notice.
        messageView.setText((channelName == null ? "" : channelName + ":") + "当前版本暂不支持该频道,请升级到最新版本");
    }
}
