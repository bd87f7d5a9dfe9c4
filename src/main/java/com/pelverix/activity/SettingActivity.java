/*
 * Shows the settings screen as a list of separator rows, toggle rows and clickable rows, each
 * clickable row tagged with an ID from a shared counter; item clicks switch on that ID to open
 * other screens or start background tasks. onCreate fills the list and then sends a storage-check
 * event; executeEvent answers it and, when two or more storage directories exist, posts a message
 * that executeMessage turns into an extra download-directory row. Long jobs such as cache
 * cleaning, backup, local scanning, update checks and the temporary-account switch run in task
 * subclasses. Their callbacks open and close a progress dialog and reset busy flags (backingUp,
 * scanning, checkingUpdate, switchingAccount), so repeated taps while a job runs do not start a
 * second one. When Perm.getCurrentSDKVersion() reports 23 or higher, backup first asks for
 * write-storage permission and continues in onRequestPermissionsResult.
 */
package com.pelverix.activity;

import api.UmengConfigService;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.SettingAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.AppContast;
import com.pelverix.model.AppVersion;
import com.pelverix.model.BookGroup;
import com.pelverix.model.Perm;
import com.pelverix.model.ReadSettingItem;
import com.pelverix.model.SettingItem;
import com.pelverix.model.SettingLineItemB;
import com.pelverix.model.SettingLineItemS;
import com.pelverix.model.SettingToggleItem;
import com.pelverix.model.User;
import com.pelverix.model.VersionItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.BackupDatabaseTask;
import com.pelverix.task.LocalBookScanTask2;
import com.pelverix.task.StatisticsImportTask;
import com.pelverix.task.CleanCacheTask;
import com.pelverix.task.CheckAppVersionTask;
import com.pelverix.task.TempAccountSwitchTask;
import com.pelverix.task.LoginTask2;
import com.pelverix.task.ClearOldAccountTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.AdapterFactory;
import com.pelverix.util.PlatformUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.IUmengCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;


/**
 * 设置Activity
 */

