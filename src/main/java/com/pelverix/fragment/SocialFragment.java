/*
 * Shows a configurable web page inside a tab and bridges it to native features: photo upload, file
 * choosing, payment and login results. When the remote social config asks for it, onViewCreated
 * configures the WebView and loads the configured URL with device and user parameters appended.
 * SocialWebViewClient routes navigation, and MyWebChromeClient drives the progress bar and opens
 * file pickers whose results come back through onActivityResult. Payment, VIP, category and login
 * outcomes are reported to the page through HostSdkScope.onJsCallback, keyed on the shared static
 * HostSdkScope.mType, which is reset to none once an outcome is delivered. Lifecycle callbacks
 * forward onResume, onPause and onStop to the page's host_sdk object.
 */
package com.pelverix.fragment;

import api.UmengConfigService;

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
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.wv.BaseWebViewChromeClient;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.model.SocialConfig;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.FileCodeTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.SkinColors;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.DocumentPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 发现Fragment
 */
public class SocialFragment extends SuperFragment implements View.OnClickListener {

	/**
	 * Request codes for the camera and gallery flows started from the photo popup; they differ
	 * from MyWebChromeClient.REQUEST_FILE_PICKER (1), so onActivityResult can tell the three flows
	 * apart.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 1111;

	private static final int REQUEST_CODE_PICK_PHOTO = 1112;

	/**
	 * Kept as a field because handleFileChooserResult reads and clears the upload callbacks it
	 * stores.
	 */
	private MyWebChromeClient webChromeClient = null;

	@InjectView(R.id.fg_social_wv)
	WebView webView;

	@InjectView(R.id.fg_social__pro)
	ProgressBar progressBar;

	@InjectView(R.id.fg_social_layout)
	ViewGroup containerLayout;

    @InjectView(R.id.main_tab_bar_rlayout)
    View tabBarView;

    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleView;

	/**
	 * User id last seen by this fragment, set at load and in onPause; notifyUserChanged compares
	 * the current user against it to detect a login switch.
	 */
	private String userId = "";

	/**
	 * Shared by onClick, which asks the camera to write here, and onActivityResult, which uploads
	 * the same path once the camera returns RESULT_OK.
	 */
	private String outputFilePath = Environment.getExternalStorageDirectory() + "/outputUri.jpg";

	/**
	 * Main-frame URL of the last failed load, replayed by onRetry.
	 */
	private String failedUrl = null;

	@Override
	protected int getContentView() {
		return R.layout.fg_social;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

            // Nothing below runs unless the config exists and its open type is 1; otherwise the
            // WebView is never configured or loaded.
            SocialConfig socialConfig = UmengConfigService.getSocialConfig();

            if (socialConfig != null && socialConfig.getOpenType() == 1) {

            tabBarView.setBackgroundColor(SkinColors.getActionBarBg());
            tabBarView.setVisibility(View.GONE);

            int tabBarViewHeight = MainActivity.getTabWidgetHeight();

            // Bottom padding equal to MainActivity's tab widget height keeps the page content from
            // being covered by it.
            containerLayout.setPadding(0, 0, 0, tabBarViewHeight);

			configureWebView(webView);

            titleView.setText(socialConfig.getItemText());

			User user = AppPreferences.getUser();
			if (user != null) {
				userId = user.getUserID();
			}

                String channelUrl = socialConfig.getPageUrl();

			// LinkedHashMap keeps insertion order, so the appended query parameters always come
			// out in this order.
			HashMap<String, String> params = new LinkedHashMap<>();
			params.put("uid", userId);
			params.put("idfa", SettingService.getClientDeviceId());
			params.put("deviceType", "Android");
				params.put("cid", SupperApplication.getChannel());
			params.put("appId", getActivity().getPackageName());
			params.put("ver", SettingService.getVersionCode() + "");
			// Time bucket that changes every ten minutes, e.g. 1,799,999 ms gives 2 and 1,800,000
			// ms gives 3, so the URL only changes once per bucket.
			params.put("t", (System.currentTimeMillis() / (10 * 60 * 1000)) + "");
			params.put("notBack", "1");

                Uri uri = Uri.parse(channelUrl);

				// Keys collected first and removed afterwards, because removing from params while
				// iterating its keySet would throw ConcurrentModificationException.
				List<String> needRemoveKeyList = new ArrayList<>();

				for (String k : params.keySet()) {
					String v = uri.getQueryParameter(k);

					// A parameter the configured URL already carries with a non-empty value is
					// dropped from params, so the URL's own value wins; for example a page URL
					// with uid=42 keeps 42 and no second uid is appended.
					if (StringUtil.isNotEmpty(v)) {
						needRemoveKeyList.add(k);
					}
				}

				if (needRemoveKeyList.size() > 0) {

					for (String k : needRemoveKeyList) {
						params.remove(k);
					}
				}

                channelUrl = OKHttpUtil.appendParams(channelUrl, params);

                webView.loadUrl(channelUrl);
			}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		// Mixed-content mode exists only from Lollipop, so it is set only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		try {
			webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// setMediaPlaybackRequiresUserGesture exists only from API 17, hence the guard; false lets
		// the page start media without a tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setWebViewClient(new SocialWebViewClient());
		// Registers HostSdkScope under the name android_hostsdk, the bridge whose onJsCallback is
		// used in executeEvent and notifyUserChanged.
		webChromeClient = new MyWebChromeClient("android_hostsdk", HostSdkScope.class, getActivity());
		webView.setWebChromeClient(webChromeClient);
	}

