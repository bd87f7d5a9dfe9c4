/*
 * Fetches the list of install app items from UserApi.getInstallApps as a typed result. isOpened is
 * overridden to return false.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.InstallAppItem;

import java.util.List;

import api.UserApi;

public class InstallAppListTask extends BaseTask<List<InstallAppItem>> {

	@Inject
	UserApi bookApi;

	public InstallAppListTask(Context context) {
		super(context);
	}

	protected List<InstallAppItem> loadInstalledApps() throws Exception {
		return bookApi.getInstallApps();
	}

	@Override
	protected List<InstallAppItem> run() throws Exception {
		return loadInstalledApps();
	}

	@Override
	protected boolean isOpened() {
		return false;
	}
}