public class SettingActivity extends SupperActivity implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Static initializers run in textual order, so each ID below takes the next value from 100:
	 * PUSH_ID is 100, HELP_ID 101, THEME_ID 102, and so on up to AGREEMENT_ID at 114, which keeps
	 * all row IDs distinct.
	 */
	private static final AtomicInteger ID_GENERATOR = new AtomicInteger(100);

	/**
	 * Message code posted by executeEvent and handled in executeMessage; it is a Message.what
	 * value, not a row ID, so it can share a number range with nothing below.
	 */
	private static final int MSG_SHOW_DOWNLOAD_DIR = 1;
	private static final int PUSH_ID = ID_GENERATOR.getAndIncrement();
	private static final int HELP_ID = ID_GENERATOR.getAndIncrement();
	private static final int THEME_ID = ID_GENERATOR.getAndIncrement();
	private static final int RATE_ID = ID_GENERATOR.getAndIncrement();
	private static final int UPDATE_ID = ID_GENERATOR.getAndIncrement();
	private static final int PREFERENCE_ID = ID_GENERATOR.getAndIncrement();
	private static final int ABOUT_ID = ID_GENERATOR.getAndIncrement();
	private static final int CLEAR_CACHE_ID = ID_GENERATOR.getAndIncrement();
	private static final int LOGIN_ID = ID_GENERATOR.getAndIncrement();
	private static final int TEMP_ACCOUNT_ID = ID_GENERATOR.getAndIncrement();
	private static final int BACKUP_ID = ID_GENERATOR.getAndIncrement();
	private static final int SCAN_ID = ID_GENERATOR.getAndIncrement();
	private static final int DOWNLOAD_DIR_ID = ID_GENERATOR.getAndIncrement();
	private static final int SAVE_LIST_ID = ID_GENERATOR.getAndIncrement();
	private static final int AGREEMENT_ID = ID_GENERATOR.getAndIncrement();


	/**
	 * onCreate calls setAdapter and addFooterView on this right after super.onCreate, so view
	 * injection must have filled it by then.
	 */
	@InjectView(R.id.act_setting_list)
	ListView settingList;
	/**
	 * Row positions handed to the click handlers index into this adapter, so the order in
	 * buildSettingItems decides which row sits at which position.
	 */
	SettingAdapter adapter;

	@InjectView(R.id.act_setting_about)
	View aboutView;

	@InjectView(R.id.act_setting_book_change_to_tmp_account)
	View tempAccountView;

	/**
	 * Only created when a user is stored; while it stays null, onClick can match no view.
	 */
	private TextView changeAccountView;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		return intent;
	}

	private final int initialMode = 1;

	@Override
	protected int getContentView() {
		return R.layout.act_setting;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		ActionBarMenu actionBarMenu = new ActionBarMenu("设置");
		return actionBarMenu;
	}

	/**
	 * Attached only to the push toggle row. It reads isCheck() from the row's data, enables or
	 * disables the push agent to match, and stores the choice. The preference is written right
	 * after the call is issued, without waiting for either callback, and an exception thrown by
	 * enable or disable skips the write.
	 */
	private ItemClickListener toggleListener = new ItemClickListener() {
		@Override
		public void onItemViewClick(AdapterItem2<?> itemView, View clickView, int... types) {
			if(((SettingToggleItem) itemView.getData()).getItemId()==PUSH_ID){
				boolean isOpen=((SettingToggleItem) itemView.getData()).isCheck();
				PlatformUtil.onEventWithParam("Setting_Push", isOpen?"开启":"关闭");
				try {
					if (isOpen) {
						SupperApplication.getPushAgent().enable(new IUmengCallback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onFailure(String s, String s1) {

							}
						});
					} else {
						SupperApplication.getPushAgent().disable(new IUmengCallback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onFailure(String s, String s1) {

							}
						});
					}
					AppPreferences.setOpenUmengPush(isOpen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The footer goes in before setAdapter because ListView below API 19 rejects addFooterView
		// once an adapter is set.
		addAccountFooter();

		adapter = new SettingAdapter(this);
		settingList.setAdapter(adapter);
		settingList.setOnItemClickListener(this);
		settingList.setOnItemLongClickListener(this);
		// The list is built before the storage check is sent, so a download-directory row added
		// later lands after the closing separator.
		buildSettingItems();
		//检查存储目录，多于一个时才显示下载目录设置
		sendEvent(new BaseEvent(getLocation(),SettingService.EVENT_CHECK_STORAGE));

	}

	private void addAccountFooter() {
		User u = AppPreferences.getUser();
		if(u!=null) {
			View v = LayoutInflater.from(this).inflate(R.layout.footer_setting_list, null);
			changeAccountView = (TextView) v.findViewById(R.id.footer_setting_change_account);
			changeAccountView.setOnClickListener(this);
			settingList.addFooterView(v);
		}
	}

	@Override
	public void onClick(View v) {
		// Shares LOGIN_REQUEST_CODE with the login row, so onActivityResult closes this screen
		// after either path logs in.
		if(v==changeAccountView){
			Intent intent=LoginActivityNew.getLoginIntent(this);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
			PlatformUtil.onEvent("Setting_Switch_Acct");
		}
	}

	/**
	 * 生成各种设置列表项
	 */
	private void buildSettingItems() {

		// Separator rows (SettingLineItemB and SettingLineItemS) sit between the real rows; both
		// click handlers skip them by type, so only SettingItem rows carry IDs that are acted on.
		adapter.addItem(new SettingLineItemB(), null);
		boolean pushOpen=AppPreferences.isOpenUmengPush();
		adapter.addItem(new SettingToggleItem("开启推送", PUSH_ID,pushOpen), null,toggleListener);
		adapter.addItem(new SettingLineItemS(), null);
		adapter.addItem(new SettingItem("主题切换", THEME_ID), null);
		adapter.addItem(new SettingLineItemS(), null);
		adapter.addItem(new SettingItem("偏好设置", PREFERENCE_ID), null);
		adapter.addItem(new SettingLineItemB(), null);
		adapter.addItem(new SettingItem("更改存储目录", SAVE_LIST_ID), null);
		adapter.addItem(new SettingLineItemS(), null);
		adapter.addItem(new SettingItem("备份书籍", BACKUP_ID), null);
		adapter.addItem(new SettingLineItemS(), null);
		adapter.addItem(new SettingItem("清理缓存", CLEAR_CACHE_ID), null);
		adapter.addItem(new SettingLineItemB(), null);
		String title ="关于"+ getResources().getString(R.string.act_name);
		adapter.addItem(new SettingItem(title, ABOUT_ID), null);
		adapter.addItem(new SettingLineItemS(), null);
		adapter.addItem(new SettingItem("关于用户个人信息收集、使用规则", AGREEMENT_ID), null);
		// The temporary-account row is added only in debug mode; without it, TEMP_ACCOUNT_ID can
		// never reach onItemClick.
		if(AppContast.isDebugModel()) {
			adapter.addItem(new SettingLineItemS(), null);
			adapter.addItem(new SettingItem("切换至临时账户", TEMP_ACCOUNT_ID), null);
		}
		adapter.addItem(new SettingLineItemB(), null);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
								   final int position, long id) {
		if (adapter == null) {
			return true;
		}

		// An adapter with no rows is treated as consumed, so a long press on an empty list does
		// nothing.
		final int size = adapter.getCount();

		if (size < 1) {
			return true;
		}

		Object objInPos = adapter.getAdapterItem(position).getData();

		// Separators and the toggle row consume the long press; every other row is assumed to be a
		// SettingItem for the cast below.
		if ((objInPos instanceof SettingLineItemB)
				|| (objInPos instanceof SettingLineItemS)
				|| (objInPos instanceof SettingToggleItem)) {
			return true;
		}

		int itemId = ((SettingItem) objInPos).getItemId();
		// Long-pressing the About row shows the analytics channel name as a toast; other rows
		// swallow the press silently.
		if (itemId == ABOUT_ID) {
			String msg = "channelName=" + AnalyticsConfig.getChannel(this);
			ToastUtil.show(this, msg);
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
							final int position, long id) {
		if (adapter == null) {
			return;
		}

		final int size = adapter.getCount();

		if (size < 1) {
			return;
		}

		Object objInPos = adapter.getAdapterItem(position).getData();

		// Toggle rows are skipped here because their changes go through toggleListener instead of
		// the item click.
		if ((objInPos instanceof SettingLineItemB)
				|| (objInPos instanceof SettingLineItemS)
				|| (objInPos instanceof SettingToggleItem)) {
			return;
		}

		int itemId = ((SettingItem) objInPos).getItemId();
		// One branch per row ID; the branches that log an analytics event do so after starting
		// their screen or task.
		if (itemId==THEME_ID){
			startActivity(ToggleSkinActivity.createIntent(this));
			PlatformUtil.onEvent("Setting_Theme");
		} else if (itemId == HELP_ID) {// help & feedback
			startActivity(WebViewActivity.newIntent(this, "帮助与反馈",
					"https://help.example/WebResource/page/spa/qa.html?hostsdk=unshareable", false));
		} else if (itemId == RATE_ID) {// rate this app
			openAppMarket();
		} else if (itemId == UPDATE_ID) {// check update
			checkAppUpdate();
		} else if(itemId==PREFERENCE_ID){
			startActivity(PreferenceChoiceActivity.createIntent(this, getLocation()));
			PlatformUtil.onEvent("Setting_Pre");
		} else if (itemId == ABOUT_ID) {// about
			startActivity(AboutActivity.newIntent(this));
			PlatformUtil.onEvent("Setting_About");

		} else if (itemId == CLEAR_CACHE_ID) {// clean cache
			clearCache();
			PlatformUtil.onEvent("Setting_Del_Cache");
		} else if (itemId == LOGIN_ID) {// login
			Intent intent=LoginActivityNew.getLoginIntent(this);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		} else if (itemId == TEMP_ACCOUNT_ID){
			checkTempAccountSwitch();
		}else if(itemId == BACKUP_ID){
			showBackupPrompt();
			PlatformUtil.onEvent("Setting_Backup");
		}else if(itemId==SCAN_ID){
			scanBookShelf(true);
		}else if (itemId == DOWNLOAD_DIR_ID) {
			startActivity(ChoiceDevInfoActivity.newIntent(this));
		}else if (itemId == SAVE_LIST_ID){
			startActivity(BookGroupChoiceActivity.newIntent(this));
			PlatformUtil.onEvent("Setting_Save_List");
		}else if (itemId == AGREEMENT_ID){
			//关于协议
			RespURLInfo info=UmengConfigService.getUrlInfo();
			Intent intent=BarHasSharedWebActivity.newIntent2(this,"用户协议",
					info == null ? "https://agreement.example/app-service-agreement?hostsdk=unshareable" : info.getUserAgreement(),false);
			intent.putExtra("IS_USER_AGREE_MENT",true);
			startActivity(intent);
		}
	}


	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		// Only storage-check events whose origin URI matches this screen's location (ignoring
		// case) are handled, so the same event sent from another screen is ignored.
		if (event.getWhat() == SettingService.EVENT_CHECK_STORAGE&&event.getFrom().getUri().equalsIgnoreCase(getLocation().getUri())) {
			//存储目录多于一个时才显示下载目录设置
			try {
				List<AdapterFactory.StorageDir> storageDirs=AdapterFactory.getInstance().getStorageDirs(this);
				// A null list or a single directory adds nothing; with two or more, the row is
				// added through a message rather than here, and any exception only prints its
				// trace.
				if(storageDirs!=null&&storageDirs.size()>=2){
					sendEmptyMessage(MSG_SHOW_DOWNLOAD_DIR);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void executeMessage(Message msg) {
		super.executeMessage(msg);
		// Appends a small separator and the download-directory row at the end of the list, after
		// the rows from buildSettingItems.
		if (msg.what==MSG_SHOW_DOWNLOAD_DIR){
			adapter.addItem(ReadSettingItem.getLineSItem(), null);
			adapter.addItem(new SettingItem("设置书籍下载目录", DOWNLOAD_DIR_ID),null);
			adapter.notifyDataSetChanged();
		}
	}

	private void clearCache() {
		// The dialog opened here is closed in onFinally, so it goes away whether cleaning succeeds
		// or fails; only success shows the toast.
		this.showProgressDialog("清理中...");
		new CleanCacheTask(this) {

			@Override
			protected void onSuccess(Boolean sucess) throws Exception {
				ToastUtil.show(getApplicationContext(), "清理完成");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				closeProgressDialog();
			}

		}.execute();
	}

	private void openAppMarket() {
		try {
			// Builds a market URI from this app's package name; if no app can handle it,
			// startActivity throws and the toast says no rating market is available.
			Uri marketUri = Uri.parse("market://details?id=" + this.getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(marketIntent);
		} catch (Exception e) {
			ToastUtil.show(this, "暂无可评分的应用市场");
		}
	}

	/**
	 * Request code for both login entry points; a RESULT_OK reply shows a toast and finishes this
	 * screen.
	 */
	private final int LOGIN_REQUEST_CODE = 1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST_CODE) {
			if (RESULT_OK == resultCode) {
				ToastUtil.show(SupperApplication.getInstance(), "登录成功");
				finish();
			}
		}
	}

	/**
	 * 刷新临时账户是否显示
	 */
	private void refreshTempAccountVisibility() {
		// The task result decides the row's visibility: true shows the temporary-account view,
		// false removes it from layout with GONE.
		new TempAccountSwitchTask(this){
			@Override
			protected void onSuccess(Boolean t) throws Exception {
				super.onSuccess(t);
				if(t){
					tempAccountView.setVisibility(View.VISIBLE);
				}else{
					tempAccountView.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * Clears the old account first and starts the temporary login only on success; a failure shows
	 * error code 001.
	 */
	private void checkTempAccountSwitch(){
		new ClearOldAccountTask(this){
			@Override
			protected void onSuccess(Boolean t) throws Exception {
				super.onSuccess(t);
				loginTempAccount();
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				ToastUtil.show(SupperApplication.getInstance(), "切换失败[001]");
			}
		}.execute();
	}

	/**
	 * Guards loginTempAccount against a second concurrent login; it is set before the task starts
	 * and cleared in its onFinally.
	 */
	private boolean switchingAccount = false;

	private void loginTempAccount(){
		// The login runs only when no user is stored, which is why checkTempAccountSwitch clears
		// the old account before calling this.
		if(AppPreferences.getUser()==null&&!switchingAccount){
			switchingAccount = true;
			new LoginTask2(this,"","","SettingActivity"){

				@Override
				protected void onFinally() throws RuntimeException {
					switchingAccount = false;
				}

				@Override
				protected void onSuccess(User user) throws Exception {
					super.onSuccess(user);
					finish();
				}

				@Override
				protected void onException(Exception e) throws RuntimeException {
					ToastUtil.show(SupperApplication.getInstance(), "切换失败[002]");
				}
			}.execute();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long-pressing the About view shows user ID, device ID and channel in a dialog; with no
		// stored user it returns false so normal long-press handling continues.
		if(v==aboutView){
			//长按关于显示UserId和设备信息
			User user= AppPreferences.getUser();
			if(user!=null){
				StringBuffer sb=new StringBuffer();
				sb.append("用户ID:\n").append(user.getUserID());
				sb.append("\n设备ID:\n").append(SettingService.getClientDeviceId());
				sb.append("\n渠道ID:\n").append(SupperApplication.getChannel());
				showConfirmDialog(this,"用户信息",sb.toString(),"确定",null,null);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a backup runs, the first back press is consumed so the screen cannot be left
		// mid-backup; presses with a repeat count above zero reach super.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()== 0&&
				this.backingUp){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Volatile because the task callbacks set it while onKeyDown and showBackupPrompt read it;
	 * true from onPreExecute until onFinally.
	 */
	private volatile boolean  backingUp = false;
	private void backupData(){
		new BackupDatabaseTask(this){

			@Override
			protected String run() throws Exception {
				return backupDatabase();
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				backingUp = true;
				// The progress dialog is made non-cancelable, so back or outside taps cannot close
				// it during the backup.
				AlertDialog dialog = showProgressDialog("备份中... 请耐心等待！");
				if(dialog!=null){
					dialog.setCancelable(false);
				}
			}

			@Override
			protected String backupDatabase() throws Exception {
				return super.backupDatabase();
			}

			@Override
			protected void onSuccess(String targetPath) throws Exception {
				super.onSuccess(targetPath);
				ToastUtil.show(SupperApplication.getInstance(), "备份成功！");
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				backingUp = false;
				closeProgressDialog();
			}
		}.execute();
	}

	/**
	 * 显示备份提示对话框
	 */
	private void showBackupPrompt(){
		// The prompt appears only when no backup is running, and the permission notice line is
		// added only when Perm.getCurrentSDKVersion() reports 23 or higher.
		if(!backingUp){
			StringBuilder sb = new StringBuilder();

			if(Perm.getCurrentSDKVersion()>=23){
				sb.append("(*)备份需要获取SD卡写权限，请在稍后的提示中选允许").append("\n");
			}

			sb.append("(1)备份过程中请不要有任何其它操作").append("\n");
			sb.append("(2)如果书籍较多，备份时间则会比较漫长").append("\n");
			sb.append("(3)备份文件路径为：根目录下backup_sx_yj.zip文件。注意文件名是不能修改的").append("\n");
			sb.append("(4)确认你的手机有足够的空间").append("\n");
			sb.append("(5)恢复时请先把备份文件复制到新设备的根目录").append("\n");
			sb.append("(6)强烈建议只在更换手机或刷机时才使用此功能");

			showChoiceDialog(this, "备份提示", sb.toString(), null, new ProxyOnClickListener.DialogCallBack() {
				@Override
				public void onOK(Bundle bundle) {
					// Below 23, storage permission is granted at install time, so the backup
					// starts at once; at 23 or above it starts only if the permission is already
					// held.
					if(Perm.getCurrentSDKVersion()<23){
						backupData();
					}else {
						boolean result = checkGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (result) {
							backupData();
						} else {
							// Request code 1 must match the check in onRequestPermissionsResult,
							// which resumes the backup when the user grants access.
							startRequestPermission(1, "备份需要获取到SD卡的读写权限才能正常使用",
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
						}
					}
				}

				@Override
				public void onCancel(Bundle bundle) {

				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// grantResults is empty when the request is interrupted, so that case does nothing here.
		// On denial, a true rationale result gets a short toast; a false result, as after the user
		// picks "don't ask again", gets a dialog telling them to turn the permission on by hand.
		if(requestCode==1 && grantResults.length > 0){
		if(grantResults[0]== PackageManager.PERMISSION_GRANTED) {
				backupData();
			}else{
				boolean isTip = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
				if(isTip) {
					ToastUtil.show(this, "获取权限失败，将不能使用备份功能！");
				}else {
					String sb = "未获取到权限。请在设置->应用->" + getResources().getString(R.string.app_name) + "->权限->储存，手动开启权限！";
					showConfirmDialog(this, "提示", sb, "确定", null, null);
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Set before the scan task starts and cleared in its onFinally, so scanBookShelf ignores calls
	 * while a scan runs.
	 */
	private volatile boolean scanning = false;

	/**
	 * Created on first scan and reused afterwards; the task posts progress messages to it.
	 */
	private volatile SettingHandler scanHandler = null;

	private void scanBookShelf(boolean shouldShowProgress){
		if(!scanning){
			if(scanHandler==null)
				scanHandler = new SettingHandler(this);
			this.scanning = true;
			// Scans into shelf group 0. onFinally resets the flag, closes the dialog, shows a
			// completion dialog and asks the shelf fragment to refresh.
			new LocalBookScanTask2(this, new BookGroup(0, "我的书架"), scanHandler, shouldShowProgress) {

				@Override
				protected void onPreExecute() throws Exception {
					// The progress dialog appears only when the caller passed true; the scan row
					// in onItemClick always passes true.
					if (this.isShowProgress()){
						showProgressDialog("扫描中...");
					}
				}

				@Override
				protected boolean isOpened() {
					return false;
				}

				@Override
				protected void onFinally() throws RuntimeException {
					scanning = false;
					closeProgressDialog();
					SupperActivity.showConfirmDialog(SettingActivity.this, "提示", "扫描完成", "确定",
							null, null);
					//刷新下书架列表
					BookShelfFragment.sendRefreshEvent();
				}

			}.execute();
		}
	}

	/**
	 * Static with a weak reference, so messages still queued after the screen closes do not keep
	 * the activity in memory.
	 */
	private static class SettingHandler extends Handler {

		WeakReference<SettingActivity> activityRef = null;

		public SettingHandler(SettingActivity activity) {
			activityRef = new WeakReference<SettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 扫描消息更新
			if (msg.what == SettingService.MSG_SCAN_PROGRESS) {
				String path = msg.obj.toString();
				activityRef.get().setProgressMessage(path);
			}
		}
	};
	
	/**
	 * Updates the text of the current progress dialog; when no dialog exists the call does
	 * nothing.
	 */
	public void setProgressMessage(String message){
		if (progressDialog!=null){
			progressDialog.setMessage(message);
			if (!progressDialog.isShowing()) {
			}
		}
	}

	/**
	 * 导入电子书
	 */
	private void importBooks() {
		// The progress dialog opens after the parent's onPreExecute and closes in onFinally; on
		// success the toast appends the task's result string to the message.
		new StatisticsImportTask(this){
			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				showProgressDialog("书籍添加中...");
			}

			@Override
			protected void onSuccess(String stringStringPair) throws Exception {
				super.onSuccess(stringStringPair);
				ToastUtil.show(this.getContext(), "成功添加"+stringStringPair);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				closeProgressDialog();
			}
		}.execute();
	}

	private AlertDialog updateDialog;

	private boolean checkingUpdate = false;

	/**
	 * 检测应用更新
	 */
	private void checkAppUpdate() {
		// Drops repeated taps while a check is running; the flag and the empty-text progress
		// dialog are both reset in onFinally.
		if (checkingUpdate) {
			return;
		}
		checkingUpdate = true;
		showProgressDialog("");

		new CheckAppVersionTask(this) {

			@Override
			protected void onException(final Exception e) throws RuntimeException {
				super.onException(e);
				ToastUtil.show(SettingActivity.this, "检测失败,稍后再试");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				closeProgressDialog();
				checkingUpdate = false;
			}

			@Override
			protected void onSuccess(AppVersion appVersion) throws Exception {
				super.onSuccess(appVersion);
				// A null result does nothing. If a newer version exists and has version info, the
				// update dialog opens; otherwise the user is told the app is up to date.
				if (appVersion == null) {
					return;
				}
				if (appVersion.isExist()) {
					final VersionItem versionItem = appVersion.getVersionInfo();

					if (versionItem != null) {
						showUpdateDialog(versionItem);
					}
				} else {
					ToastUtil.show(SettingActivity.this, "当前已是最新版本！");
				}
			}
		}.execute();
	}

	private void logUmengEvent(String et) {
		PlatformUtil.onEvent(this, et);
	}

	private void showUpdateDialog(final VersionItem info) {
		logUmengEvent("Update_PV");

		final View close;
		ListView descList;
		ImageView confirmBtn;
		TextView version;
		// Two copies of the update layout are inflated: updateView carries the listeners, and the
		// copy given to setView is replaced once the dialog is shown.
		updateDialog = LightAlertDialog.create(this);
		updateDialog.setCanceledOnTouchOutside(false);
		View updateView = LayoutInflater.from(this).inflate(
				R.layout.layout_app_update, null);
		close = updateView.findViewById(R.id.layout_app_update_close);
		version = (TextView) updateView.findViewById(R.id.layout_app_update_ver);
		descList = (ListView) updateView.findViewById(R.id.layout_app_update_desc);
		confirmBtn = (ImageView) updateView.findViewById(R.id.layout_app_update_btn);
		version.setText(("V" + info.getVersionDesc() + "版本"));

		String[] intro = info.getIntro();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_app_update_list, intro);
		descList.setAdapter(adapter);

		final String apkUrl = info.getUrl();

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissUpdateDialog();
			}
		});
		// Confirm dismisses the dialog directly instead of calling dismissUpdateDialog, so the
		// closed-prompt preference is not set and no cancel event is logged; it then starts the
		// APK download and logs an event.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (updateDialog != null) {
					updateDialog.dismiss();
				}

				MainActivity.downloadApk(apkUrl, "reader_new.apk");

				logUmengEvent("Update_Done");
			}
		});
		((LightAlertDialog) updateDialog)
				.setOnKeyDownBackListener(new LightAlertDialog.OnKeyDownBackListener() {
					@Override
					public boolean onBack() {
						dismissUpdateDialog();
						return true;
					}
				});

		// setContentView on the window has to follow show(), because the window content is only
		// set up when the dialog is shown; it swaps in updateView so the wired buttons are the
		// ones displayed.
		updateDialog.setView(getLayoutInflater().inflate(
				R.layout.layout_app_update, null));

		updateDialog.show();

		Window window = updateDialog.getWindow();
		window.setContentView(updateView);
	}

	/**
	 * The close button and the back key both come here; besides dismissing the dialog, it records
	 * that the user closed the update prompt and logs a cancel event.
	 */
	private void dismissUpdateDialog() {
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
		AppPreferences.setAppUpdateClickedClose(true);
		logUmengEvent("Update_Cancel");
	}
}
