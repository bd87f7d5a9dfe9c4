package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.service.SettingService;

import roboguice.inject.InjectView;

/**
 * 关于: app name, version and channel.
 */
public class AboutActivity extends SupperActivity {

    @InjectView(R.id.act_about_name_tv)
    private TextView nameView;

    @InjectView(R.id.act_about_version_tv)
    private TextView versionView;

    /**
     * No extras are needed; the screen takes everything from resources and SettingService.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_about;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("关于");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameView.setText(getString(R.string.app_name));
        // Shows "版本", then the version name, then the channel in parentheses, all on one line.
        versionView.setText("版本 " + SettingService.getVersionName() + " (" + SettingService.getChannel() + ")");
    }
}
