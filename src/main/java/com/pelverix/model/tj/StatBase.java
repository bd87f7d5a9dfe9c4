package com.pelverix.model.tj;

import android.os.Build;
import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;
import java.io.Serializable;

public class StatBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appId;
	private int versionCode;
	private String versionName;
	private String channel;
	private String deviceId;
	private String osVersion;
	private String deviceModel;

	/**
	 * The base info of this install: app, version, channel, device and system.
	 */
	public static StatBase getDefault() {
		// A new object is built on every call, so each one holds the version, channel and device
		// values current at that moment.
		StatBase b = new StatBase();
		SupperApplication app = SupperApplication.getInstance();
		// A null application leaves appId null instead of throwing.
		b.appId = app == null ? null : app.getPackageName();
		b.versionCode = SettingService.getVersionCode();
		b.versionName = SettingService.getVersionName();
		b.channel = SupperApplication.getChannel();
		b.deviceId = SettingService.getClientDeviceId();
		b.osVersion = Build.VERSION.RELEASE;
		b.deviceModel = Build.MODEL;
		return b;
	}
}
