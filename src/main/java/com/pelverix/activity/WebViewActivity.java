/*
 * Hosts a web page in a WebView and bridges it to native features. The static builders pick the
 * activity class and pack the title, URL, login flag and prefix into an Intent. onCreate
 * normalizes the URL, optionally waits for a login check, and then loadUrlWithParams appends
 * client parameters, loads the page and builds the protocol handler chain. Pages that open new
 * windows get child WebViews stacked in childViews, and back, share and JS callbacks always act on
 * the top of that stack. Host events and lifecycle calls report to the page through HostSdkScope
 * callbacks, and the shared HostSdkScope.mType state is reset to none after each answer.
 */
package com.pelverix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.wv.BaseWebViewChromeClient;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.common.ProtocolHandler;
import com.pelverix.common.ApkDownloadHandler;
import com.pelverix.common.DownloadBookHandler;
import com.pelverix.common.ExitHandler;
import com.pelverix.common.LoginHandler;
import com.pelverix.common.OpenBookHandler;
import com.pelverix.common.PartnerBookHandler;
import com.pelverix.common.SeriesBookHandler;
import com.pelverix.common.RechargeHandler;
import com.pelverix.common.SearchBookHandler;
import com.pelverix.common.VipHandler;
import com.pelverix.common.WechatHandler;
import com.pelverix.common.ShareHandler;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindStatusTask;
import com.pelverix.task.FileCodeTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.UserAgreementSpan;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.DocumentPathUtil;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.umeng.socialize.UMShareAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

@SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedParameters", "TryFinallyCanBeTryWithResources"})
public class WebViewActivity extends SupperActivity implements View.OnClickListener, DownloadListener {

	// Request codes for the camera and gallery results handled in onActivityResult; both differ
	// from the file chooser code 1, so the results can be told apart.
	private final static int REQUEST_PHOTO_TAKE = 1111;
	private final static int REQUEST_PHOTO_PICK = 1112;

	// Extra keys read in onActionBarCreate: the class to start when this screen is destroyed, and
	// the flag that skips that return navigation.
	public static final String EXTRA_BACK_ACT_CLASS_NAME = "BACK_ACT_CLASS_NAME",
			EXTRA_IS_USER_AGREEMENT = "IS_USER_AGREE_MENT";

	// Static, so one value is shared by every instance and outlives a single screen; the
	// "uncloseable" hostsdk option sets it to "false", which blocks the close button, back key and
	// full-screen back.
	public static String canClose = "true";
	// Static share text; when non-empty, showSharePopup uses it as the share content instead of
	// the page title.
	public static String customTitle = "";

	@InjectView(R.id.act_webview_wv_layout)
	RelativeLayout webViewLayout;
	@InjectView(R.id.fg_book_wv_child_err_layout)
	ViewGroup errorLayout;
	@InjectView(R.id.act_webview_wv)
	protected WebView webView;
	@InjectView(R.id.act_webview_wv_pro)
	ProgressBar progressBar;
	@InjectView(R.id.act_webview_divider)
	View divider;
	@InjectView(R.id.act_webview_full_screen_back)
	ImageView fullScreenBack;
	protected View closeView, shareView;
	public TextView titleView;

	private String backActClassName;

	// The state Bundle given to onCreate, kept so subclasses or helpers can read it through
	// getSavedBundle.
	private Bundle savedBundle;
	/**
	 * 要加载展示的页面Url路径
	 */
	protected String url = null;
	// Taken from the "check_login" extra; when true, loading waits for BindStatusTask to confirm
	// the login.
	protected boolean checkLogin = false;

	/**
	 * 配置各个协议的处理程序
	 */
	List<ProtocolHandler> urlHandlers = null;
	// Parameters appended to the URL, minus any already present in it; the same map is passed to
	// every protocol handler.
	LinkedHashMap<String, String> extraParams = null;
	/*
	 * 是否是用户协议对应的web页面
	 */
	private boolean isUserAgreement = false;

	// Created in onCreate and shared by the main WebView and every child window, so file chooser
	// callbacks for any page are stored here.
	private MyWebChromeClient chromeClient = null;

	// URL to reload when the retry button is pressed; set by the error callbacks and cleared after
	// one retry.
	private volatile String retryUrl = null;

	private ShareHelper sharePopup = null;
	// Title of the main page, saved before the first child window opens and restored when the last
	// child is closed.
	private String pageTitleCache = "";
	// Stack of child WebViews opened by pages, newest last and at most five; the last entry is the
	// page the user sees.
	protected volatile List<WebView> childViews = new ArrayList<WebView>();
	// User id saved in onPause; handleLoginCallback compares it with the current user to tell the
	// page whether the login changed.
	private String lastUserId = "";
	// Top WebView chosen in executeEvent; posted UI tasks read it later, and onDestroy destroys it
	// when it is a child.
	volatile WebView currentWebView = null;
	// File the camera writes to; the same path is uploaded once the capture returns RESULT_OK.
	private String photoPath = Environment.getExternalStorageDirectory()+"/outputUri.jpg";

	@Override
	protected int getContentView() {
		return R.layout.act_webview;
	}

