/*
 * Shows a web page inside a tab and connects it to native features. The start URL gets default
 * user, device and app parameters, and the page is loaded in a WebView with JavaScript enabled.
 * Lifecycle changes, payment, VIP, custom book list and login outcomes are reported back to the
 * page through HostSdkScope.onJsCallback, but only while the shared static HostSdkScope.mType
 * marks a request as pending. A special link from the page opens a photo popup; the chosen image
 * is uploaded by FileCodeTask and its result goes to the page's filecodecallback. File inputs on
 * the page are routed through MyWebChromeClient and completed in handleFileChooserResult.
 */
package com.pelverix.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.wv.BaseWebViewChromeClient;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.model.User;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.FileCodeTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.DocumentPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class WebViewFragment extends LazyFragment implements View.OnClickListener {

	@InjectView(R.id.fg_social_wv)
	WebView webView;

	@InjectView(R.id.fg_social__pro)
	ProgressBar progressBar;

	@InjectView(R.id.fg_social_layout)
	ViewGroup contentLayout;

	@InjectView(R.id.fg_book_wv_child_err_layout)
	ViewGroup errorLayout;

	/**
	 * Request codes for the camera and the gallery; they differ from
	 * MyWebChromeClient.REQUEST_FILE_PICKER (1), so onActivityResult can tell the three flows
	 * apart.
	 */
	private static final int REQUEST_CODE_PHOTO_TAKE = 1111;
	private static final int REQUEST_CODE_PHOTO_PICK = 1112;

	/**
	 * The user ID at the time of the last snapshot. It starts empty for a logged-out user and is
	 * compared in notifyUserChanged to detect a login or account switch.
	 */
	private String userId = "";

	/**
	 * The URL whose main-frame load failed. onRetry reloads it and then clears it.
	 */
	private String pendingErrorUrl = null;

	@Override
	protected int getContentView() {
		return R.layout.fg_wv;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		/**
		 * 书城tab高度
		 */
		int tabHeight=MainActivity.getTabWidgetHeight();
		/**
		 * 增加和书城tab一样的padding
		 */
		contentLayout.setPadding(0, 0, 0, tabHeight);
		// The WebView is configured before loadUrl so that its clients and settings apply to the
		// first load.
		configureWebView(webView);
		User user = AppPreferences.getUser();
		if (user != null) {
			userId = user.getUserID();
		}
		Bundle bundle = getArguments();
		// The target URL comes from the "_url_" argument set by whoever created the fragment.
		String destUrl = bundle.getString("_url_");
		Map<String,String> defaultParamMap =new LinkedHashMap<>();
		defaultParamMap.put("uid",userId);
		defaultParamMap.put("idfa", SettingService.getClientDeviceId());
		defaultParamMap.put("deviceType","Android");
		defaultParamMap.put("cid", SupperApplication.getChannel());
		defaultParamMap.put("appId",getActivity().getPackageName());
		defaultParamMap.put("ver", SettingService.getVersionCode()+"");
		// The current time counted in ten-minute units (millis / 600000). For example, 1,200,000
		// ms and 1,799,999 ms both give 2, so loads within the same ten-minute window produce the
		// same URL.
		defaultParamMap.put("t", System.currentTimeMillis()/(10*60*1000)+"");//以10分钟为单位的时间戳
		defaultParamMap.put("notBack","1");

		// Defaults that the target URL already carries with a non-empty value are dropped, so the
		// URL's own value wins. For example, "...?uid=42" keeps uid=42 and the default uid is not
		// appended. An empty value such as "uid=" counts as absent, so the default is still passed
		// to appendParams.
		Uri destUri=Uri.parse(destUrl);
		List<String> toRemovededFields=new ArrayList<>();
		for(String paramName:defaultParamMap.keySet()){
			if(StringUtil.isNotEmpty(destUri.getQueryParameter(paramName))){
				toRemovededFields.add(paramName);
			}
		}

		if(toRemovededFields.size()>0){
			for(String s:toRemovededFields){
				defaultParamMap.remove(s);
			}
		}

		String newUrl= OKHttpUtil.appendParams(destUrl,defaultParamMap);
		webView.loadUrl(newUrl);
	}

	@Override
	protected void lazyLoad() {
		// Each call records a "view" action for this page; recordStat holds it back while the page
		// is not visible.
		StatRecord record = buildStatRecord(StatActionType.view, null, StatPageType.page_self.name());
		recordStat(record);
	}

	@Override
	protected void initViews() {}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView wv) {
		// Mixed-content mode exists only from Lollipop on, so older devices keep their default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		try {
			wv.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setAppCacheEnabled(true);
		wv.setWebViewClient(new FragmentWebViewClient());
		// The client is kept in a field because handleFileChooserResult reads and clears its
		// pending file callbacks. It stays null until onViewCreated has run.
		chromeClient = new MyWebChromeClient("android_hostsdk", HostSdkScope.class, getActivity());
		wv.setWebChromeClient(chromeClient);
	}

	@Override
	protected void onRetry() {
		super.onRetry();
		// Nothing happens when no load has failed since the last retry.
		if (StringUtil.isNotEmpty(pendingErrorUrl)) {
			webView.loadUrl(pendingErrorUrl);
			removeErrorView();
			pendingErrorUrl = null;
		}
	}

	@Override
	public void executeEvent(BaseEvent baseEvent) {
		super.executeEvent(baseEvent);
		if (baseEvent instanceof NetWorkEvent) {
			boolean isAvailable = ((NetWorkEvent) baseEvent).isAvailable();
			// The posted task checks the network again on the UI thread, so a connection that
			// returns in the meantime produces no toast.
			if (!isAvailable) {
				postRunOnUi(new UITask() {
					@Override
					public void run() {
						boolean isAvailable = NetworkUtil.isAvailable(getActivity());
						if (!isAvailable) {
							ToastUtil.show(getActivity(), "网络已断开请设置网络");
						}
					}
				});
			}
		} else {
			// Payment and category events are forwarded only while the page has a pending request
			// of the matching type. A failed recharge is reported as -1, but a failed VIP payment
			// is reported as 0.
			if (webView != null && HostSdkScope.mType != HostSdkScope.PUSH_TYPE.none) {
				if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.recharge) {
					if (baseEvent.getWhat() == SettingService.eventPayFailed) {

						postRunOnUi(new UITask() {
							@Override
							public void run() {
								HostSdkScope.onJsCallback(webView, -1, "");
							}
						});
					} else if (baseEvent.getWhat() == SettingService.eventRechargeSuccess) {
						final Map extra = baseEvent.getExtra();
						final String orderNum = (String) extra.get("order_num");
						// The order number travels to the UI task as its data and is handed to the
						// page with code 1.
						postRunOnUi(new UITask(getActivity(), orderNum) {
							@Override
							public void run() {
								String s = (String) getData();
								HostSdkScope.onJsCallback(webView, 1, s);
							}
						});
					}

				} else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.vip) {
					if (baseEvent.getWhat() == SettingService.eventVipPaySuccess) {
						final Map extra = baseEvent.getExtra();
						final String payType = (String) extra.get("pay_type");
						postRunOnUi(new UITask(getActivity(), payType) {
							@Override
							public void run() {
								String payType = (String) getData();
								HostSdkScope.onJsCallback(webView, 1, payType);
							}
						});

					} else if (baseEvent.getWhat() == SettingService.eventPayFailed) {
						postRunOnUi(new UITask() {
							@Override
							public void run() {
								HostSdkScope.onJsCallback(webView, 0, "");
							}
						});
					}

				}else if(HostSdkScope.mType == HostSdkScope.PUSH_TYPE.custom_category){//自助书单成功返回
					if(baseEvent.getWhat() == SettingService.eventCustomCategorySuccess){
						postRunOnUi(new UITask() {
							@Override
							public void run() {
								HostSdkScope.onJsCallback(webView, 1, "");
							}
						});
					}
				}
				// Any of these four outcome events clears the pending request, whichever type was
				// pending. The clearing runs now, before the posted callbacks execute, so a second
				// event does not call back again.
				if (baseEvent.getWhat() == SettingService.eventPayFailed
						|| baseEvent.getWhat() == SettingService.eventRechargeSuccess
						|| baseEvent.getWhat() == SettingService.eventVipPaySuccess
						|| baseEvent.getWhat() == SettingService.eventCustomCategorySuccess) {
					HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Tells the page's host_sdk object that the screen is active again. A pending login
			// request is then answered by comparing users.
			webView.loadUrl("javascript:window.host_sdk.onResume()");
			if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.login) {
				notifyUserChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are reported as a "web_view_act_error" event with the stack trace instead
			// of being thrown.
			PlatformUtil.onEventWithParam("web_view_act_error", "onResume error:\n" + ExceptionUtil.getStackTrace(e));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			webView.loadUrl("javascript:window.host_sdk.onPause()");
			// Refreshes the user snapshot when leaving, so that on return notifyUserChanged
			// compares against the user who was logged in at pause time.
			User user = AppPreferences.getUser();
			if (user != null) {
				userId = user.getUserID();
			}
		} catch (Exception e) {
			e.printStackTrace();
			PlatformUtil.onEventWithParam("web_view_act_error", "onPause error:\n" + ExceptionUtil.getStackTrace(e));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The page is told to stop before its WebView is destroyed; the destroyed view is not
			// used again.
			webView.loadUrl("javascript:window.host_sdk.onStop()");
			webView.removeAllViews();
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers a pending login request. The same user ID (ignoring case) gives -1. A different ID
	 * is stored and sent with code 1. For example, an empty snapshot followed by a login as "42"
	 * sends (1, "42"). The pending type is cleared in both cases.
	 */
	private void notifyUserChanged() {
		String _userId = "";
		User _user = AppPreferences.getUser();
		if (_user != null) {
			_userId = _user.getUserID();
		}
		if (_userId.equalsIgnoreCase(userId)) {
			HostSdkScope.onJsCallback(webView, -1, "");
		} else {
			userId = _userId;
			HostSdkScope.onJsCallback(webView, 1, userId);
		}
		HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
	}

	@Override
	public void onClick(View v) {
		// Handles the two buttons of the popup opened by the page's protocol link: take a photo
		// into outputUriPath, or pick an image from the gallery.
		if (v.getId() == R.id.popup_user_icon_photo) {
			dismissPopupWindow();
			Intent intent = IntentUtil.createPhotoTakeIntent(outputUriPath);
			startActivityForResult(intent, REQUEST_CODE_PHOTO_TAKE);
		} else if (v.getId() == R.id.popup_user_icon_local) {
			dismissPopupWindow();
			startActivityForResult(IntentUtil.createPhotoPickerIntent(), REQUEST_CODE_PHOTO_PICK);
		}
	}

	/**
	 * A fixed file in external storage. The camera writes here and the upload reads from here, so
	 * each new photo replaces the previous one.
	 */
	private String outputUriPath=Environment.getExternalStorageDirectory() + "/outputUri.jpg";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The file chooser result is handled whatever the result code, so a cancelled choice
			// still releases the page's pending callback with null. Its exceptions are caught so
			// the photo handling below still runs.
			handleFileChooserResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Photo results are used only on RESULT_OK; a cancelled camera or gallery does nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_PHOTO_PICK) {
				handleGalleryResult(data);
			} else if (requestCode == REQUEST_CODE_PHOTO_TAKE) {
				uploadImageFile(outputUriPath);
			}
		}
	}

	/**
	 * Serves both callback styles that MyWebChromeClient may have stored. When the chosen content
	 * URI can be resolved to a file path, a file URI is passed; otherwise the original URI is
	 * passed. A cancel or missing data passes null. Both callbacks are cleared afterwards so a
	 * later result cannot deliver to them twice.
	 */
	private void handleFileChooserResult(final int requestCode, final int resultCode, final Intent intent) {
		if (requestCode == MyWebChromeClient.REQUEST_FILE_PICKER) {
			if (chromeClient.mFilePathCallback != null) {
				Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
				if (result != null) {
					String path = DocumentPathUtil.getPath(getActivity().getApplicationContext(), result);
					Uri uri = path == null ? result : Uri.fromFile(new File(path));
					chromeClient.mFilePathCallback.onReceiveValue(uri);
				} else {
					chromeClient.mFilePathCallback.onReceiveValue(null);
				}
			}
			if (chromeClient.mFilePathCallbacks != null) {
				Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
				if (result != null) {
					String path = DocumentPathUtil.getPath(getActivity().getApplicationContext(), result);
					Uri uri = path == null ? result : Uri.fromFile(new File(path));
					chromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
				} else {
					chromeClient.mFilePathCallbacks.onReceiveValue(null);
				}
			}
			chromeClient.mFilePathCallback = null;
			chromeClient.mFilePathCallbacks = null;
		}
	}

	private void handleGalleryResult(Intent data) {
		// A gallery result without a URI shows an error toast and uploads nothing.
		if (data.getData() == null) {
			ToastUtil.show(getActivity(), "获取资源图片失败!");
			return;
		}
		String localPathByUri = ImageUtil.getLocalPathFromUri(data.getData(), getActivity());
		uploadImageFile(localPathByUri);
	}

	/**
	 * Uploads the image file in the background. A non-empty result string is injected into the
	 * page as the argument of filecodecallback; an empty one shows an error toast.
	 */
	private void uploadImageFile(String localPath) {
		new FileCodeTask(getActivity(), localPath) {
			@Override
			protected void onSuccess(Object s) throws Exception {
				handleResult((String) s);
			}

			protected void handleResult(String result) throws Exception {
				super.onSuccess(result);
				if (StringUtil.isEmpty(result)) {
					ToastUtil.show(getContext(), "未知错误");
				} else {
					String ls = String.format("javascript:filecodecallback('%s')", result);
					webView.loadUrl(ls);
				}
			}
		}.execute();
	}

	/**
	 * Keeps http and https navigation inside this WebView and hands other schemes to the system.
	 * It also records main-frame load failures for onRetry.
	 */
	private class FragmentWebViewClient extends WebViewClient {
		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
			super.shouldOverrideUrlLoading(view, request);
			// The request-based overload, used from Lollipop on, delegates to the string overload
			// so both paths follow the same rules.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String urlStr) {
			super.shouldOverrideUrlLoading(webView, urlStr);
			// A blank URL is consumed and nothing is loaded.
			if (urlStr == null || urlStr.trim().length() == 0) {
				return true;
			}
			urlStr = urlStr.trim();
			String protocolVal = "protocol://getfilecode#";
			// This prefix is a signal from the page, not a real address. It opens the photo popup
			// that leads to the upload flow.
			if (urlStr.startsWith(protocolVal)) {
				showEditIconPopup();
				return true;
			}
			if (urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
				webView.loadUrl(urlStr);
			} else {
				try {
					Uri uri = Uri.parse(urlStr);
					// Other schemes open as a browsable VIEW intent. Component and selector are
					// cleared so the system resolves the target from the URI alone. Failures, such
					// as no app handling the scheme, are caught and the link is simply ignored.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning true means the WebView does not load the URL itself; http(s) pages were
			// loaded explicitly above.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Failures of sub-resources such as images or iframes do not replace the page with the
			// error view.
			if (!request.isForMainFrame()) {
				return;
			}
			pendingErrorUrl = view.getUrl();
			showErrorView(errorLayout, new Exception(error.toString()));
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// This older callback has no frame information, so every failure it reports shows the
			// error view.
			pendingErrorUrl = failingUrl;
			showErrorView(errorLayout, new Exception("errorCode=" + errorCode));
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Any certificate error cancels the load instead of continuing.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	private MyWebChromeClient chromeClient = null;

	/**
	 * Any popup that is still open is dismissed first, so only one exists at a time. The new popup
	 * fills the screen, and tapping outside its buttons dismisses it.
	 */
	private void showEditIconPopup() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.popup_edit_user_icon, null);
		v.findViewById(R.id.popup_user_icon_photo).setOnClickListener(this);
		v.findViewById(R.id.popup_user_icon_local).setOnClickListener(this);
		if (popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissPopupWindow();
			}
		});
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * Drives the progress bar and captures the page's file input requests. Each chooser entry
	 * point stores its callback and opens a system chooser for any file type under
	 * REQUEST_FILE_PICKER; the result returns through handleFileChooserResult.
	 */
	private class MyWebChromeClient extends BaseWebViewChromeClient {

		public ValueCallback<Uri> mFilePathCallback;
		public ValueCallback<Uri[]> mFilePathCallbacks;
		Activity mContext;
		public static final int REQUEST_FILE_PICKER = 1;

		public MyWebChromeClient(String interfaceName, Class<?> clazz, Activity baseRefreshActivity) {
			super(interfaceName, clazz);
			this.mContext = baseRefreshActivity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden; any lower value shows it again, so a new page load makes
			// it visible.
			if (newProgress == 100) {
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}

		}

		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			this.mFilePathCallback = valueCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			this.mFilePathCallbacks = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			this.mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
			// Returning true tells the WebView that this client has taken over the request and
			// will call filePathCallback later.
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
			this.mFilePathCallback = uploadMsgs;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);

		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			this.mFilePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
		}
	}

	/**
	 * Builds a statistics record for the jin_xuan page. The parent page is left null when the
	 * fragment is hosted by MainActivity. Page parameters carry the channel name as JSON, and
	 * action parameters are serialized with Gson only when given.
	 */
	private StatRecord buildStatRecord(StatActionType actionType, Object actionParams, String target) {
		StatRecord xRecord = StatRecord.getNewInstance();
		xRecord.setPage(StatPageType.jin_xuan.name());
		if (getActivity() instanceof MainActivity) {
			xRecord.setParentPage(null);
		} else {
			xRecord.setParentPage(getParentPage());
		}
		xRecord.setPageParams(buildPageParams());
		xRecord.setAction(actionType.name());
		if (actionParams != null) {
			xRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
		}
		xRecord.setTarget(target);
		return xRecord;
	}

	/**
	 * While the page is visible, the new record is written first and then any queued records are
	 * flushed. Otherwise the record waits in pendingStatRecords until a later visible call, so
	 * records can be written out of their creation order.
	 */
	private void recordStat(StatRecord statRecord) {
		if (statRecord != null) {
			if (isPageVisibleToUser()) {
				SFHelper.addToDB(statRecord);
				if (pendingStatRecords.size() > 0) {
					for (StatRecord sr : pendingStatRecords) {
						SFHelper.addToDB(sr);
					}
					pendingStatRecords.clear();
				}
			} else {
				pendingStatRecords.add(statRecord);
			}
		}
	}

	private String buildPageParams() {
		Map<String, String> pageParamsMap = new HashMap<String, String>();
		pageParamsMap.put("channel", getChannelName());
		return GsonUtil.getGson().toJson(pageParamsMap);
	}

	private final List<StatRecord> pendingStatRecords = new ArrayList<StatRecord>();

	private String getChannelName() {
		// Reads the "_channel_name_" argument supplied with the fragment.
		return getArguments().getString("_channel_name_");
	}

	private boolean isPageVisibleToUser() {
		// True only once the view exists and the fragment is marked visible to the user.
		return viewCreated && getUserVisibleHint();
	}

}