	@Override
	protected void onRetry() {
		super.onRetry();
		// Nothing is reloaded if no main-frame error has been recorded yet.
		if (StringUtil.isNotEmpty(failedUrl)) {
			webView.loadUrl(failedUrl);
		}
	}

	/**
	 * Takes over every navigation: it always returns true, so the WebView never follows a link on
	 * its own and this client decides what happens.
	 */
	private class SocialWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String str) {
			super.shouldOverrideUrlLoading(view, str);
			// Any error overlay from an earlier failure is cleared before the new navigation is
			// handled.
			removeErrorView();
			// Null or blank URLs are ignored but still reported as handled.
			if (str != null && str.trim().length() != 0) {
				str = str.trim();
				// This scheme is an in-page request for a file code; it opens the photo popup,
				// whose result ends in uploadImage.
				if (str.startsWith("protocol://getfilecode#")) {
					showEditIconPopup();
				} else if (str.startsWith("http://") || str.startsWith("https://")) {
					// Plain web links are loaded explicitly, because returning true stops the
					// WebView from loading them itself.
					view.loadUrl(str);
				} else {
					// Any other scheme goes to an ACTION_VIEW intent; a failure such as no app
					// able to handle it is caught and only logged.
					try {
						Uri uri = Uri.parse(str);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			super.shouldOverrideUrlLoading(view, request);

			// Newer WebViews call this overload; it forwards the URL string so both paths share
			// the same routing.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Sub-resource errors (images, scripts) are ignored; only a failed main page shows the
			// error view and records a URL for retry.
			if (request.isForMainFrame()) {
				failedUrl = view.getUrl();
				showErrorView(containerLayout, new Exception(error.toString()));
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// The handler is cancelled, so a page with a certificate error does not load.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Stores the file-upload callback handed over by the WebView and starts a system file picker;
	 * handleFileChooserResult later answers and clears it.
	 */
	private class MyWebChromeClient extends BaseWebViewChromeClient {
		public ValueCallback<Uri> mFilePathCallback;
		public ValueCallback<Uri[]> mFilePathCallbacks;
		Activity mContext;
		/**
		 * Request code for all picker launches below, checked by handleFileChooserResult.
		 */
		public static final int REQUEST_FILE_PICKER = 1;

		public MyWebChromeClient(String name, Class<?> obj, Activity context) {
			super(name, obj);
			mContext = context;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden; any lower value shows it again, so a new load makes it
			// reappear.
			if (newProgress == 100) {
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
			}else{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}

		/**
		 * Older WebViews call one of these openFileChooser variants with a single-Uri callback;
		 * each accepts any MIME type, whatever acceptType says.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg)
		{

			mFilePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			// Launched through the activity passed to the constructor, not the fragment.
			mContext.startActivityForResult(Intent.createChooser(i,"File Chooser"), REQUEST_FILE_PICKER);
		}

		public void openFileChooser( ValueCallback uploadMsg, String acceptType )
		{

			mFilePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER );
		}


		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

			mFilePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER );
		}

		@Override
		public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)

		{

			// Lollipop and later use this entry, with an array callback; returning true tells the
			// WebView the callback will be answered later.
			mFilePathCallbacks = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult( Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
			return true;
		}

	}

	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);

		// On a disconnect event the posted task checks connectivity again before showing the
		// toast.
		if (event instanceof NetWorkEvent){
			NetWorkEvent netWorkEvent = (NetWorkEvent)event;
			if (!netWorkEvent.isAvailable()){
				postRunOnUi(new UITask() {
					@Override
					public void run() {
						if (!NetworkUtil.isAvailable(SocialFragment.this.getActivity())) {
							ToastUtil.show(SocialFragment.this.getActivity(),"网络已断开请设置网络");
						}
					}
				});
			}
		}else if (webView != null && HostSdkScope.mType != HostSdkScope.PUSH_TYPE.none) {
			if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.recharge){
				if(event.getWhat() == SettingService.EVENT_PAY_CANCELED) {
					postRunOnUi(new UITask() {
						@Override
						public void run() {
							// Recharge cancel is reported as -1, while VIP cancel below is
							// reported as 0.
							HostSdkScope.onJsCallback(webView, -1, "");
						}
					});
				}else if( event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
					// The order number is handed to the UITask as its data and read back with
					// getData() on the UI thread.
					String orderNumber = (String) event.getExtra().get("order_num");
					postRunOnUi(new UITask(getActivity(), orderNumber) {
						@Override
						public void run() {
							String orderNum = (String) getData();
							HostSdkScope.onJsCallback(webView, 1, orderNum);
						}
					});
				}
			}else if( HostSdkScope.mType == HostSdkScope.PUSH_TYPE.vip){
				if( event.getWhat() == SettingService.EVENT_VIP_PAY_SUCCESS) {
					String payType = (String) event.getExtra().get("pay_type");
					postRunOnUi(new UITask(getActivity(), payType) {
						@Override
						public void run() {
							String payType = (String) getData();
							HostSdkScope.onJsCallback(webView, 1, payType);
						}
					});
				}else if(event.getWhat() == SettingService.EVENT_PAY_CANCELED){
					postRunOnUi(new UITask() {
						@Override
						public void run() {
							HostSdkScope.onJsCallback(webView, 0, "");
						}
					});
				}

			}else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.custom_category){
				 if(event.getWhat() == SettingService.EVENT_CATEGORY_CUSTOMIZED){
					 postRunOnUi(new UITask() {
						 @Override
						 public void run() {
							 HostSdkScope.onJsCallback(webView, 1, "");
						 }
					 });
				}
			}

			// Any of these four events clears the pending type, even when it did not match the
			// pending type and no callback was sent.
			if (event.getWhat() == SettingService.EVENT_PAY_CANCELED || event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS
					|| event.getWhat() == SettingService.EVENT_VIP_PAY_SUCCESS || event.getWhat() == SettingService.EVENT_CATEGORY_CUSTOMIZED) {
				HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Exceptions here, such as a WebView that is not ready, are logged and sent as an
			// analytics event rather than thrown.
			webView.loadUrl("javascript:window.host_sdk.onResume()");
			// A pending login request is answered on return, since the login flow resumes this
			// fragment.
			if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.login) {
				notifyUserChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			PlatformUtil.onEventWithParam("web_view_act_error", "onResume error:\n" + ExceptionUtil.getStackTrace(e));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			webView.loadUrl("javascript:window.host_sdk.onPause()");
			// Refreshing the baseline before leaving means notifyUserChanged compares against the
			// user present when the fragment was paused.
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
			// The page is told to stop before the WebView's children are removed and the WebView
			// destroyed; failures are swallowed.
			webView.loadUrl("javascript:window.host_sdk.onStop()");

			webView.removeAllViews();

			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录返回后，通过js回调告知页面用户是否变化
	 */
	private void notifyUserChanged() {
		if (webView != null) {
			String currentUserId = "";
			User user = AppPreferences.getUser();
			if (null != user) {
				currentUserId = user.getUserID();
			}
			// An unchanged user, compared ignoring case, yields -1; a changed one yields 1 with
			// the new id, which also becomes the new baseline. A logout gives an empty id, which
			// counts as a change unless the baseline was empty too.
			if (currentUserId.equalsIgnoreCase(userId)) {
				HostSdkScope.onJsCallback(webView, -1, "");
			} else {
				userId = currentUserId;
				HostSdkScope.onJsCallback(webView, 1, userId);
			}
			// Cleared in both branches so the login result is sent only once.
			HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
		}
	}


	@Override
	public void onClick(View v) {
		// The popup is closed before either the camera or the gallery activity is started.
		if (v.getId() == R.id.popup_user_icon_photo) {
			dismissPopupWindow();
			startActivityForResult(IntentUtil.createPhotoTakeIntent(outputFilePath), REQUEST_CODE_TAKE_PHOTO);
		} else if (v.getId() == R.id.popup_user_icon_local) {
			dismissPopupWindow();
			startActivityForResult(IntentUtil.createPhotoPickerIntent(), REQUEST_CODE_PICK_PHOTO);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		try{
			// Runs for every result but acts only on REQUEST_FILE_PICKER; an exception there must
			// not stop the photo handling below.
			handleFileChooserResult(requestCode,resultCode,result);
		}catch (Exception e){
			e.printStackTrace();
		}

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_PICK_PHOTO) {
				handleGalleryResult(result);
			} else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
				// The camera returns no data, so the file written to outputFilePath is uploaded
				// directly.
				uploadImage(outputFilePath);
			}
		}
	}

	private void handleFileChooserResult(int requestCode, int resultCode, Intent i) {
		if (requestCode == MyWebChromeClient.REQUEST_FILE_PICKER) {
			if (webChromeClient.mFilePathCallback != null) {
				// A cancelled pick or a missing intent becomes null, and the WebView is still
				// answered with null so its upload can finish.
				Uri result = i == null || resultCode != Activity.RESULT_OK ? null : i.getData();

				if (result != null) {

					String path = DocumentPathUtil.getPath(getActivity().getApplicationContext(),result);
					// A resolvable file path is passed as a file Uri; otherwise the original
					// content Uri is passed unchanged.
					Uri uri = path == null ? result : Uri.fromFile(new File(path));
					webChromeClient.mFilePathCallback.onReceiveValue(uri);
				} else {
					webChromeClient.mFilePathCallback.onReceiveValue(null);
				}
			}

			if (webChromeClient.mFilePathCallbacks != null) {
				Uri result = i == null || resultCode != Activity.RESULT_OK ? null : i.getData();

				if (result != null) {
					String path = DocumentPathUtil.getPath(getActivity().getApplicationContext(), result);
					Uri uri = path == null ? result : Uri.fromFile(new File(path));
					webChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});

				} else {
					webChromeClient.mFilePathCallbacks.onReceiveValue(null);
				}
			}
			// Both callbacks are cleared after being answered, so each WebView request gets
			// exactly one reply and a later result cannot reuse it.
			webChromeClient.mFilePathCallback = null;
			webChromeClient.mFilePathCallbacks = null;
		}
	}

	private void handleGalleryResult(Intent result) {
		if (result.getData() == null) {
			ToastUtil.show(getActivity(), "获取资源图片失败!");
			return;
		}

		// The gallery Uri is turned into a local path because FileCodeTask is given a path.
		String path = ImageUtil.getLocalPathFromUri(result.getData(), getActivity());
		uploadImage(path);
	}

	private void uploadImage(String path) {
		new FileCodeTask(getActivity(), path) {

			@Override
			protected void onSuccess(Object t) throws Exception {
				handleResult((String) t);
			}

			protected void handleResult(String fileCode) throws Exception {
				// The base onSuccess runs first, then the file code goes to the page's
				// filecodecallback; an empty code only shows an error toast.
				super.onSuccess(fileCode);
				if (StringUtil.isEmpty(fileCode)) {
					ToastUtil.show(getContext(), "未知错误");
				} else {
					webView.loadUrl(String.format("javascript:filecodecallback('%s')", fileCode));
				}
			}

		}.execute();
	}

	/**
	 * 弹出拍照/本地图片的选择窗口
	 */
	private void showEditIconPopup() {
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_edit_user_icon, null);
		popupView.findViewById(R.id.popup_user_icon_photo).setOnClickListener(this);
		popupView.findViewById(R.id.popup_user_icon_local).setOnClickListener(this);

		// Any popup still showing is dismissed first, so only one is open at a time.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Tapping anywhere on the popup's root view, outside the two option buttons, closes it.
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopupWindow();
			}
		});

		popupWindow.showAtLocation(popupView, 17, 0, 0);
	}
}