	// Same as newIntent but adds a "cacheMode" extra, which onCreate and onCreateWindow apply to
	// every WebView instead of the default mode.
	public static Intent newIntentWithCacheMode(Context context, String title,
			String url,boolean checkLogin, int cacheMode) {
		Intent oldIntent = newIntent(context, title, url,checkLogin);
		oldIntent.putExtra("cacheMode", cacheMode);
		return oldIntent;
	}

	public static Intent newIntent(Context context, String title, String url,boolean checkLogin) {
		return buildIntent(context, title, url, checkLogin, null);
	}

	// Uses HigherWebViewActivity only when the stored config flag getA6() equals 1 and the device
	// is at API 17 or above; every other case, including a missing config, starts this class.
	public static Intent buildIntent(Context context, String title,
			String url, boolean checkLogin, String prefix) {
		Intent intent = null;
		UmengAllConfig umengAllConfig = AppPreferences.getUmengConfig();
		if (umengAllConfig != null && umengAllConfig.getA6() == 1) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				intent = new Intent(context, WebViewActivity.class);
			} else {
				intent = new Intent(context, HigherWebViewActivity.class);
			}
		} else {
			intent = new Intent(context, WebViewActivity.class);
		}
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("check_login", checkLogin);
		// The prefix extra is added only when given, so onCreate falls back to the "http" check
		// when it is absent.
		if (prefix != null) {
			intent.putExtra("prefix", prefix);
		}
		return intent;
	}

	// Hook for subclasses to add action bar items; addShareMenuItem is the helper for adding the
	// share button.
	protected void setupActionBar(ActionBarMenu menu) {

	}
	
	// The share view exists only after this is called; until then shareView stays null and
	// setShareEnabled and the "unshareable" option do nothing.
	protected void addShareMenuItem(ActionBarMenu menu) {
		shareView = getTopShareView();
		ActionBarMenu.ItemView view = new ActionBarMenu.ItemView(shareView);
		view.setClickable(true);
		menu.getItems().add(view);
	}

	// Reads the title and the return-navigation extras here because this runs while the action bar
	// is being built.
	@Override
	protected ActionBarMenu onActionBarCreate() {
		String title = getIntent().getStringExtra("title");
		this.backActClassName = getIntent().getStringExtra(EXTRA_BACK_ACT_CLASS_NAME);
		this.isUserAgreement = getIntent().getBooleanExtra(EXTRA_IS_USER_AGREEMENT, false);
		ActionBarMenu menu = new ActionBarMenu(title);

		// The close button starts invisible and is shown once a link is followed or a child window
		// has finished loading.
		closeView = createCloseButton();
		closeView.setVisibility(View.INVISIBLE);
		ActionBarMenu.ItemView view = new ActionBarMenu.ItemView(closeView);
		view.setClickable(true);
		view.setLeft(true);
		ArrayList<ActionBarMenu.ItemView> lv = new ArrayList<ActionBarMenu.ItemView>();
		lv.add(view);
		menu.setItems(lv);
		setupActionBar(menu);
		return menu;
	}

	// Builds a square 40dp button with a quarter of that as padding; at a density of 2 that is
	// 80px with 20px on each side, leaving 40px for the icon.
	private ImageView createCloseButton() {
		ImageView iv = new ImageView(this);
		int h = ScreenUtil.dip2px(this, 40);
		int pw = h / 4;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(h, h + 1 - 1);

		iv.setPadding(pw, pw, pw, pw);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageResource(R.drawable.icon_close_web);
		iv.setLayoutParams(lp);

		iv.setColorFilter(getResources().getColor(
				R.color.skin_action_bar_icon_col));
		// 这边绑定了皮肤切换的tag
		iv.setTag("skin:skin_action_bar_icon_col:tint");
		if (PlatformUtil.isAtLeastJellyBean()) {
			setBackClickRipple(iv);
		} else {
			iv.setBackgroundResource(R.drawable.sl_back_bg);
		}

		return iv;
	}

	@Override
	public void onActionBarClick(View view) {
		// Two separate checks, so a click is matched against the close and share views
		// independently.
		if (view == closeView) {
			closeIfAllowed();
		}
		if (view == this.shareView) {
			showShareDialog();
		}
	}

	@Override
	protected void onGoBack() {
		goBackIfAllowed();
	}

	// Reloads only into the main WebView, then hides the error view; a blank or null retryUrl
	// leaves the error view in place.
	@Override
	protected void onRetryButtonClick() {
		if (retryUrl != null && retryUrl.trim().length() > 0) {
			this.webView.loadUrl(retryUrl);
			removeRetryView();
			retryUrl = null;
		}
	}

	public static int getDefaultCacheMode() {
		return WebSettings.LOAD_DEFAULT;
	}

	private String getDatabasePath() {
		return getApplicationContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();
	}

	public Bundle getSavedBundle() {
		return savedBundle;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings are applied in a fixed order before any load, so the first request already uses
		// the chosen cache mode, JavaScript and DOM storage.
		this.savedBundle = savedInstanceState;
		MyAppWidgetProviderNew.handleIntent(getIntent());
		fullScreenBack.setOnClickListener(this);
		titleView = getActionBarMenu().getTitleView();
		this.retryUrl = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		int cacheMode = getIntent().getIntExtra("cacheMode",
				getDefaultCacheMode());
		this.webView.getSettings().setCacheMode(cacheMode);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
		this.webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.webView.getSettings().setMediaPlaybackRequiresUserGesture(
					false);
		}

		this.webView.getSettings().setAppCachePath(
				getApplicationContext().getCacheDir().getAbsolutePath());
		this.webView.getSettings().setAllowFileAccess(true);
		this.webView.getSettings().setAppCacheEnabled(true);
		this.webView.setWebViewClient(new PageWebViewClient(true));
		this.webView.setDownloadListener(this);
		this.webView.getSettings().setSupportMultipleWindows(true);

		// The chrome client gets the bridge name "android_hostsdk" and the HostSdkScope class, so
		// pages can reach that scope from JavaScript.
		this.chromeClient = new MyWebChromeClient("android_hostsdk",
				HostSdkScope.class, this);

		this.webView.setWebChromeClient(this.chromeClient);
		this.checkLogin = getIntent().getBooleanExtra("check_login", false);
		this.url = getIntent().getStringExtra("url");

		// The view record is written before the URL check, so a screen opened with an empty URL is
		// still counted.
		SFHelper.addToDB(buildStatRecord(StatActionType.view,StatPageType.page_self.name(),this.url));

		// With no URL the page stays blank, and urlHandlers and extraParams are never built.
		if (this.url == null || this.url.trim().length() == 0) {
			return;
		}

		// 在URL后拼接changchang
		if (StringUtil.isNotEmpty(this.url) && SettingService.getAppType() == 25) {
			this.url = UserAgreementSpan.appendAppParam(this.url, "changchang");
		}

		// HostSdkScope receives the URL before the prefix or scheme is added and before the client
		// parameters are appended.
		HostSdkScope.setUrlH5(this.url);

		String prefix = getIntent().getStringExtra("prefix");
		// Adds the prefix unless the URL already starts with it, ignoring case: with prefix "abc",
		// "abcd" is kept as is, while "ab" is no longer than the prefix, so u is empty and the URL
		// becomes "abcab".
		if (StringUtil.isNotEmpty(prefix)) {
			String u = this.url
					.substring(0,
							this.url.length() > prefix.length() ? prefix
									.length() : 0);
			if (!u.equalsIgnoreCase(prefix)) {
				this.url = prefix + this.url;
			}
		} else {
			if (!this.url.startsWith("http")) {
				this.url = "http://" + url;
			}
		}

		if (this.checkLogin) {
			// At the HIGH check level, the user id from a successful check is used for loading; if
			// the login dialog is dismissed, the activity finishes without loading.
			new BindStatusTask(this) {

				@Override
				protected void onSuccess(Object t) throws Exception {
					loadWithUserId((String) t);
				}

				protected void loadWithUserId(String userId) throws Exception {
					loadUrlWithParams(userId);
				}

				@Override
				public AccountAuthenticatedTask.CHECK_LOGIN_LEVEL getCheckLoginLevel() {
					return AccountAuthenticatedTask.CHECK_LOGIN_LEVEL.HIGH;
				}

				@Override
				protected ProxyOnDismissListener.DialogCloseCallBack getOnDialogCloseListener() {
					return new ProxyOnDismissListener.DialogCloseCallBack() {
						@Override
						public void onDismiss(Context context, Bundle bundle) {
							WebViewActivity.this.finish();
						}
					};
				}
			}.execute();
		} else {
			this.loadUrlWithParams(null);
		}

		// 进入当前页来源
		SF sc = getSfByIntent();
		// The source code of the entry intent is stored in HostSdkScope for the page.
		if (sc != null) {
			HostSdkScope.setSource(sc.getCode());
		}
	}

	// Builds the client parameters, loads the page, applies the hostsdk options and then builds
	// the handler chain; links clicked before this runs cannot be matched by any handler.
	private void loadUrlWithParams(String userId) {
		// An empty id from the login check falls back to the stored user; with neither, "uid" is
		// put with whatever value userId still holds.
		if (StringUtil.isEmpty(userId)) {
			User user = AppPreferences.getUser();
			if (user != null) {
				userId = user.getUserID();
			}
		}
		this.extraParams = new LinkedHashMap<String, String>();
		this.extraParams.put("uid", userId);
		this.extraParams.put("idfa", SettingService.getClientDeviceId());
		this.extraParams.put("deviceType", "Android");
		this.extraParams.put("cid", SupperApplication.getChannel());
		this.extraParams.put("appId", getPackageName());
		this.extraParams.put("ver", SettingService.getVersionCode() + "");
		// Whole ten-minute buckets since the epoch: 1,800,000 ms gives "3", so the URL stays the
		// same for ten minutes and then changes.
		this.extraParams.put("t", (System.currentTimeMillis() / (10 * 60 * 1000)) + "");

		/*
		 * 这边的作用是防止参数已存在，这样就不会重复添加
		 */
		Uri uriOfUrl = Uri.parse(this.url);
		// Keys that already have a non-empty value in the URL are dropped from extraParams, so a
		// URL with "uid=7" keeps its own uid and gets no second one.
		List<String> keyList = new ArrayList<String>();
		for (String key : this.extraParams.keySet()) {
			String value = uriOfUrl.getQueryParameter(key);
			if (StringUtil.isNotEmpty(value)) {
				keyList.add(key);
			}
		}
		if (keyList.size() > 0) {
			for (String key : keyList) {
				this.extraParams.remove(key);
			}
		}

		this.url = OKHttpUtil.appendParams(this.url, this.extraParams);
		LogUtil.d("WebViewActivity", "loadUril=" + this.url);
		this.webView.loadUrl(this.url);

		// 支持使用参数hostsdk配置宿主程序内的环境,使用逗号分隔
		applyHostSdkParams(this.url);

		// Order matters: shouldOverrideUrlLoading asks the handlers in this order and stops at the
		// first that accepts the URL.
		this.urlHandlers = new ArrayList<ProtocolHandler>();
		this.urlHandlers.add(new ShareHandler());
		this.urlHandlers.add(new WechatHandler());
		this.urlHandlers.add(new ApkDownloadHandler());
		this.urlHandlers.add(new LoginHandler());
		this.urlHandlers.add(new ExitHandler());
		this.urlHandlers.add(new DownloadBookHandler());
		this.urlHandlers.add(new OpenBookHandler());
		this.urlHandlers.add(new SeriesBookHandler());
		this.urlHandlers.add(new PartnerBookHandler());
        this.urlHandlers.add(new SearchBookHandler());

		this.urlHandlers.add(new RechargeHandler());
		this.urlHandlers.add(new VipHandler());
	}

	// The "hostsdk" query value is split on commas, so "fullscreen,unshareable" applies both
	// options; an absent or empty value changes nothing.
	private void applyHostSdkParams(String url) {
		Uri u = Uri.parse(url);
		String hostsdk = u.getQueryParameter("hostsdk");
		if (!StringUtil.isEmpty(hostsdk)) {
			if (!hostsdk.contains(",")) {
				handleHostSdkOption(hostsdk);
			} else {
				String[] ops = hostsdk.split(",");
				for (String op : ops) {
					handleHostSdkOption(op);
				}
			}
		}
	}

	public void setDividerColor(int color) {
		if (divider != null) {
			divider.setBackgroundColor(color);
		}
	}

	// Each option is trimmed and matched ignoring case; unknown values are ignored. Full screen
	// hides the action bar and shows the floating back button.
	protected void handleHostSdkOption(String value) {
		value = value.trim();
		if (value.equalsIgnoreCase("fullscreen")) {// 全屏
			getActionBarMenu().getViewGroup().setVisibility(View.GONE);
			fullScreenBack.setVisibility(View.VISIBLE);
		} else if (value.equalsIgnoreCase("uncloseable")) {// 不可以关闭
			WebViewActivity.canClose = "false";
		} else if (value.equalsIgnoreCase("unshareable")) {// 不可以分享
			if (this.shareView != null) {
				this.shareView.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Downloads started by the main page are handed to a browser intent instead of being saved
	// here.
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		startActivity(IntentUtil.createBrowserIntent(url));

	}

	// Clears the child stack before finishing, unless closing has been blocked by the
	// "uncloseable" option.
	protected void closeIfAllowed() {
		if (!canClose.equalsIgnoreCase("false")) {
			this.childViews.clear();
			finish();
		}
	}

	// Hides the progress bar first, so a load that is cut short by going back leaves no bar on
	// screen.
	protected void goBackIfAllowed() {
		if (!canClose.equalsIgnoreCase("false")) {
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			goBackOrClose();
		}
	}

	// Sharing is offered only while no error view is shown.
	protected void showShareDialog() {
		if (retryViewIsHide()) {
			showSharePopup();
		}
	}

	private void showSharePopup() {
		String webUrl = null;
		String shareTitle = null;
		String content = null;
		// Shares the top child window when one exists, otherwise the main page; the content is
		// customTitle when set, else the page title.
		if (this.childViews.size() > 0) {
			WebView wv = this.childViews.get(this.childViews.size() - 1);
			webUrl = wv.getUrl();
			shareTitle = wv.getTitle();
			content = StringUtil.isEmpty(WebViewActivity.customTitle) ? shareTitle
					: WebViewActivity.customTitle;
		} else {
			webUrl = this.webView.getUrl();
			shareTitle = this.webView.getTitle();
			content = StringUtil.isEmpty(WebViewActivity.customTitle) ? shareTitle
					: WebViewActivity.customTitle;
		}

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_icon_shuxiang);
		sharePopup = new ShareHelper(this);
		sharePopup.setTitle(shareTitle);
		sharePopup.setShareContent(content, webUrl, bitmap);
		sharePopup.onShareClicked();
	}

	// The top child goes back in its own history first; when it has none, it is removed, popped
	// and destroyed, and closing the last child restores the cached main title. With no children,
	// the main page goes back or the activity finishes.
	private void goBackOrClose() {
		if (this.childViews.size() > 0) {
			WebView tempWebView = this.childViews.get(this.childViews.size() - 1);
			if (tempWebView == null) {
				ToastUtil.show(this, "tempWebView is null");
			} else {
				if (tempWebView.canGoBack()) {// 如果存在前一个页面，则退到前一个页面
					tempWebView.goBack();
				} else {// 如果不存在前一个页面，则关闭当前页面
					this.webView.removeView(tempWebView);
					this.childViews.remove(this.childViews.size() - 1);
					tempWebView.destroy();
					if (this.childViews.size() == 0) {
						this.titleView.setText(this.pageTitleCache);
					}
				}
			}
		} else {
			if (this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				finish();
			}
		}
	}

	protected WebView getCurrentWebView() {
		if (this.childViews.size() > 0) {
			return this.childViews.get(this.childViews.size() - 1);
		}
		return this.webView;
	}

	// Parses the URL as an intent URI and adds the BROWSABLE category; clearing the component and
	// selector leaves the target to be chosen by action, data and category alone. Parse or start
	// failures are printed and ignored.
	private void openExternalIntent(String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setComponent(null);
			intent.setSelector(null);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setShareEnabled(boolean enabled) {
		if (shareView != null) {
			shareView.setEnabled(enabled);
		}
	}

	// Every finish reports result code 1 to the caller.
	@Override
	public void finish() {
		setResult(1);
		super.finish();
	}

	// The back key is always consumed, so when closing is blocked it does nothing at all.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackIfAllowed();
			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
	
	// Tells the page it resumed, then answers a pending login or custom category request; failures
	// are reported as an event rather than thrown.
	@Override
	protected void onResume() {
		super.onResume();
		try {
			this.webView.loadUrl("javascript:window.host_sdk.onResume()");
			// 如果是登录类型,则向js回应call back
			if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.login) {
				handleLoginCallback();
			} else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.custom_category){
				handleCustomCategory();
			}
		} catch (Exception e) {
			e.printStackTrace();
			PlatformUtil.onEventWithParam("web_view_act_error",
					"onResume error:\n" + ExceptionUtil.getStackTrace(e));
		}
	}

	// Answers the page with -1 and "" when the user id equals the one saved in onPause, otherwise
	// with 1 and the new id; a user "" at pause and "42" now gives 1 and "42". The type is reset
	// so the answer is given once.
	private void handleLoginCallback() {
		WebView wv = null;
		if (this.childViews.size() > 0) {
			wv = this.childViews.get(this.childViews.size() - 1);
		} else {
			wv = this.webView;
		}
		if (wv != null) {
			String userId = "";
			User ri = AppPreferences.getUser();
			if (ri != null) {
				userId = ri.getUserID();
			}
			if (userId.equalsIgnoreCase(this.lastUserId)) {
				HostSdkScope.onJsCallback(wv, -1, "");
			} else {
				this.lastUserId = userId;
				HostSdkScope.onJsCallback(wv, 1, this.lastUserId);
			}
			HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
		}
		// 做一次回调之后,该状态要转为none
	}

	// Resets the pending type first; with a logged-in user whose rc flag is empty or "false", the
	// screen finishes, while with no user it stays open.
	private void handleCustomCategory() {
        HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
        User user = AppPreferences.getUser();
        if(user != null){
            String rcFlag = AppPreferences.getRcFlag(user.getUserID());
            if (StringUtil.isEmpty(rcFlag) || rcFlag.equalsIgnoreCase("false")) {
                finish();
            }
        }
	}

	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		if(event instanceof NetWorkEvent){
			// The posted task checks the network again before showing the dialog, so a connection
			// that came back in the meantime shows nothing.
			if(!((NetWorkEvent) event).isAvailable()){
				postRunOnUi(new UITask() {
					@Override
					public void run() {
						if(!NetworkUtil.isAvailable(WebViewActivity.this)){
							WebViewActivity.this.showNetWorkDialog("提示", "网络已断开请设置网络");
						}
					}
				});
			}
		}else{
			// Any other event is answered on the top WebView, and only while a request type is
			// pending.
			currentWebView = null;
			if (this.childViews.size() > 0) {
				currentWebView = this.childViews.get(this.childViews.size() - 1);
			} else {
				currentWebView = this.webView;
			}
			// 做反馈处理
			if (currentWebView != null
					&& HostSdkScope.mType != HostSdkScope.PUSH_TYPE.none) {
				// Recharge: a cancel answers -1 and "", a success answers 1 with the order number.
				// Vip: a success answers 1 with the pay type, a cancel answers 0. Custom category:
				// a success answers 1.
				if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.recharge) {// 如果type为充值,则
					if (event.getWhat() == SettingService.eventPayCancel) {
						postRunOnUi(new UITask() {
							@Override
							public void run() {
								HostSdkScope.onJsCallback(currentWebView, -1, "");
							}
						});
					} else if (event.getWhat() == SettingService.eventRechargeSuccess) {
						final String orderNum = (String) event.getExtra()
								.get("order_num");
						postRunOnUi(new UITask(this, orderNum) {
							@Override
							public void run() {
								String data = (String) getData();
								HostSdkScope.onJsCallback(currentWebView, 1, data);
							}
						});
					}

				} else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.vip) {
					if (event.getWhat() == SettingService.eventVipSuccess) {
						String payType = (String) event.getExtra().get(
								"pay_type");
						postRunOnUi(new UITask(this, payType) {
							@Override
							public void run() {
								String data = (String) getData();
								HostSdkScope.onJsCallback(currentWebView, 1,
										data);
							}
						});
					} else if (event.getWhat() == SettingService.eventPayCancel) {
						postRunOnUi(new UITask() {
							@Override
							public void run() {
								HostSdkScope.onJsCallback(currentWebView, 0, "");
							}
						});
					}
				} else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.custom_category) {
					if (event.getWhat() == SettingService.eventCustomCategorySuccess) {
						postRunOnUi(new UITask() {
							@Override
							public void run() {
								HostSdkScope.onJsCallback(currentWebView, 1, "");
							}
						});
					}
				}
				// 做一次回调之后,该状态要转为none
				if (event.getWhat() == SettingService.eventPayCancel
						|| event.getWhat() == SettingService.eventRechargeSuccess
						|| event.getWhat() == SettingService.eventVipSuccess
						|| event.getWhat() == SettingService.eventCustomCategorySuccess) {
					// The reset depends only on the event code, so any of these four events clears
					// the pending type even when it did not match that type and produced no
					// callback.
					HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
				}
			}
		}
	}

    // Tells the page it paused and saves the current user id for the login comparison in onResume.
    @Override
	protected void onPause() {
		super.onPause();

		// 保存一次用户ID
		try {
			this.webView.loadUrl("javascript:window.host_sdk.onPause()");
			User user = AppPreferences.getUser();
			if(user != null){
				lastUserId = user.getUserID();
			}
		} catch (Exception e) {
			e.printStackTrace();
			PlatformUtil.onEventWithParam("web_view_act_error",
					"onPause error:\n" + ExceptionUtil.getStackTrace(e));
		}
	}

	// Tells the page to stop and destroys the main WebView and, if it is a child, the last tracked
	// WebView; afterwards the main field is null.
	@Override
	protected void onDestroy() {
		// The widget flag is read before the base class tears down.
		boolean v1WidgetFlag = AppPreferences.isWidgetFlagFromV1();
		super.onDestroy();
		try {
			this.webView.loadUrl("javascript:window.host_sdk.onStop()");
			this.webView.removeAllViews();
			this.webView.destroy();

			if (this.currentWebView != null
					&& this.currentWebView != this.webView) {
				this.currentWebView.removeAllViews();
				this.currentWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.webView = null;

		if (this.sharePopup != null) {
			this.sharePopup.releaseAndReset();
		}

		// User agreement pages return to nothing. Other pages start the named back class when one
		// was given, or else open the main screen on tab 1 when it is not in the foreground and
		// the widget flag is not set.
		if (!isUserAgreement) {
			if (StringUtil.isNotEmpty(backActClassName)) {
				try {
					this.startActivity(new Intent(this, Class.forName(backActClassName)));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					finish();
				}

			} else {
				if (!v1WidgetFlag) {
					if(!MainActivity.isForeground()) {
						this.startActivity(MainActivity.createIntentWithTab(this, 1));
					}
				}
			}
		}
	}

	// Lines are joined without their line breaks, so the asset script runs as one line in a
	// javascript: URL.
	private String readAssetText(String fn) throws Exception {
		InputStream inStream = getResources().getAssets().open(fn);
		BufferedReader input = new BufferedReader(new InputStreamReader(
				inStream));
		String line;
		StringBuilder buffer = new StringBuilder();
		try {
			while ((line = input.readLine()) != null) {
				buffer.append(line);
			}
		} finally {
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}

	// Runs for the main page and for every child; it sets the title, re-enables sharing, shows the
	// close button when children exist and injects the info script.
	public void handOnPageFinished(WebView view, String url,
			boolean mainPageFlag) {
		fullScreenBack.setVisibility(View.GONE);
		if (this.webView != null) {
			try {
				titleView.setText(view.getTitle());
				setShareEnabled(true);
				if (this.childViews.size() > 0) {
					closeView.setVisibility(View.VISIBLE);
				}
				view.loadUrl("javascript:" + readAssetText("load_web_view_info.js"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Full-screen popup with camera and gallery buttons; any existing popup is dismissed first,
	// and tapping the backdrop closes it.
	private void showUserIconPopup() {
		LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
		View contentView = inflater.inflate(R.layout.popup_edit_user_icon,
				null);

		View photoView = contentView
				.findViewById(R.id.popup_user_icon_photo);
		photoView.setOnClickListener(this);
		View localView = contentView
				.findViewById(R.id.popup_user_icon_local);
		localView.setOnClickListener(this);

		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });

		mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

    // Both popup buttons close the popup before launching, so returning from the camera or gallery
    // shows the page, not the popup.
    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.popup_user_icon_photo) {
			closePopupWindow();
            // 拍摄
            startActivityForResult(IntentUtil.createPhotoTakeIntent(photoPath), REQUEST_PHOTO_TAKE);
		} else if (v.getId() == R.id.popup_user_icon_local) {
			closePopupWindow();
			// 本地上传
			startActivityForResult(IntentUtil.createPhotoPickerIntent(), REQUEST_PHOTO_PICK);
        } else if (v == fullScreenBack) {
			onGoBack();
		}
    }

	// The share SDK gets every result first so its callbacks complete; then the file chooser
	// result is handled, and photo results are used only on RESULT_OK.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		try {
			handleFileChooserResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_PHOTO_PICK) {
				handleImagePicked(data);

			} else if (requestCode == REQUEST_PHOTO_TAKE) {
				uploadFile(photoPath);
			}
		}
	}
	
	// A picked content URI is turned into a file URI when a local path can be found, otherwise it
	// is passed as is; a cancel or missing data answers null. Both callbacks are cleared
	// afterwards, so each chooser request is answered at most once.
	private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MyWebChromeClient.REQUEST_FILE_PICKER) {
			if (chromeClient.mFilePathCallback != null) {
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();
				if (result != null) {
					String path = DocumentPathUtil.getPath(getApplicationContext(), result);
					result = path == null ? result : Uri.fromFile(new File(path));
					
					chromeClient.mFilePathCallback.onReceiveValue(result);
				} else {
					chromeClient.mFilePathCallback.onReceiveValue(null);
				}
			}
			if (chromeClient.mFilePathCallbacks != null) {
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();
				if (result != null) {
					String path = DocumentPathUtil.getPath(getApplicationContext(), result);
					result = path == null ? result : Uri.fromFile(new File(path));
					chromeClient.mFilePathCallbacks.onReceiveValue(new Uri[] { result });
				} else {
					chromeClient.mFilePathCallbacks.onReceiveValue(null);
				}
			}

			chromeClient.mFilePathCallback = null;
			chromeClient.mFilePathCallbacks = null;
		}
	}
	
	// Resolves the picked image to a local path and uploads it.
	private void handleImagePicked(Intent data) {
		if(data.getData() == null) {
			ToastUtil.show(this, "获取资源图片失败!");
		}
		String path = ImageUtil.getLocalPathFromUri(data.getData(), WebViewActivity.this);
		uploadFile(path);
	}
	
	// Uploads the file and passes the returned code to the page's filecodecallback function in the
	// main WebView; an empty code only shows a toast.
	private void uploadFile(String path){
		new FileCodeTask(WebViewActivity.this,path) {

			@Override
			protected void onSuccess(Object t) throws Exception {
				handleCode((String) t);
			}

			protected void handleCode(String code) throws Exception {
				super.onSuccess(code);
				if (StringUtil.isEmpty(code)) {
					ToastUtil.show(getContext(), "未知错误");
				} else {
					webView.loadUrl(String.format(
							"javascript:filecodecallback('%s')", code));
				}
			}
			
		}.execute();
	}

	// Builds a record for the h5 page with the given action and target, the parent page and the
	// URL as a parameter.
	private StatRecord buildStatRecord(StatActionType type,
			String pageCode, String params) {
		StatRecord record = StatRecord.getNewInstance();
		record.setPage(StatPageType.h5.name());
		record.setParentPage(this.getParentPage());
		record.addParamForPage("url", params);
		record.setAction(type.name());
		record.setTarget(pageCode);
		return record;
	}

	// Returns the current URL as JSON under the key "url"; after loading, this includes the
	// appended parameters.
	@Override
	public String getCurPageParams() {
		Map<String, String> tempMap = new HashMap<>();
		tempMap.put("url",this.url);
		return GsonUtil.getGson().toJson(tempMap);
	}

	// Chrome client shared by every WebView here; it drives the progress bar, creates child
	// windows and holds the pending file chooser callbacks until onActivityResult answers them.
	private class MyWebChromeClient extends BaseWebViewChromeClient {

		Activity mContext;

		/**
		 * Single-URI callback set by the openFileChooser overloads.
		 */
		public ValueCallback<Uri> mFilePathCallback = null;
		/**
		 * Multi-URI callback set by onShowFileChooser.
		 */
		public ValueCallback<Uri[]> mFilePathCallbacks = null;
		final public static int REQUEST_FILE_PICKER = 1;

		public MyWebChromeClient(String syncObject,
								 Class scope, Activity context) {
			super(syncObject, scope);
			this.mContext = context;
		}

		/**
		 * The bar is shown while progress is below 100 and hidden at 100.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}

		/**
		 * Opens a page-requested window as a child WebView with the same settings as the main one,
		 * added over the opener at its scroll position and pushed on childViews. With five
		 * children already open it returns false and no window is created.
		 */
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {

			boolean r = false;
			if (childViews.size() < 5) {
				// The main title is cached once, before the first child replaces it.
				if (StringUtil.isEmpty(pageTitleCache)) {
					pageTitleCache = titleView.getText().toString();
				}
				WebView newWebView = new WebView(view.getContext());

				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,view.getScrollX(), view.getScrollY());
				newWebView.setLayoutParams(layoutParams);


				int cacheMode = getIntent().getIntExtra("cacheMode", getDefaultCacheMode());
				newWebView.getSettings().setCacheMode(cacheMode);
				newWebView.getSettings().setJavaScriptEnabled(true);
				newWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					newWebView.getSettings().setMixedContentMode(
							WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}
				newWebView.getSettings().setDomStorageEnabled(true);

				newWebView.getSettings().setAppCachePath(
						getApplicationContext().getCacheDir().getAbsolutePath());
				newWebView.getSettings().setAllowFileAccess(true);
				newWebView.getSettings().setAppCacheEnabled(true);

				// Children use a client marked as not the main page.
				newWebView.setWebViewClient(new PageWebViewClient(false));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					webView.getSettings()
							.setMediaPlaybackRequiresUserGesture(false);
				}

				newWebView.getSettings().setSupportMultipleWindows(true);
				newWebView.setWebChromeClient(chromeClient);

				newWebView.setDownloadListener(new DownloadListener() {

					@Override
					public void onDownloadStart(String url, String userAgent,
												String contentDisposition, String mimetype,
												long contentLength) {
						startActivity(IntentUtil.createBrowserIntent(url));
					}
				});

				// The child is added and stacked before it is handed to the transport, so it is
				// already tracked when its first page loads.
				view.addView(newWebView);
				childViews.add(newWebView);

				WebView.WebViewTransport trans = (WebView.WebViewTransport) resultMsg.obj;
				trans.setWebView(newWebView);
				resultMsg.sendToTarget();
				r = true;

			}
			return r;
		}

		/**
		 * The three openFileChooser overloads and onShowFileChooser all open a chooser for any
		 * openable content under REQUEST_FILE_PICKER; the answer comes through
		 * handleFileChooserResult.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			this.mFilePathCallback = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");

			mContext.startActivityForResult(
					Intent.createChooser(intent, "File Chooser"),
					MyWebChromeClient.REQUEST_FILE_PICKER);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			this.mFilePathCallback = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");

			mContext.startActivityForResult(
					Intent.createChooser(intent, "File Chooser"),
					MyWebChromeClient.REQUEST_FILE_PICKER);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			this.mFilePathCallback = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");

			mContext.startActivityForResult(
					Intent.createChooser(intent, "File Chooser"),
					MyWebChromeClient.REQUEST_FILE_PICKER);
		}

		/**
		 * Returning true means the chooser is handled here, so the WebView waits for the callback.
		 */
		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> filePathCallbacks,
										 WebChromeClient.FileChooserParams fileChooserParams) {
			this.mFilePathCallbacks = filePathCallbacks;

			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			mContext.startActivityForResult(
					Intent.createChooser(intent, "File Chooser"),
					MyWebChromeClient.REQUEST_FILE_PICKER);

			return true;
		}

	}

	// Routes link clicks through the protocol handlers, shows the retry view on load errors and
	// toggles sharing and page-finished work around each load.
	private class PageWebViewClient extends WebViewClient {

		private boolean isMainPage;

		public PageWebViewClient(boolean mainPageFlag) {
			isMainPage = mainPageFlag;
		}

		/**
		 * Forwards the request form to the string form so both take the same route.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			super.shouldOverrideUrlLoading(view, request);
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		/**
		 * Always returns true, so the WebView never loads a URL on its own; every accepted URL is
		 * loaded or sent out here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView frameWebView,
				String url) {
			super.shouldOverrideUrlLoading(frameWebView, url);

			// Any followed link shows the close button.
			closeView.setVisibility(View.VISIBLE);

			// Blank URLs are swallowed.
			if (url == null || url.trim().length() == 0) {
				return true;
			}

			url = url.trim();
			// This scheme opens the camera/gallery popup for the file code upload.
			boolean isSpecial = url.startsWith("protocol://getfilecode#");
			if (isSpecial) {
				showUserIconPopup();
				return true;
			}
			boolean handled = false;
			// Needs urlHandlers from loadUrlWithParams; the first handler that accepts the URL
			// ends the search.
			for (ProtocolHandler h : WebViewActivity.this.urlHandlers) {
				handled = h.handleUrl(frameWebView, url, WebViewActivity.this,
						WebViewActivity.this.extraParams);
				if (handled) {
					break;
				}
			}
			// Unhandled web URLs load in the same frame, except URLs containing the checked
			// payment host on API above 23, which open in an external app; any other unhandled
			// scheme also goes out as an intent.
			if (!handled && (url.startsWith("http://") || url.startsWith("https://"))) {
				if(url.contains("alipay.com") && Build.VERSION.SDK_INT>23)  {
					openExternalIntent(url);
					return true;
				}
				frameWebView.loadUrl(url);
				return true;
			}
			// 其余的交给外部应用处理
			if (!handled) {
				openExternalIntent(url);
			}
			return true;
		}

		/**
		 * Only main-frame failures show the retry view; subresource errors are ignored.
		 */
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			if (!request.isForMainFrame()) {
				return;
			}
			retryUrl = view.getUrl();
			addRetryView(errorLayout, new Exception(error.toString()));
		}

		/**
		 * The older callback retries the failing URL directly and reports the error code.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			retryUrl = failingUrl;
			addRetryView(errorLayout, new Exception("errorCode=" + errorCode));
		}

		/**
		 * Certificate errors cancel the load, so the page is not shown.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			handler.cancel();
		}

		/**
		 * Sharing is turned off while a page loads and turned back on in handOnPageFinished.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			WebViewActivity.this.setShareEnabled(false);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			handOnPageFinished(view, url, isMainPage);
		}

	}

}
