/*
 * Loads a user's experience data from the user API: favorite categories, read times and the
 * experience summary. run returns only the summary. The two lists are kept in fields and read
 * afterwards through their getters, so they stay null until the requests that fill them have
 * returned.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ExperienceCategoryInfo;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceReadTimeInfo;
import com.pelverix.util.PathUtil;

import java.util.List;

import api.UserApi;

public class ExperienceInfoLoadTask extends BaseTask {


	@Inject
	UserApi apiService;

	public ExperienceInfoLoadTask(Context context, String userId) {
		super(context);
		this.userId = userId;
	}

	private List<ExperienceCategoryInfo> categoryInfos = null;

	private List<ExperienceReadTimeInfo> readTimeInfos = null;

	private final String categoryKey = "experience_category";

	private final String readTimeKey = "experience_readTime";

	private final String infoKey = "experience_info";

	@Override
	protected Object run() throws Exception {
		return loadExperience();
	}

	private String userId;

	protected ExperienceInfo loadExperience() throws Exception {
		// An empty user id fails the task before any request is made.
		if (StringUtil.isEmpty(userId)) {
			throw new Exception("userID is null");
		}
		// The three requests run in this order. An exception in a later one ends the run, but
		// fields already assigned keep their new values.
		this.categoryInfos = this.apiService.getFavoriteCategories(this.userId);
		this.readTimeInfos = this.apiService.getReadTimes(this.userId);
		ExperienceInfo info = this.apiService.getUserExperience(this.userId);
		return info;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Joins the cache directory with the flag and a fixed file name, so flag "x" gives the cache
	 * dir followed by "xexperience_info_lst.data".
	 */
	private static String getInfoFilePath(String flag) {
		StringBuilder sb = new StringBuilder();
		sb.append(PathUtil.getCacheDir());
		sb.append(flag + "experience_info_lst.data");
		return sb.toString();
	}

	public List<ExperienceReadTimeInfo> getReadTimeInfos() {
		return readTimeInfos;
	}

	public List<ExperienceCategoryInfo> getCategoryInfos() {
		return categoryInfos;
	}
}
