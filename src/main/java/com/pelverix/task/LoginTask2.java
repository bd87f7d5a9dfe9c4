/*
 * Logs a user in with a name and password, stores the result as the device account, and provides
 * static helpers that refresh a user's VIP info and favorites flag. doLogin saves the previously
 * stored user in currentUser before logging in. onSuccess passes the new user to showLoginToast,
 * which compares the two users to decide whether the toast reports a gold transfer. UserLoadTask
 * also calls refreshUserData after a server load.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.widget.Toast;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import java.util.List;

import api.BookApi;
import api.UserApi;

public class LoginTask2 extends BaseTask<User> {
	@Inject
	UserApi apiService;

	@Inject
	BookApi bookApi;

	@Inject
	UserDao userDao;

	User currentUser = null;

	final String username;

	final String source;

	final String sessionKey;

	@Override
	protected void onSuccess(User t) throws Exception {
		showLoginToast(t);
	}

	@Override
	public User run() throws Exception {
		return doLogin();
	}

	public LoginTask2(Context context, String uName, String loginPwd,
			String source) {
		super(context);
		// The username is stored lowercased; sessionKey holds the login password exactly as given.
		this.username = toLowerCase(uName);
		this.sessionKey = loginPwd;
		this.source = source;
	}

	@Override
	protected int getRetryCount() {
		return 1;// 重试
	}

	public User doLogin() throws Exception {

		if (this.apiService == null) {
			this.apiService = new UserApi();
		}

		// Read before the login so that showLoginToast can compare the previous user with the new
		// one.
		currentUser = AppPreferences.getUser();

		if (!NetworkUtil.isAvailable(getContext())) {
			throw new Exception("网络无法连接");
		}

		AccountManager accountManager = AccountManager.get(getContext());

		Account oldAccount = getLoginedAccount(accountManager);

		// The nested checks reduce to one case: an account exists but no user is stored. A removal
		// error is printed and the login goes on.
		if (currentUser == null || oldAccount == null) {
			if (oldAccount != null) {
				try {
					removeOldAccount(accountManager, oldAccount, userDao);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The request always sends the fixed platform "solnevik". The platform recorded on the
		// returned user is set next, based on the username's form.
		User localUser = this.apiService.login(this.username, this.sessionKey,
				"solnevik",null, "UserLoginTask-" + this.source);

		if (PhoneNumberUtil.isPhoneNumber(username)) {
			localUser.setPlatform("phone");
		} else {
			localUser.setPlatform("solnevik");
		}

		// The password is kept on the user so that UserLoadTask can log in with it again later.
		localUser.setLgaxy(this.sessionKey);

		createOrUpdateAccount(localUser, localUser.getUserID(),
				accountManager, userDao);

		FavoriteUtil.reload();

		if (!localUser.isTempUser())
			SettingService.sendLoginEvent(BaseApplication.getDefaultMessageSender(), localUser.getUserID(),
					this.sessionKey);

		LogUtil.i(tag,"myFavoritesBooks load finished!");
		return localUser;
	}

	public static void refreshUserData(String userId) {
		syncVipInfo(userId, false);
		syncFavoritesFlag(userId);
	}

	public static void syncVipInfo(String userId, boolean ignoreDefaultVipInfo) {
		try {
			VipInfo oldVipInfo = AppPreferences.getVipInfo();
			// Cached VIP info that belongs to another user (compared case-insensitively) is
			// cleared, both in preferences and locally, which forces a new request.
			if (oldVipInfo != null
					&& StringUtil.isNotEmpty(oldVipInfo.getUserID())
					&& StringUtil.isNotEmpty(userId)) {
				String oldUserId = oldVipInfo.getUserID();
				if (!StringUtil.toLowerCase(oldUserId).equals(
						StringUtil.toLowerCase(userId))) {
					AppPreferences.setVipInfo(null);
					oldVipInfo = null;
				}
			}
			long cTime = System.currentTimeMillis();

			// Stale means more than 5 minutes away from the last update, in either direction. An
			// update 3 minutes ago skips the request; one 6 minutes ago fetches again.
			boolean b2 = (oldVipInfo != null && Math.abs(cTime
					- oldVipInfo.getLastUpdateTime()) > 5 * 60 * 1000l);

			// 已有未过期的VIP信息且未强制刷新时不再请求
			if (oldVipInfo != null && !ignoreDefaultVipInfo && !b2) {
				return;
			}

			// No stored user means no request. The user type sent is temp only for a really temp
			// user, otherwise bind.
			User oldUser = AppPreferences.getUser();
			if (oldUser != null) {
				UserApi userApi = new UserApi();
				UserExtraInfo info = userApi.getUserVip(userId, oldUser.isReallyTempUser() ? UserType.temp : UserType.bind);
				if (info != null) {
					AppPreferences.setVipInfo(info.getVipInfo());
					LogUtil.i("UserLoginTask", "syncVIPInfo(),VipInfo updated");
				}
			} else {
				LogUtil.i("UserLoginTask", "oldUser == null");
			}

		} catch (Exception e) {
			// On failure, the cached VIP info stays as it was, apart from any clearing done above.
			BaseTask.handServerException(e);
			LogUtil.e("UserLoginTask", "syncVIPInfo(),获取VIP信息失败", e);
		} finally {
			LogUtil.i("UserLoginTask", "syncVIPInfo finished!");
		}
	}

	private static void syncFavoritesFlag(String userId) {
		// Requests only while no flag is stored for this user, so a stored true or false is never
		// re-requested. A failed request stores nothing, so the next call tries again.
		String oldFlag = AppPreferences.getRcFlag(userId);
		if (!StringUtil.isNotEmpty(oldFlag)) {
			UserApi userApi = new UserApi();
			try {
				List<String> list = userApi.getUserCategories(userId);
				// The flag is true when the server returns at least one category.
				AppPreferences.setRcFlag(userId,
						list != null && list.size() > 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void showLoginToast(User localUser) throws Exception {
		// The base onSuccess runs first, even for a null user.
		super.onSuccess(localUser);
		if (localUser == null) {
			return;
		}
		String msg = localUser.getTempNickNameBy() + "登录成功";
		// The transfer message needs all of these: a previous really-temp user with at least 1
		// gold, a different user id ignoring case, success flag "true", and a new user who is not
		// really temp.
		if (currentUser != null && currentUser.getAndroidGoldNum() >= 1
				&& currentUser.isReallyTempUser()
				&& !localUser.getUserID().equalsIgnoreCase(
						currentUser.getUserID())
				&& "true".equalsIgnoreCase(localUser.getIsSuccess())
				&& !localUser.isReallyTempUser()) {
			int moveGold = (int) currentUser.getAndroidGoldNum();
			msg = currentUser.getTempNickNameBy() + "的" + moveGold + "金币已转移至帐户:"
					+ localUser.getNickName();
		}
		// Temp users get no toast.
		if (StringUtil.isNotEmpty(msg) && !localUser.isTempUser()) {
			ToastUtil.show(SupperApplication.getInstance(), msg,
					Toast.LENGTH_LONG);
		}
	}

	public String getUsername() {
		return username;
	}
}
