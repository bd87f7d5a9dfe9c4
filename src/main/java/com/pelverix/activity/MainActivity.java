/*
 * Hosts the app's bottom-tab home screen: a shelf, a picks tab, an optional reflectively loaded
 * recommend tab, a library tab, a discovery tab and, when configured, a community tab, plus a
 * slide-out menu drawer. onCreate first sets up the window and a temporary user, then builds the
 * tabs in a fixed order, sets drag rules for the drawer and selects the start tab. It then starts
 * background checks whose startup dialogs (app update, promotion, newcomer gift) are queued as
 * Worker objects on WorkerQueue, and each dialog calls its worker's onComplete on dismiss so the
 * queue can go on. Other screens reach this activity through the static event senders, and
 * executeEvent runs the matching login, tab, sync or skin step. Static lists hold download
 * watchers, tab listeners and pending land models across instances.
 */
package com.pelverix.activity;

import app.content.UrlHashUtil;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import ab.GlowBackgroundDrawable;
import api.ApiClient;
import api.UmengConfigService;
import app.cache.HuoDongTask;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.TabAcitivty;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.menu.MenuDrawer;
import com.core.sdk.utils.APKUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.android.exoplayer2.Player;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.activity.wv.BaseWebViewChromeClient;
import com.pelverix.audio.AudioPlayActivity;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.audio.AudioPlayer;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookCityFragment;
import com.pelverix.fragment.BookFreeFragment;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.fragment.BookSearchFragmentNew;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CommunityHomePageFragment;
import com.pelverix.fragment.SocialFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.AppVersion;
import com.pelverix.model.Book;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.ReadLog;
import com.pelverix.model.SocialConfig;
import com.pelverix.model.User;
import com.pelverix.model.VersionItem;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.service.SettingService;
import com.pelverix.task.CheckAppVersionTask;
import com.pelverix.task.AppValidityCheckTask;
import com.pelverix.task.LoadFreeBooksTask;
import com.pelverix.task.ThemeInitTask;
import com.pelverix.task.CountTask;
import com.pelverix.task.CheckLoginTask2;
import com.pelverix.task.FlagQueryTask;
import com.pelverix.task.ReaderStyleLoadTask;
import com.pelverix.task.DatabaseRestoreTask;
import com.pelverix.task.ProgressDownloadTask;
import com.pelverix.task.ProgressUploadTask;
import com.pelverix.task.UserLoadTask;
import com.pelverix.task.LoginTask2;
import com.pelverix.task.UploadNotesTask;
import com.pelverix.task.FirstRechargeCheckTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PdfPluginUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.SkinColors;
import com.pelverix.util.GlobalBgWindow;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.ViewAnimations;
import com.pelverix.util.EventTracker;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.SpectrumView;
import com.pelverix.widget.traditional.LayoutInflaterFactory;
import com.pelverix.work.Worker;
import com.pelverix.work.WorkerQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * Static fields here outlive any one instance and are reset only where the code clears them, such
 * as downloadWatchers in onCreate and onDestroy and tabSelectListeners in onCreate and onDestroy.
 * The class is its own click listener for the audio and newcomer entrance views.
 */
public class MainActivity extends TabAcitivty implements View.OnClickListener {

	/**
	 * 应用是否在前台
	 */
	private static boolean foreground = false;

	/**
	 * Holds each DownloadWatcher from startDownload until the watcher's task succeeds, fails or is
	 * cancelled, when the watcher removes itself.
	 */
	private final static List<DownloadWatcher> downloadWatchers = new ArrayList<DownloadWatcher>();

	@InjectView(R.id.act_tabhost_TabWidget_top_line)
	View topLineView;

	@InjectView(R.id.act_tabhost_bottom_layout)
	View bottomLayout;

	@InjectView(R.id.act_tabhost_bottom_layout_jian_bian)
	View bottomLayoutGradient;

	/**
	 * Injected from the same id as bottomLayout, so both fields refer to one view; setBottomGone
	 * toggles it through this field.
	 */
	@InjectView(R.id.act_tabhost_bottom_layout)
	View bottomLayoutAlt;

	/**
	 * If injection leaves this null, the auto-login branch of executeEvent fills it with
	 * AccountManager.get on the application context.
	 */
	@Inject
	volatile AccountManager accountManager;

	/**
	 * A null context falls back to the application instance. No tab extra is set, so onCreate
	 * reads tab_index as 0 and opens the shelf.
	 */
	public static Intent createIntent(Context context) {
		if (context == null) {
			context = SupperApplication.getInstance();
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * The tab_index extra is read by onCreate and by onNewIntent; onCreate maps a request for tab
	 * 2 to tab 1 when no extra tab was added.
	 */
	public static Intent createIntentWithTab(Context context, int tabIndex) {
		if (context == null) {
			context = SupperApplication.getInstance();
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("tab_index", tabIndex);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	//跳转到tab1
	public static Intent createTabOneIntent(Context context) {
		// Always asks for tab 1 with CLEAR_TOP; a null context falls back to the application
		// instance.
		if (context == null) {
			context = SupperApplication.getInstance();
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab_index", 1);
		return intent;
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK, which a start from a non-activity context such as the
	 * application fallback requires, and asks for tab 1.
	 */
	public static Intent createSingleTopIntent(Context context) {
		if (context == null) {
			context = SupperApplication.getInstance();
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab_index", 1);
		return intent;
	}

	/**
	 * Layout resources the tab base class inflates for the whole screen and for each tab item.
	 */
	@Override
	protected int getContentView() {
		return R.layout.act_tabhost_main;
	}

	@Override
	protected int getItemTabLayout() {
		return R.layout.item_tab_main;
	}

	/**
	 * Reports whether launch asked for a non-zero tab; onCreate sets it from the resolved start
	 * index.
	 */
	public boolean isFlagSet() {
		return flag.get();
	}

	public void setFlag(boolean flag) {
		this.flag.set(flag);
	}

	/**
	 * 增加社区tab
	 */
	protected void addSocialTab(SocialConfig config) {
		// A missing config or an enable value of 0 adds no tab and starts no count query.
		if (config == null || config.getEnable() == 0) {
			return;
		}

		// Icons come from the config's saved file paths; createSocialDrawable falls back to
		// bundled icons when a path is empty or a file is missing.
		StateListDrawable drawable = createSocialDrawable(config.getSavePathByNoramlUrl(), config.getSavePathBySelectedUrl());
		// Appended after all other tabs, which is why the count callback below can find it at
		// tabCount - 1.
		super.addTab(config.getItemText(), drawable, 0, CommunityHomePageFragment.class, null);
		new CountTask(this) {
			@Override
			protected void onSuccess(Integer count) throws Exception {
				super.onSuccess(count);
				// A positive count shows a red point on the last tab; zero or negative counts
				// leave it unmarked.
				if (count > 0) {
					int tabCount = mTabHost.getTabWidget().getTabCount();
					MainActivity.this.showAppointTabRedPoint(tabCount - 1);
				}
			}
		}.execute();
	}

	/**
	 * Shared through isFlagSet and setFlag; an AtomicBoolean so reads and writes from any thread
	 * see one value.
	 */
	private final AtomicBoolean flag = new AtomicBoolean(false);

	/**
	 * Maps a tab index to a fragment class name for tabs whose content draws under a transparent
	 * status bar; only the free tab is registered, so with that tab off the map stays empty and
	 * only tab 0 counts in updateStatusBarForTab.
	 */
	private final SparseArray<String> fragmentNames = new SparseArray<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window flags must be set before super.onCreate lays out content. Clearing the
		// translucent flags, laying out fullscreen and drawing system bar backgrounds lets content
		// reach under the status bar while the window still paints a status bar colour, set
		// further down.
		Window mWindow = getWindow();
		if (PlatformUtil.isImmersiveStatusBar()) {
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}


		// Removes the support library's saved fragment state before super.onCreate, so old
		// fragment instances are not restored on top of the tabs rebuilt below; a failure is only
		// logged.
		if (savedInstanceState != null) {
			try {
				savedInstanceState.putParcelable("android:support:fragments", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onCreate(savedInstanceState);

		this.guideLayout = findViewById(R.id.act_tabhost_guide_layout);

		this.newUserEntranceView = findViewById(R.id.act_tabhost_new_user_entrance_tv);

		newUserEntranceView.setOnClickListener(this);

		this.audioEntranceView = (ViewGroup) findViewById(R.id.act_tabhost_audio_entrance);

		audioEntranceView.setOnClickListener(this);

		this.audioEntranceBgView = (ImageView) findViewById(R.id.act_tabhost_audio_entrance_bg);

		// Either loads free books for an existing user or starts a background temporary-user
		// login, whose onFinally refreshes the entrances.
		createTempUserBySelf(this);

		// The list is static, so watchers left from an earlier instance are dropped here.
		downloadWatchers.clear();

		MyAppWidgetProviderNew.handleWidgetIntent(getIntent());

		SupperActivity.handIntentByWidget(getIntent());

		SupperActivity.initBugOut(this);

		SupperApplication.updateScreenMetrics(this);

		ThemeManager.getInstance().attach(getGlobalView());

		if (PlatformUtil.isImmersiveStatusBar()) {
			PlatformUtil.applyStatusBarMode(mWindow, 0);
		}

		// Runs a validity check that, on a false result outside debug mode, shows an exit dialog.
		checkAppValid();

		// Cleared before tab fragments are created so they can register listeners fresh for this
		// instance.
		clearTabSelectListeners();

		ThemeInitTask.initThemes();

		PushAgent.getInstance(this).onAppStart();
		// The intent extra chooses the start tab, and a saved "tabIndex" value overrides it when
		// the activity is recreated.
		int tabIndex = getIntent().getIntExtra("tab_index", 0);
		if (savedInstanceState != null) {
			tabIndex = savedInstanceState.getInt("tabIndex", 0);
		}

		setFlag(tabIndex != 0);

		int appCode = SettingService.getVersionCode();

		int appLastVersion = AppPreferences.getLastVersionCode();

		// Stores the running version code whenever it differs from the one saved last time.
		if (appCode != appLastVersion) {
			AppPreferences.setLastVersionCode(appCode);
		}

		// Each drawable shows the pressed image for pressed or selected state and the normal image
		// otherwise; the free tab reuses the hot icons.
		StateListDrawable bookShelfdrawable = createStateDrawable(this, R.drawable.ic_bookshelf_nor, R.drawable.ic_bookshelf_pressed);
		StateListDrawable hotDrawable = createStateDrawable(this, R.drawable.ic_hot_nor, R.drawable.ic_hot_pressed);
		StateListDrawable recommendDrawable = createStateDrawable(this, R.drawable.ic_recommand_nor, R.drawable.ic_recommand_pressed);
		StateListDrawable bResDrawable = createStateDrawable(this, R.drawable.ic_znz_normal, R.drawable.ic_znz_pressed);

		// Tab order is fixed here and must match the icon lists in updateTabIcons. With free tab
		// off and no extra tab: 0 shelf, 1 picks, 2 library, 3 discovery, 4 community when
		// configured.
		addTab("书架", bookShelfdrawable, 0, BookShelfFragment.class, null);
		if (isFreeTabEnabled()) {
			addTab("免费", hotDrawable, 0, BookFreeFragment.class, null);
			fragmentNames.put(mTabs.size() - 1, BookFreeFragment.class.getName());
		}
		addTab("精选", hotDrawable, 0, BookCityFragment.class, null);
		// Adds the reflectively loaded recommend tab right after picks when available; the result
		// decides both the community tab and the tab 2 remapping below.
		boolean addExtraTab = addExtraTabs(0);

		addTab("书库", recommendDrawable, 0, BookLibraryFragment.class, null);
		addTab("发现", bResDrawable, 0, BookSearchFragmentNew.class, null);

		/**
		 * 是否加载社区，免费版不加载社区
		 */
		if (!addExtraTab && !isFreeTabEnabled()) {
			SocialConfig socialConfig = UmengConfigService.getSocialConfig();
			if (socialConfig != null) {
				// Open type 1 is set on the config before the tab is added; onTabChanged(String)
				// sends the user to a web page only when the config it reads reports type 2.
				socialConfig.setOpenType(1);
				addSocialTab(socialConfig);
			}
		}

		// Stores the measured bottom layout height in the static field that getBottomHeight
		// returns, replacing its 49dp fallback.
		calcViewSize(bottomLayout, new OnViewSizeConfirmed() {
			@Override
			public void onViewSizeConfirmed(View v, int width, int height) {
				bottomViewHeight = height;
			}
		});

		mMenuDrawer.setMenuView(R.layout.fg_menu);

		mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// A drawer state of 8 logs a menu view event and asks the user centre fragment to
				// refresh the user.
				if (newState == 8) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Person_PV", "PanAll");
					PlatformUtil.onEventWithMap(MainActivity.this, "Person_PV", map);
					MainActivity.this.sendEvent(new BaseEvent(findLocation(UserCenterFragment.class), SettingService.SETTING_CODE_UPDATE_USER));
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {
			}
		});

		// Decides, for the view under a horizontal move, whether isViewDraggable reports true;
		// every case not matched below reports false.
		mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {

			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				// For the tab bar, any dx under 16 reports true, including every leftward move: dx
				// -30 gives true, dx 20 gives false.
				if (v instanceof TabWidget) {
					return dx < 16;
				}

				// On the shelf tab, a recycler view that is scrolling vertically or holding a
				// long-pressed item reports true.
				if (v instanceof FamiliarRecyclerView) {
					// 仅在第一个tab（书架）处理
					if (MainActivity.this.getCurrentTabIndex() == 0) {
						FamiliarRecyclerView recyclerView = (FamiliarRecyclerView) v;

						boolean isVerSlide = recyclerView.isVerSlide();
						boolean isItemViewSlide = recyclerView.getItemViewHandLongClick();

						if (isVerSlide || isItemViewSlide) {
							return true;
						}
					}

				}

				// On the shelf tab, a pull-to-refresh layout reports true only when its reflected
				// status equals 2.
				if (v instanceof PtrFrameLayout) {
					// 仅在第一个tab（书架）处理
					if (MainActivity.this.getCurrentTabIndex() == 0) {
						boolean topScroll = MainActivity.this.getPtrStatus((PtrFrameLayout) v) == 2;
						return topScroll;
					}
				}

				// On tab 1 the header pager reports false only on its first page, with tag 0 and a
				// rightward or zero dx, so that move is not kept by the pager. A tag that is
				// missing or not an Integer throws, is logged and falls through to false.
				if (v.getId() == R.id.layout_hot_header_view_pager && MainActivity.this.getCurrentTabIndex() == 1) {
					try {
						ViewPager viewPager = (ViewPager) v;
						int currentPostion = viewPager.getCurrentItem();
						int tabIndex = (Integer) viewPager.getTag();

						if (currentPostion == 0 && tabIndex == 0 && dx >= 0) {
							return false;
						} else {
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				return false;
			}
		});

		// Turns off Umeng's automatic activity duration tracking; pages are reported by hand in
		// onFragmentShow and onFragmentHide.
		MobclickAgent.openActivityDurationTrack(false);

		// Tab 2 exists at the requested position only when the extra tab was added; otherwise a
		// request for 2 becomes 1, the picks tab.
		if(tabIndex == 2 &&  !addExtraTab){
			tabIndex = 1;
		}
		setTabIndex(tabIndex);

		// Remembered so onTabChanged(String) can switch back when the community tab opens as a web
		// page instead.
		currentTabTag = mTabHost.getCurrentTabTag();

		updateTabIcons(tabIndex);

		// Loads the reader style with the application context and stores it statically on the
		// reading activity.
		new ReaderStyleLoadTask(SupperApplication.getInstance()) {
			@Override
			protected void onSuccess(ReaderStyle readerStyle) throws Exception {
				BookReadingActivityNew.setReaderStyle(readerStyle);
			}
		}.execute();

		// Asks the message handler to run checkBackup one second after start.
		sendEmptyMessageDelayed(SettingService.MSG_CHECK_BACKUP, 1 * 1000);

		new FirstRechargeCheckTask(this) {

		}.execute();

		// Posted so the tab bar has been laid out before its height is read; a zero height falls
		// back to the measured height.
		mTabWidget.post(new Runnable() {
			@Override
			public void run() {
				tabWidgetHeight = mTabWidget.getHeight();
				if (tabWidgetHeight <= 0) {
					tabWidgetHeight = mTabWidget.getMeasuredHeight();
				}
			}
		});

		menuContainer = mMenuDrawer.getMenuContainer();
		// The content container's first child is the view that gets status bar padding and the top
		// bar colour.
		contentContainer = (ViewGroup) mMenuDrawer.getContentContainer().getChildAt(0);

		// On Lollipop and later with the immersive bar, the menu is transparent while content is
		// padded by the status bar height and painted with the skin colour.
		if (PlatformUtil.isImmersiveStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int statusHeight = getStatusBarHeight(this);
			menuContainer.setBackgroundColor(Color.TRANSPARENT);

			contentContainer.setPadding(0, statusHeight, 0, 0);
			contentContainer.setBackgroundColor(SkinColors.getTopBarColor());

			getWindow().setStatusBarColor(PlatformUtil.getStatusBarColor(true));
		}

		// Pending land models are handled first; the update check, and the promotion check that
		// follows it, run only when none are waiting.
		if (pendingLands.size() > 0) {
			handlePendingLands();
		} else {
			checkAppUpdate();
		}

		ReadLog.sendReadLog();

		SFHelper.submitForStatRecord();

		// The listener keeps only a weak reference to this activity; onResume registers it with
		// the audio player.
		playerListener = new PlayerStateListener(this);

		checkPhoneStatePermission();

		// Sends any lost payment orders, but only for three specific channels.
		commitLostOrders();
	}

	/**
	 * A positive tab clears padding and status colour only when the current tab is 0 or registered
	 * in fragmentNames; otherwise it returns unchanged. Tab 0 or below restores padding and
	 * colour. Example: tab 1 with current tab 2 and an empty map leaves the screen as it is.
	 */
	public void updateStatusBarForTab(int tab) {
		if (PlatformUtil.isImmersiveStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (tab > 0) {
				int currentTab = this.getCurrentTabIndex();

				if (this.fragmentNames.indexOfKey(currentTab) < 0 && currentTab != 0) {
					return;
				}
				contentContainer.setPadding(0, 0, 0, 0);
				contentContainer.setBackgroundColor(Color.TRANSPARENT);

				getWindow().setStatusBarColor(Color.TRANSPARENT);
			} else {
				// resume status color
				int statusHeight = getStatusBarHeight(this);
				contentContainer.setPadding(0, statusHeight, 0, 0);
				contentContainer.setBackgroundColor(SkinColors.getTopBarColor());

				getWindow().setStatusBarColor(PlatformUtil.getStatusBarColor(true));
			}

		}
	}

	//重置上部状态栏高度
	public void resetStatusBarForTab(int tab) {
		// Tab 0 draws under a transparent status bar; any other tab not registered in
		// fragmentNames gets status bar padding and the skin colours back. Called from
		// onTabChanged(int) for each matching tab listener.
		if (PlatformUtil.isImmersiveStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (tab == 0) {
				contentContainer.setPadding(0, 0, 0, 0);
				contentContainer.setBackgroundColor(Color.TRANSPARENT);
				getWindow().setStatusBarColor(Color.TRANSPARENT);
			} else {
				// resume status color
				int statusHeight = getStatusBarHeight(this);

				if (this.fragmentNames.indexOfKey(tab) < 0) {
					contentContainer.setPadding(0, statusHeight, 0, 0);
					contentContainer.setBackgroundColor(SkinColors.getTopBarColor());

					getWindow().setStatusBarColor(PlatformUtil.getStatusBarColor(true));
				}

			}

		}
	}

	/**
	 * Reads PtrFrameLayout's private byte field "mStatus" by reflection, caching the Field after
	 * the first lookup; any failure, including a renamed field or another type, returns 0.
	 */
	private byte getPtrStatus(PtrFrameLayout ptrFrameLayout) {

		byte status = 0;
		try {
			if (mStatusField == null) {
				mStatusField = PtrFrameLayout.class.getDeclaredField("mStatus");
				mStatusField.setAccessible(true);
			}

			status = (Byte) mStatusField.get(ptrFrameLayout);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	Field mStatusField = null;

	/**
	 * Both menu helpers do nothing while the drawer is null.
	 */
	public void openMenu() {
		if (mMenuDrawer != null) {
			mMenuDrawer.openMenu(true);
		}
	}

	public void closeMenu() {
		if (mMenuDrawer != null) {
			mMenuDrawer.closeMenu(true);
		}
	}

	public MenuDrawer getMenuDrawer() {
		return mMenuDrawer;
	}

	/**
	 * The first onTabChanged(int) on this instance sends no Tabbar_Click event; later ones do.
	 */
	private boolean firstTabChange = true;

	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);

		// readPointMap holds tags whose red point is due today; visiting one records it through
		// AppPreferences.updateRedPoint and drops it from the map.
		if (readPointMap != null && readPointMap.size() > 0 && readPointMap.containsKey(tabId)) {
			AppPreferences.updateRedPoint(tabId);
			readPointMap.remove(tabId);
		}

		this.hideCurrentRedPoint();

		// Failures from the Wi-Fi upload service are ignored so switching tabs still finishes.
		try {
			WifiUploadService.onTabSwitched(this);
		} catch (Exception e) {

		}

		// Every tab change retries the temporary user, which does nothing while a login is running
		// and loads free books once a user exists.
		createTempUserBySelf(this);

		SocialConfig socialConfig = UmengConfigService.getSocialConfig();

		// When the tag matches SocialFragment and the config's open type is 2, the host goes back
		// to the last tab and a web view opens instead; otherwise the new tag becomes the
		// remembered one.
		if (socialConfig != null && SocialFragment.class.getSimpleName().equalsIgnoreCase(tabId) && socialConfig.getOpenType() == 2) {
			mTabHost.setCurrentTabByTag(currentTabTag);
			startActivity(WebViewActivity.newIntent(this, socialConfig.getItemText(), socialConfig.getPageUrl(), false));
		} else {
			currentTabTag = tabId;
		}

		// Known tags map to their Chinese tab labels for the stat record; any other tag is
		// recorded unchanged.
		if (tabId.equalsIgnoreCase(BookShelfFragment.class.getSimpleName())) {
			tabId = "书架";
		} else if (tabId.equalsIgnoreCase(BookCityFragment.class.getSimpleName())) {
			tabId = "精选";
		} else if (tabId.equalsIgnoreCase(BookLibraryFragment.class.getSimpleName())) {
			tabId = "书库";
		} else if (tabId.equalsIgnoreCase(BookSearchFragmentNew.class.getSimpleName())) {
			tabId = "发现";
		} else if (tabId.equalsIgnoreCase(CommunityHomePageFragment.class.getSimpleName())) {
			tabId = "社区";
		}

		SFHelper.addToDB(createStatRecord(StatActionType.click, null, "tabbar_item").addParamForAction("tabbar", tabId));
	}

	@Override
	protected void onTabChanged(int tabIndex) {
		super.onTabChanged(tabIndex);

		refreshAudioEntrance(shouldShowNewUserEntrance(tabIndex));

		updateTabIcons(tabIndex);

		// Each matching listener also triggers resetStatusBarForTab, so the status bar changes
		// only for tabs that registered a listener; a listener added twice is called twice.
		for (TabSelectListener tabSelectListener : tabSelectListeners) {
			if (tabSelectListener != null && tabIndex == tabSelectListener.getTabIndex()) {
				tabSelectListener.onTabSelected(tabIndex);
				//重置状态栏
				this.resetStatusBarForTab(tabIndex);
			}
		}

		if (firstTabChange) {
			firstTabChange = false;
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Tabbar_Click", "" + tabIndex);
			PlatformUtil.onEventWithMap(this, "Tabbar_Click", map);
		}
	}

	public int getCurrentTabIndex() {
		return mTabHost.getCurrentTab();
	}

	@Override
	protected Fragment_Animation_Type getAnimationType() {
		return Fragment_Animation_Type.none;
	}

	@Override
	protected boolean getNeedDestoryOnTabChanged() {
		return false;
	}

	public void selectTab(final int index) {
		setTabIndex(index);
	}

	private void trackPageEvent(String key) {
		PlatformUtil.onEvent(this, key);
	}

	/**
	 * Type 1 marks a forced update: the close button is hidden and back is shielded. Other types
	 * let close call cancelUpdate. Dismissing the dialog completes updateWorker so the next queued
	 * dialog can run.
	 */
	private void showUpdateDialog(VersionItem item) {
		trackPageEvent("Update_PV");
		updateDialog = LightAlertDialog.create(this);
		updateDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_app_update, null);
		View closeView = view.findViewById(R.id.layout_app_update_close);
		TextView verView = (TextView) view.findViewById(R.id.layout_app_update_ver);
		ListView messageView = (ListView) view.findViewById(R.id.layout_app_update_desc);
		ImageView updateBtn = (ImageView) view.findViewById(R.id.layout_app_update_btn);
		verView.setText("V" + item.getVersionDesc() + "版本");
		messageView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_app_update_list, item.getIntro()));

		// Captured before the listeners so the click handler downloads the URL of this version
		// item.
		final String url = item.getUrl();

		if (item.getType() != 1) {
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelUpdate();
				}
			});
		} else {
			if (updateDialog instanceof LightAlertDialog) {
				((LightAlertDialog) updateDialog).setShieldBack(true);
			}
			closeView.setVisibility(View.INVISIBLE);
		}

		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, which completes the worker, then saves the download as
				// reader_new.apk in the config folder.
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				MainActivity.downloadApk(url, "reader_new.apk");
				trackPageEvent("Update_Done");
			}
		});

		((LightAlertDialog) updateDialog).setOnKeyDownBackListener(new LightAlertDialog.OnKeyDownBackListener() {
			@Override
			public boolean onBack() {
				cancelUpdate();
				return true;
			}
		});

		// After show, setContentView swaps the window's content for the view inflated above, so
		// the views with listeners are the ones on screen.
		updateDialog.setView(getLayoutInflater().inflate(R.layout.layout_app_update, null));
		updateDialog.show();
		updateDialog.getWindow().setContentView(view);
		updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				updateWorker.onComplete();
			}
		});

	}

	/**
	 * Records that the user closed the prompt, which hides later non-forced prompts until
	 * checkAppUpdate sees a newer remote version, then runs the promotion check that would
	 * otherwise follow the update check.
	 */
	private void cancelUpdate() {
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
		AppPreferences.setAppUpdateClickedClose(true);
		checkHuoDong();
		trackPageEvent("Update_Cancel");
	}

	/**
	 * fileName is appended directly to getConfDir's result, with no separator added here.
	 */
	public static void downloadApk(String url, String fileName) {
		String path = PathUtil.getConfDir() + fileName;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("file_name", fileName);
		bundle.putString("save_path", path);

		File saveFile = new File(path);
		startDownload(url, saveFile, bundle);
	}

	/**
	 * Returns without a download when the file or its parent is null or no message sender exists;
	 * missing parent folders are created first.
	 */
	public static void startDownload(String url, File saveFile, Bundle extra) {
		if (saveFile == null) {
			return;
		}
		File parentFile = saveFile.getParentFile();

		if (parentFile == null) {
			return;
		}

		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		String savePath = saveFile.getAbsolutePath();

		DefaultMessageSenderListenerImpl defaultMessageSender = BaseApplication.getDefaultMessageSender();

		if (defaultMessageSender == null) {
			return;
		}

		// The caller's bundle is changed in place: its url, file_name and save_path entries are
		// replaced with values derived from the arguments.
		if (extra == null) {
			extra = new Bundle();
		} else {
			extra.remove("url");
			extra.remove("file_name");
			extra.remove("save_path");
		}

		extra.putString("url", url);
		extra.putString("file_name", saveFile.getName());
		extra.putString("save_path", savePath);

		// The watcher is added to the static list before the task is created and removes itself
		// when the task ends.
		DownloadWatcher downloadWatcher = new DownloadWatcher(extra);

		downloadWatchers.add(downloadWatcher);

		DownloadFileTask.createTask(defaultMessageSender, downloadWatcher, url, savePath);

	}

	private static class DownloadWatcher implements IWatcherCallback {

		private final String tag = DownloadWatcher.class.getSimpleName();

		/**
		 * Filled by onCreated with the id of each created task and returned from getTaskIdList.
		 */
		List<String> taskIds = new ArrayList<String>();

		public DownloadWatcher(Bundle bundle) {
			extras = bundle == null ? new Bundle() : bundle;
		}

		private final Bundle extras;

		@Override
		public void onSuccess(String taskId, Object data) {
			// data is cast to String, so a result of any other type throws here.
			onDownloadFinished(taskId, (String) data);
		}

		/**
		 * An empty path, a missing file or a zero-length file ends silently. If the extras hold a
		 * Book under ACTION_DOWNLOAD_COMPLETED, the file opens through the PDF plugin; otherwise a
		 * ".apk" suffix installs it. Example: .../reader_new.apk has no Book extra, suffix ".apk",
		 * so installApk runs.
		 */
		public void onDownloadFinished(String taskId, String data) {
			downloadWatchers.remove(this);
			if (StringUtil.isEmpty(data)) {
				return;
			}

			File file = new File(data);

			if (!file.exists() || file.length() <= 0) {
				return;
			}

			Serializable serializable = this.extras.getSerializable("ACTION_DOWNLOAD_COMPLETED");

			if (serializable == null || !(serializable instanceof Book)) {
				String fileSuffix = IOUtil.getFileSuffix(file);

				if (fileSuffix != null && fileSuffix.equalsIgnoreCase(".apk")) {
					APKUtil.installApk(file, SupperApplication.getInstance());
				}

				return;
			}

			try {
				Book book = (Book) serializable;
				PdfPluginUtil.installAndOpen(SupperApplication.getInstance(), data, book);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(String taskId, Throwable e) {
			downloadWatchers.remove(this);
			SupperApplication.getInstance().postRunOnUi(new UITask(SupperApplication.getInstance(), extras) {
				@Override
				public void run() {
					String file_name = extras.getString("file_name");
					ToastUtil.show(SupperApplication.getInstance(), file_name + "下载失败", Toast.LENGTH_LONG);
				}
			});

		}

		@Override
		public void onProgressUpdate(String taskId, Task.Progress progress) {

		}

		@Override
		public void onCanceled(String taskId) {
			downloadWatchers.remove(this);
		}

		@Override
		public List<String> getTaskIdList() {
			return taskIds;
		}

		@Override
		public void onCreated(Task task) {
			// Records the task id and posts a toast saying the named task was added to the
			// download list.
			if (task != null) {
				taskIds.add(task.getId());
				LogUtil.i(tag, "task id=" + task.getId() + "created");
				Bundle bundle = new Bundle();
				bundle.putString("task_name", task.getName());
				SupperApplication.getInstance().postRunOnUi(new UITask(null, bundle) {
					@Override
					public void run() {
						String string = getExtra().getString("task_name");
						ToastUtil.show(SupperApplication.getInstance(), string + "已加入到下载列表", Toast.LENGTH_LONG);
					}
				});
			}
		}

		@Override
		public void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus) {

		}

		/**
		 * Constant values reported to the task framework: type 1 and the download task type.
		 */
		@Override
		public int getType() {
			return 1;
		}

		@Override
		public TaskType getTaskType() {
			return TaskType.download;
		}

		@Override
		public boolean isDisabled() {
			return false;
		}
	}

	/**
	 * True between onPause and the next onResume; read through isPaused.
	 */
	private boolean paused = false;

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Forces portrait, restarts analytics sessions, asks this activity to run the throttled
	 * account sync, refreshes the entrances and registers the player listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;

		System.gc();
		foreground = true;

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		MobclickAgent.onResume(this);

		EventTracker.flushTracker(this);

		// The event is addressed to this activity's own location and handled by the
		// SETTING_CODE_SYNC_ACCOUNT branch of executeEvent.
		this.sendEvent(new BaseEvent(this.getLocation(), SettingService.SETTING_CODE_SYNC_ACCOUNT));
		refreshAudioEntrance(shouldShowNewUserEntrance(getCurrentTabIndex()));
		this.registerPlayerListener();
	}

	private void showNewUserPromptIfNeeded() {
		User user = AppPreferences.getUser();
		if (user != null) {
			if (user.isNewUser()) {

				String wd = AppPreferences.getWelfareGoldBeanReceiveStatus(user.getUserID());

				if (wd.equalsIgnoreCase("false") || wd.equalsIgnoreCase("true")) {
					return;
				}

				MainActivity.fetchNewUserGift(this);
				return;
			}

		}

	}

	public static boolean isForeground() {
		return foreground;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;

		MobclickAgent.onPause(this);

		EventTracker.pauseSession(this);
	}

	private ImageView audioEntranceBgView;

	/**
	 * The glow background is built only when the entrance has none, so repeated calls reuse it.
	 * Child 1 of the entrance must be a SpectrumView, or the cast throws.
	 */
	private void startAudioSpectrum() {
		GlowBackgroundDrawable backgroundDrawable = null;
		if (audioEntranceView.getBackground() == null) {
			backgroundDrawable = new GlowBackgroundDrawable(0x80000000, 0x00000000, ScreenUtil.dip2px(this, 2.0f), 0.0f, 0);
			backgroundDrawable.setFillEnabled(false);
			backgroundDrawable.setAlphaFactor(0.4f);
			audioEntranceView.setBackgroundDrawable(backgroundDrawable);
		}
		((SpectrumView) audioEntranceView.getChildAt(1)).start();
	}

	/**
	 * Last cover URL shown, so the same cover is not loaded again on every refresh.
	 */
	private String lastCoverUrl = null;

	/**
	 * While audio plays, the newcomer entrance is hidden and the audio entrance is shown with
	 * spectrum and book cover. Otherwise the audio entrance is gone and the newcomer entrance
	 * follows the flag.
	 */
	private void refreshAudioEntrance(boolean canShowNewEntrance) {
		AudioPlayer audioPlayer = AudioPlayService.getInstance();
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			if (newUserEntranceView != null) {
				newUserEntranceView.setVisibility(View.INVISIBLE);
			}
			// shownEvents is per instance, so this view event is sent once per activity instance.
			if (!shownEvents.containsKey("Listen_TopBtn_PV")) {
				PlatformUtil.onEventWithParam("Listen_TopBtn_PV", "主界面");
				shownEvents.put("Listen_TopBtn_PV", String.valueOf(System.currentTimeMillis()));
			}

			// A view stat is stored only when the entrance goes from hidden to visible, not on
			// every refresh.
			if (audioEntranceView.getVisibility() != View.VISIBLE) {
				audioEntranceView.setVisibility(View.VISIBLE);
				SFHelper.addToDB(createAudioStatRecord(StatActionType.view));
			}
			startAudioSpectrum();

			String url = null;

			try {
				// Any null along the player, loader and book chain throws, is logged and leaves
				// url null, which shows the bundled background.
				url = audioPlayer.getLoader().getBook().getGenericBookCoverURL();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (StringUtil.isNotEmpty(url)) {
				// URLs are compared ignoring case; a new cover is loaded only when it differs from
				// the last one shown.
				if (StringUtil.isEmpty(lastCoverUrl) || !lastCoverUrl.equalsIgnoreCase(url)) {
					ImageLoaderUtil.displayCdnImage(url, audioEntranceBgView);
					lastCoverUrl = url;
				}

			} else {
				audioEntranceBgView.setImageResource(R.drawable.audio_entrance_bg);
			}

		} else {
			audioEntranceView.setVisibility(View.GONE);
			newUserEntranceView.setVisibility(canShowNewEntrance ? View.VISIBLE : View.INVISIBLE);
		}

	}

	/**
	 * 捕获返回键事件，连续按两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back runs through steps in order: close an open drawer, swallow the key during a
		// restore, give key listeners a chance, then exit on a second press within 3500 ms.
		// Example: a press at 10000 ms shows the toast; another at 12000 ms (gap 2000) exits,
		// while one at 14000 ms (gap 4000) shows the toast again and resets the time.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mMenuDrawer.isMenuVisible()) {
				mMenuDrawer.closeMenu();
				return true;
			}

			if (restoring) {
				return true;
			}

			// Listeners are asked in insertion order, and the first one returning true consumes
			// the key.
			if (keyListeners.size() > 0) {
				Iterator<KeyDownListener> iterator = keyListeners.values().iterator();
				KeyDownListener keyDownListener;
				while (iterator.hasNext()) {
					keyDownListener = iterator.next();
					if (keyDownListener.onKeyDownIntercept(keyCode, event)) {
						//处理之后就不再继续处理
						return true;
					}
				}

			}


			// A zero time means no earlier press, so the first press always shows the toast.
			if (lastBackPressTime != 0 && System.currentTimeMillis() - lastBackPressTime <= 3500) {

				// Tells the widget about the change, closes the screen and stops audio playback.
				sendBroadcast(new Intent("com.pelverix.WIDGET_READ_CHANGE"));
				finish();
				AudioPlayService.stop(this);
				return true;
			}
			ToastUtil.show(SupperApplication.getInstance(), "再按一次退出程序");

			lastBackPressTime = System.currentTimeMillis();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		// Cleanup first clears statics and saves the audio record while playing; the later steps
		// sit in a try so a failure there still reaches exit() in finally.
		super.onDestroy();

		unregisterPlayerListener();

		downloadWatchers.clear();

		UMShareAPI.get(this).release();

		foreground = false;

		try {
			AudioPlayer player = AudioPlayService.getInstance();
			if (player != null) {
				if (player.isPlaying()) {
					player.saveReadRecord();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		ThemeManager.getInstance().detach(getGlobalView());

		try {
			if (AppPreferences.isWidgetFlagFromV1()) {
				AppPreferences.setWidgetFlagFromV1(false);
			}

			SettingService.removeListener((MessageSendListener) this);
			ThemeManager.getInstance().release();

			clearKeyListeners();

			clearTabSelectListeners();

			// Copies the database on a new thread using the application context, so the copy does
			// not hold this activity.
			backupDatabase();

			GlobalBgWindow.hide();

			long time = GlobalBgWindow.getShownDuration();

			if (time > 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("version_code", "" + SettingService.getVersionCode());
				map.put("time", "" + time);
				MobclickAgent.onEventValue(SupperApplication.getInstance(), "EYE_COUNT_BY_USED_TIME", map, 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exit();
		}
	}

	/**
	 * Returning true consumes the back key and stops the rest of onKeyDown.
	 */
	public interface KeyDownListener {
		boolean onKeyDownIntercept(int keyCode, KeyEvent event);
	}

	/**
	 * Keyed by tag: adding the same tag again replaces its listener but keeps its first position
	 * in iteration order.
	 */
	private final LinkedHashMap<String, KeyDownListener> keyListeners = new LinkedHashMap<String, MainActivity.KeyDownListener>();

	public void addKeyListener(String tag, KeyDownListener keyDownListener) {
		this.keyListeners.put(tag, keyDownListener);
	}

	public void removeKeyListener(String tag) {
		this.keyListeners.remove(tag);
	}

	private void clearKeyListeners() {
		this.keyListeners.clear();
	}

	private void backupDatabase() {
		// 备份文件
		new Thread(new DatabaseBackupTask(getApplicationContext())).start();
	}

	/**
	 * Inner class that runs on its own thread. It calls IOUtil.copyFile with the backup path and
	 * the live "ireader.db" path only when the live file exists and is non-empty, and logs the
	 * result, which is false when skipped.
	 */
	private class DatabaseBackupTask implements Runnable {

		private Context context = null;

		public DatabaseBackupTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			String userCurrentPath = context.getDatabasePath("ireader.db").getAbsolutePath();
			File userCurrent = new File(userCurrentPath);
			File userBackup = new File(PathUtil.getBackupDbPath());
			boolean flag = false;

			if (userCurrent.exists() && userCurrent.length() > 0) {
				flag = IOUtil.copyFile(userBackup.getAbsolutePath(), userCurrentPath);
			}

			LogUtil.d(tag, "database backup=" + flag);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Addressed to this activity; executeEvent then logs in with the first stored account.
	 */
	public static void sendAutoLoginEvent(MessageSendListener notifier, Location form) {
		BaseEvent event = new BaseEvent(form, findLocation(MainActivity.class));
		event.setWhat(SettingService.SETTING_CODE_AUTO_LOGIN);
		notifier.sendEvent(event);
	}

	/**
	 * The uid and pwd extras are used only when both are non-blank; executeEvent then calls
	 * reLogin.
	 */
	public static void sendLoginEvent(MessageSendListener notifier, Location from, Location to, String userID, String pwd) {
		BaseEvent event = new BaseEvent(from, to);
		event.setWhat(SettingService.SETTING_CODE_LOGIN);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("uid", userID);
		extra.put("pwd", pwd);
		event.setExtra(extra);
		notifier.sendEvent(event);
	}

	/**
	 * Same payload as sendLoginEvent but always addressed to this activity, and handled by the
	 * relogin branch.
	 */
	public static void sendReLoginEvent(MessageSendListener notifier, Location from, String userID, String pwd) {
		BaseEvent event = new BaseEvent(from, findLocation(MainActivity.class));
		Map<String, String> extra = new HashMap<String, String>();
		event.setWhat(SettingService.SETTING_CODE_RELOGIN);
		extra.put("uid", userID);
		extra.put("pwd", pwd);

		event.setExtra(extra);
		notifier.sendEvent(event);
	}

	public static void sendUserCenterEvent() {
		BaseEvent event = new BaseEvent(findLocation(UserCenterFragment.class), SettingService.SETTING_CODE_GOTO_USER_CENTER);
		SupperApplication.getDefaultMessageSender().sendEvent(event);
	}

	/**
	 * Dispatches on the event code. UI work is posted with postRunOnUi, while the login and sync
	 * branches run on the calling thread and start their own tasks.
	 */
	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		if (event.getWhat() == SettingService.SETTING_CODE_SHAKE_NEW_USER) {
			this.postRunOnUi(new UITask() {
				@Override
				public void run() {
					try {
						shakeNewUserEntranceAfterDelay();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else if (event.getWhat() == SettingService.SETTING_CODE_READ_TIME_EXCHANGE) {
			AppPreferences.setShowDuiHuanDialog(true);
			this.postRunOnUi(new UITask() {
				@Override
				public void run() {
					showReadTimeExchangeDialog();
				}
			});
		} else if (event.getWhat() == SettingService.SETTING_CODE_HANDLE_LAND) {
			postRunOnUi(new UITask() {
				@Override
				public void run() {
					handlePendingLands();
				}
			});
		} else if (event.getWhat() == SettingService.SETTING_CODE_AUTO_LOGIN) {
			// Takes the first stored account; an empty password falls back to the "pwd" user data,
			// and a blank name or password skips login.
			try {
				if (accountManager == null) {
					accountManager = AccountManager.get(getApplicationContext());
				}
				Account[] accounts = AccountUtils.getAccounts(accountManager);
				Account account = null;
				if (accounts != null && accounts.length > 0) {
					account = accounts[0];
				}

				if (account != null) {
					String accountName = account.name;
					String accountPwd = accountManager.getPassword(account);
					if (accountPwd == null || accountPwd.trim().length() == 0) {
						String pwd = accountManager.getUserData(account, "pwd");
						if (pwd != null && pwd.trim().length() > 0) {
							accountPwd = pwd;
						}
					}
					if (accountName == null || accountName.trim().length() == 0 || accountPwd == null || accountPwd.trim().length() == 0) {
						return;
					}

					reLogin(accountName, accountPwd);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (event.getWhat() == SettingService.SETTING_CODE_LOGIN) {
			// Extras must be a Map holding uid and pwd; a missing map throws and is logged, and
			// blank values skip login.
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> extra = (Map<String, String>) event.getExtra();
				String uid = extra.get("uid");
				String pwd = extra.get("pwd");

				if (uid == null || uid.trim().length() == 0 || pwd == null || pwd.trim().length() == 0) {
					return;
				}
				reLogin(uid, pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event.getWhat() == SettingService.SETTING_CODE_RELOGIN) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> extra = (Map<String, String>) event.getExtra();
				String uid = extra.get("uid");
				String pwd = extra.get("pwd");

				if (uid == null || uid.trim().length() == 0 || pwd == null || pwd.trim().length() == 0) {
					return;
				}
				reLogin(uid, pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (event.getWhat() == SettingService.SETTING_CODE_SWITCH_TAB) {
			try {
				// Event data must parse as an int; a non-numeric value throws and is logged, so no
				// tab switch happens.
				final int index = Integer.parseInt(event.getData().toString());
				Bundle extra = new Bundle();
				extra.putInt("tab", index);
				postRunOnUi(new UITask(this, extra) {
					@Override
					public void run() {
						startActivity(createTabOneIntent(getContext()));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (event.getWhat() == SettingService.SETTING_CODE_SYNC_ACCOUNT) {
			// Throttled inside trySyncAccount to once every 20 minutes across instances.
			trySyncAccount();
		} else if (event.getWhat() == SettingService.SETTING_CODE_SKIN_CHANGED) {
			this.postRunOnUi(new UITask() {
				@Override
				public void run() {
					// Reapplies tab icon colours and, with the immersive bar, the menu, content
					// and status bar colours from the new skin.
					updateTabIcons(getCurrentTabIndex());
					if (PlatformUtil.isImmersiveStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						menuContainer.setBackgroundColor(PlatformUtil.getMenuBgColor());
						contentContainer.setBackgroundColor(SkinColors.getTopBarColor());
						getWindow().setStatusBarColor(PlatformUtil.getStatusBarColor(true));
					}
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra selects tab 0. Pending lands are then handled, and a VIEW action with a
		// "tab" query parameter overrides the index.
		setTabIndex(intent.getIntExtra("tab_index", 0));
		handlePendingLands();

		if (Intent.ACTION_VIEW.equalsIgnoreCase(this.getIntent().getAction())) {
			try {
				String tabIndex = this.getIntent().getData().getQueryParameter("tab");
				if (!StringUtil.isEmpty(tabIndex)) {
					this.setTabIndex(Integer.parseInt(tabIndex));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long lastBackPressTime = 0;

	@Override
	public void executeMessage(Message msg) {
		super.executeMessage(msg);
		// MSG_CHECK_BACKUP is the one-second startup message; failures are logged.
		if (msg.what == SettingService.MSG_CHECK_BACKUP) {
			try {
				checkBackup();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (msg.what == -1988) {
			if (isSelfDestoryed()) {
				return;
			}
			if (msg.what == -1988) {
				exit();
			}
		}
	}

	/**
	 * Starts LoginTask2 tagged "reLogin" with isOpened overridden to return false.
	 */
	private void reLogin(final String userID, final String pwd) {
		LoginTask2 loginTask = new LoginTask2(this, userID, pwd, "reLogin") {

			@Override
			protected boolean isOpened() {
				return false;
			}

		};
		loginTask.execute();
	}

	public static void sendOrderNumEvent(MessageSendListener notifier, Location from, Location to, String orderNum) {
		BaseEvent tempEvent = new BaseEvent(from, to);
		// The order number is attached only when non-empty; otherwise the event carries no extra.
		if (StringUtil.isNotEmpty(orderNum)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("order_num", orderNum);

			tempEvent.setExtra(map);
		}

		tempEvent.setWhat(SettingService.SETTING_CODE_ORDER_NUM);
		notifier.sendEvent(tempEvent);
	}

	/**
	 * A coin recharge was paid: the buy screens close their pay panels and refresh the balance.
	 */
	public static void sendRechargeSuccess(MessageSendListener notifier, Location from, Location to, String requestId) {
		BaseEvent event = new BaseEvent(from, to);
		event.setWhat(SettingService.EVENT_RECHARGE_SUCCESS);
		// The request id is attached only when non-empty, so receivers must accept a null extra.
		if (StringUtil.isNotEmpty(requestId)) {
			Map<String, String> extra = new HashMap<String, String>();
			extra.put("requestId", requestId);
			event.setExtra(extra);
		}
		notifier.sendEvent(event);
	}

	/**
	 * The user's data changed on the server: the receivers reload it from there.
	 */
	public static void refreshUserInfo(MessageSendListener notifier, Location from, Location to, String userID) {
		BaseEvent event = new BaseEvent(from, to);
		event.setWhat(SettingService.EVENT_FORCE_REFRESH_USER);
		// The uid is attached only when non-empty, so receivers must accept a null extra.
		if (StringUtil.isNotEmpty(userID)) {
			Map<String, String> extra = new HashMap<String, String>();
			extra.put("uid", userID);
			event.setExtra(extra);
		}
		notifier.sendEvent(event);
	}

	public static void sendLocationEvent(MessageSendListener notifier, Location from, Location to) {
		// Any exception while building or sending, including a null notifier, is logged and
		// dropped.
		try {
			BaseEvent event = new BaseEvent(from, to);
			event.setWhat(SettingService.SETTING_CODE_LOCATION);
			notifier.sendEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getTabIndex is compared with the newly selected tab in onTabChanged(int); getTabTag feeds
	 * the page params of the newcomer page.
	 */
	public interface TabSelectListener {

		void onTabSelected(int tabIndex);

		int getTabIndex();

		String getTabTag();
	}

	public interface TabSameClickListener {
		void onTabSameClicked(View view, int index);
	}

	/**
	 * Static and read by position in onClick, where the entry at the current tab index supplies
	 * the tag; an index past the end throws and is logged.
	 */
	private static List<TabSelectListener> tabSelectListeners = new ArrayList<MainActivity.TabSelectListener>();

	public static void addTabSelectListener(TabSelectListener tabSelectListener) {
		if (tabSelectListener != null) {
			tabSelectListeners.add(tabSelectListener);
		}
	}

	public static void removeTabSelectListener(TabSelectListener tabSelectListener) {
		if (tabSelectListener != null) {
			tabSelectListeners.remove(tabSelectListener);
		}
	}

	public static void clearTabSelectListeners() {
		tabSelectListeners.clear();
	}

	/**
	 * Shared by both temp-user creators so that, by this check, only one of them starts a login at
	 * a time; each task clears it in onFinally.
	 */
	private static volatile boolean tempUserCreating = false;

	/**
	 * Starts a login with empty credentials only when no user is stored and none is being created.
	 * onSuccess calls showLoginToast rather than the parent onSuccess, which also records a
	 * background login stat.
	 */
	public static void createTempUser(Context context) {
		if (AppPreferences.getUser() == null && !tempUserCreating) {
			tempUserCreating = true;
			new LoginTask2(context, "", "", "createTempUser") {

				@Override
				protected boolean isOpened() {
					return false;
				}

				@Override
				protected void onSuccess(User user) throws Exception {
					this.showLoginToast(user);
				}

				@Override
				protected void showLoginToast(User user) throws Exception {
					super.showLoginToast(user);
					UserLoadTask.recordLoginStat(user, StatPageType.background, null, "临时用户");
				}

				@Override
				protected void onFinally() throws RuntimeException {
					tempUserCreating = false;
				}
			}.execute();
		}
	}

	/**
	 * Runs only for a stored new user; exceptions from the check task are logged with their
	 * message.
	 */
	private static void fetchNewUserGift(Context context) {
		User user = AppPreferences.getUser();

		if (user == null || !user.isNewUser()) {
			return;
		}

		CheckLoginTask2 checkLoginTask2 = new CheckLoginTask2(context) {
			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				String msg = e.getMessage();
				LogUtil.e(tag, msg);
			}
		};
		checkLoginTask2.execute();
	}


	/**
	 * With a stored user this only loads free books. Otherwise it starts a temp-user login whose
	 * onFinally clears the guard, refreshes the entrances and loads free books, whether or not the
	 * login worked.
	 */
	private void createTempUserBySelf(Context context) {
		User user = AppPreferences.getUser();
		if (user != null) {
			loadFreeBooks();
			return;
		}
		if (!tempUserCreating) {
			tempUserCreating = true;
			new LoginTask2(context, "", "", "createTempUserBySelf") {

				@Override
				protected boolean isOpened() {
					return false;
				}

				@Override
				protected void onSuccess(User user) throws Exception {
					this.showLoginToast(user);
				}

				@Override
				protected void showLoginToast(User user) throws Exception {
					super.showLoginToast(user);
					UserLoadTask.recordLoginStat(user, StatPageType.background, null, "临时用户");
				}

				@Override
				protected void onFinally() throws RuntimeException {
					tempUserCreating = false;
					boolean canShowNewEntrance = shouldShowNewUserEntrance(getCurrentTabIndex());
					MainActivity.this.refreshAudioEntrance(canShowNewEntrance);
					loadFreeBooks();
				}
			}.execute();
		}

	}

	/**
	 * Skipped in debug mode; a false result shows the exit dialog.
	 */
	private void checkAppValid() {
		if (AppContast.isDebugModel()) {
			return;
		}
		new AppValidityCheckTask(this) {

			@Override
			protected void onSuccess(Boolean isOK) throws Exception {
				this.handleValidity(isOK);
			}

			protected void handleValidity(Boolean isOK) throws Exception {
				super.onSuccess(isOK);
				if (!isOK) {
					SupperActivity.showExitDialog(MainActivity.this);
				}
			}
		}.execute();
	}

	/**
	 * Rebuilds the map with the one tab tag whose stored red point value is not today's yyyyMMdd
	 * string: the recommend tab when present, else the hot tab.
	 */
	@Override
	protected Map<String, String> buildShowReadPointMap() {
		readPointMap.clear();
		String nowDay = DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");

		if (PlatformUtil.hasRecommendTab()) {
			if (!nowDay.equals(AppPreferences.getRedPoint("BookRecommendFragment"))) {
				readPointMap.put("BookRecommendFragment", "");
			}
		} else {
			String className = BookHotFragment.class.getSimpleName();

			if (!nowDay.equals(AppPreferences.getRedPoint(className))) {
				readPointMap.put(className, "");
			}
		}
		return readPointMap;
	}

	/**
	 * Page start and end are reported by fragment simple name, paired with turning off automatic
	 * activity tracking in onCreate.
	 */
	@Override
	protected void onFragmentShow(Fragment fragment) {
		String simpleName = fragment.getClass().getSimpleName();
		MobclickAgent.onPageStart(simpleName);
		EventTracker.onPageStart(this, simpleName);
	}

	@Override
	protected void onFragmentHide(Fragment fragment) {
		String simpleName = fragment.getClass().getSimpleName();
		MobclickAgent.onPageEnd(simpleName);
		EventTracker.onPageEnd(this, simpleName);
	}

	private static Map<String, String> readPointMap = new HashMap<String, String>();

	/**
	 * Static and starting at 0, so the first trySyncAccount in the process always passes the
	 * interval check.
	 */
	private static volatile AtomicLong lastSyncTime = new AtomicLong(0L);

	/**
	 * Uploads reading progress once the last sync is older than 2 hours on Wi-Fi (7,200,000 ms) or
	 * 4 hours otherwise (14,400,000 ms); a true result stores the sync time and downloads fresh
	 * data. Example: 3 hours on mobile is 10,800,000 ms, under the limit, so nothing runs.
	 */
	protected void syncIfDue() {
		long userSyncTime = AppPreferences.getUserSyncTime();
		long deltaTime = System.currentTimeMillis() - userSyncTime;

		final long MAX_WIFI_SYNC_INTERVAL = 2 * 60 * 60 * 1000;    // 两小时
		final long MAX_OTHER_SYNC_INTERVAL = 4 * 60 * 60 * 1000;    // 四小时

		if (NetworkUtil.isWifi(this)) {
			if (deltaTime >= MAX_WIFI_SYNC_INTERVAL) {
				new ProgressUploadTask(this) {
					@Override
					protected void onSuccess(Boolean result) throws Exception {
						handleUploadResult(result);
					}

					protected void handleUploadResult(Boolean result) throws Exception {
						super.onSuccess(result);
						if (result != null && result) {
							AppPreferences.updateUserSyncTime();
							LogUtil.d(tag, "Wifi两小时，移动网络4小时同步完成");
							refreshLocalData();
						}
					}
				}.execute();
			}

		} else {
			if (deltaTime >= MAX_OTHER_SYNC_INTERVAL) {
				new ProgressUploadTask(this) {
					@Override
					protected void onSuccess(Boolean result) throws Exception {
						handleUploadResult(result);
					}

					protected void handleUploadResult(Boolean result) throws Exception {
						super.onSuccess(result);
						if (result != null && result) {
							AppPreferences.updateUserSyncTime();
							LogUtil.d(tag, "Wifi两小时，移动网络4小时同步完成");
							refreshLocalData();
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * 数据刷新同步
	 */
	private void refreshLocalData() {

		// Downloads progress from the server; success is only logged.
		new ProgressDownloadTask(this) {
			@Override
			protected void onSuccess(Boolean result) throws Exception {
				handleDownloadResult(result);
			}

			protected void handleDownloadResult(Boolean result) throws Exception {
				super.onSuccess(result);
				if (result != null && result) {
					LogUtil.d(tag, "本地数据刷新成功!");
				}
			}
		}.execute();
	}

	/**
	 * 定时上传笔记
	 */
	protected void syncPeriodic() {
		long lastUploadTime = AppPreferences.getUserUploadNotesLastTime();
		long now = System.currentTimeMillis();

		final long MAX_WIFI_UPLOAD_NOTES_INTERVAL = 2 * 60 * 60 * 1000;    // 两小时
		final long MAX_OTHER_UPLOAD_NOTES_INTERVAL = 4 * 60 * 60 * 1000;    // 四小时

		if (NetworkUtil.isWifi(this)) {
			final long delta = now - lastUploadTime;
			if (delta >= MAX_WIFI_UPLOAD_NOTES_INTERVAL) {
				(new UploadNotesTask(this) {
					@Override
					protected void onSuccess(Boolean result) throws Exception {
						handleNotesResult(result);
					}

					protected void handleNotesResult(Boolean result) throws Exception {
						super.onSuccess(result);
						AppPreferences.updateUserUploadNotesLastTime();
					}

				}).execute();
			}
		} else {
			final long delta = now - lastUploadTime;
			if (delta >= MAX_OTHER_UPLOAD_NOTES_INTERVAL) {
				(new UploadNotesTask(this) {
					@Override
					protected void onSuccess(Boolean result) throws Exception {
						handleNotesResult(result);
					}

					protected void handleNotesResult(Boolean result) throws Exception {
						super.onSuccess(result);
						AppPreferences.updateUserUploadNotesLastTime();
					}

				}).execute();
			}
		}
	}

	/**
	 * 日期变化时发送刷新广播
	 */
	protected void sendTabRefreshBroadcast() {
		// Compares today's yyyy-MM-dd string with the widget's last data date and broadcasts a
		// refresh when they differ; the stored date is not changed here.
		String nowDay = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
		String lastDay = AppPreferences.getWidgetDataLastTime();
		if (!nowDay.equals(lastDay)) {
			Intent intent_day = new Intent("com.pelverix.tab.change.action");
			intent_day.putExtra("handStr", "refresh");
			sendBroadcast(intent_day);

		}
	}

	/** 每20分钟同步一次 */
	protected void trySyncAccount() {
		// The timestamp is set before the user and account checks, so a temporary user or a
		// missing account also waits the full 20 minutes (1,200,000 ms) before the next attempt.
		final long MAX_SYNC_ACCOUNT_INTERVAL = 20 * 60 * 1000;  // 20分钟
		long now = System.currentTimeMillis();
		long delta = now - lastSyncTime.get();
		if (delta >= MAX_SYNC_ACCOUNT_INTERVAL) {
			lastSyncTime.set(now);
			sendTabRefreshBroadcast();

			final User user = AppPreferences.getUser();
			if (user == null || user.isTempUser()) {
				return;
			}

			// No accounts ends the sync; an exception during lookup is logged and the sync goes
			// on.
			try {
				AccountManager am = AccountManager.get(this.getApplicationContext());
				Account account[] = AccountUtils.getAccounts(am);

				if (account == null) {
					return;
				}

				if (account.length == 0) {
					return;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			syncIfDue();
			syncPeriodic();
		}

	}

	/**
	 * 检查用户是否有备份，如果有则需要向用户询问是否及时恢复
	 */
	private void checkBackup() {
		// No prompt during a restore or when the backup zip is missing or empty; the dialog is
		// posted to the UI thread.
		if (restoring) {
			return;
		}

		File backupZipFile = new File(PathUtil.getBackupZipPath());

		if (!backupZipFile.exists()) {
			return;
		}

		if (backupZipFile.length() <= 0) {
			return;
		}

		postRunOnUi(new UITask(this) {
			@Override
			public void run() {
				showRestoreDialog();
			}
		});
	}

	private void showRestoreDialog() {
		StringBuilder builder = new StringBuilder();
		builder.append("检查到有墨页阅读的备份文件，是否恢复?").append("\n");
		builder.append("注意事项：").append("\n");
		builder.append("(1)恢复过后现有的书籍将替换成备份文件中的书籍").append("\n");
		builder.append("(2)恢复过程中不能做任何其它操作，如果文件较大则恢复时间会较长，请耐心等待").append("\n");

		builder.append("(3)恢复成功后，如果书架长时间没有刷新，请退出后重新进入！");

		// OK starts the restore; cancel deletes the backup zip so the prompt does not return.
		SupperActivity.showChoiceDialog(this, "书籍恢复", builder.toString(), null, new ProxyOnClickListener.DialogCallBack() {
			@Override
			public void onOK(Bundle extra) {
				restoreBackup();
			}

			@Override
			public void onCancel(Bundle extra) {
				File file = new File(PathUtil.getBackupZipPath());
				if (file.exists()) {
					IOUtil.deleteFile(file);
				}
			}
		});
	}

	/**
	 * Set in onPreExecute and cleared in onFinally of the restore task; it blocks the back key,
	 * backup prompts and a second restore.
	 */
	static volatile boolean restoring = false;

	/**
	 * 0 at start, 1 after a restore finishes here, 2 once setRestoreState is called.
	 */
	private static volatile int restoreState = 0;

	public static void setRestoreState() {
		MainActivity.restoreState = 2;
	}

	public static int getRestoreState() {
		return restoreState;
	}

	private void restoreBackup() {
		if (restoring) {
			return;
		}

		// A non-cancelable progress dialog is shown while the restore runs; onFinally closes it
		// and clears the flag.
		new DatabaseRestoreTask(this) {
			@Override
			protected void onSuccess(Boolean backuped) throws Exception {
				handleRestored(backuped);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				restoring = true;
				AlertDialog dialog = showProgressDialog("恢复中。。。");
				if (dialog != null) {
					dialog.setCancelable(false);
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}

			protected void handleRestored(Boolean backuped) throws Exception {
				// The success toast and state 1 follow any onSuccess call, whatever the Boolean
				// value, then the shelf is told to switch.
				super.onSuccess(backuped);
				ToastUtil.show(SupperApplication.getInstance(), "恢复成功！");
				restoreState = 1;
				BookShelfFragment.sendTabSwitchEvent(true);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				restoring = false;
				closeProgressDialog();
			}
		}.execute();
	}

	/**
	 * A StateListDrawable uses the first matching state, so pressed and selected must come before
	 * enabled and the empty default. A resource id of -1 leaves that state with no drawable.
	 */
	public static StateListDrawable createStateDrawable(Context c, int defaultResourceId, int clickResourceId) {
		StateListDrawable mStateDrawable = new StateListDrawable();
		Drawable _default = defaultResourceId == -1 ? null : c.getResources().getDrawable(defaultResourceId);
		Drawable _pressed = clickResourceId == -1 ? null : c.getResources().getDrawable(clickResourceId);
		mStateDrawable.addState(new int[] { android.R.attr.state_pressed }, _pressed);
		mStateDrawable.addState(new int[] { android.R.attr.state_selected }, _pressed);
		mStateDrawable.addState(new int[] { android.R.attr.state_enabled }, _default);
		mStateDrawable.addState(new int[] {}, _default);
		return mStateDrawable;
	}

	/**
	 * Falls back to the bundled community icons when either path is empty, either file is missing,
	 * or building the drawable throws.
	 */
	public static StateListDrawable createSocialDrawable(String defaultResourcePath, String clickResourcePath) {

		if (StringUtil.isEmpty(defaultResourcePath) || StringUtil.isEmpty(clickResourcePath)) {
			return createStateDrawable(SupperApplication.getInstance(), R.drawable.ic_social_normal, R.drawable.ic_social_pressed);
		}

		File file1 = new File(defaultResourcePath);
		File file2 = new File(clickResourcePath);

		StateListDrawable mStateDrawable = null;

		if (!file1.exists() || !file2.exists()) {
			return createStateDrawable(SupperApplication.getInstance(), R.drawable.ic_social_normal, R.drawable.ic_social_pressed);
		}

		try {
			mStateDrawable = new StateListDrawable();

			Drawable _default = Drawable.createFromPath(defaultResourcePath);
			Drawable _pressed = Drawable.createFromPath(clickResourcePath);
			mStateDrawable.addState(new int[] { android.R.attr.state_pressed }, _pressed);
			mStateDrawable.addState(new int[] { android.R.attr.state_selected }, _pressed);
			mStateDrawable.addState(new int[] { android.R.attr.state_enabled }, _default);
			mStateDrawable.addState(new int[] {}, _default);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mStateDrawable == null) {
			mStateDrawable = createStateDrawable(SupperApplication.getInstance(), R.drawable.ic_social_normal, R.drawable.ic_social_pressed);
		}

		return mStateDrawable;
	}

	/**
	 * Radius and stroke width are in pixels, as GradientDrawable expects.
	 */
	public static GradientDrawable createRoundedDrawable(int strokeWidth, int roundRadius, int strokeColor, int fillColor) {
		GradientDrawable gdNormal = new GradientDrawable();
		gdNormal.setColor(fillColor);
		gdNormal.setCornerRadius(roundRadius);
		gdNormal.setStroke(strokeWidth, strokeColor);
		return gdNormal;
	}

	/**
	 * The top line colour follows the skin index. Colours come as [selected, normal], and both 0
	 * means no skin colours, so icons are left alone. Icon lists are built in the same order
	 * onCreate adds tabs, and tabs past the list length are skipped.
	 */
	private void updateTabIcons(int tabIndex) {
		topLineView.setBackgroundColor(Color.parseColor(SkinColors.getSkinIndex() > 0 ? "#E3BB88" : "#f2f2f2"));

		int colorArr[] = SkinColors.getSkinTabColors(this);

		int selectTabTextColor = colorArr[0];//选中下标颜色
		int normalTabTextColor = colorArr[1];//普通下标颜色

		if (normalTabTextColor == 0 && selectTabTextColor == 0) {
			return;
		}

		boolean freeEnabled = isFreeTabEnabled();

		if (this.tabViewList == null || tabViewList.size() <= 0) {
			return;
		}

		boolean _isYearTheme = SkinColors.isYearTheme();

		List<Integer> normalResourcesList = new ArrayList<Integer>();
		normalResourcesList.add(R.drawable.ic_bookshelf_nor);

		if (freeEnabled) {
			normalResourcesList.add(R.drawable.ic_free_nor);
		}

		normalResourcesList.add(R.drawable.ic_hot_nor);
		normalResourcesList.add(R.drawable.ic_recommand_nor);
		normalResourcesList.add(R.drawable.ic_znz_normal);
		if (!freeEnabled) {
			normalResourcesList.add(R.drawable.ic_social_normal);
		}

		List<Integer> pressedResourcesList = new ArrayList<Integer>();
		pressedResourcesList.add(R.drawable.ic_bookshelf_pressed);

		if (freeEnabled) {
			pressedResourcesList.add(R.drawable.ic_free_pressed);
		}

		pressedResourcesList.add(R.drawable.ic_hot_pressed);
		pressedResourcesList.add(R.drawable.ic_recommand_pressed);
		pressedResourcesList.add(R.drawable.ic_znz_pressed);
		if (!freeEnabled) {
			pressedResourcesList.add(R.drawable.ic_social_pressed);
		}

		Integer normalResources[] = normalResourcesList.toArray(new Integer[normalResourcesList.size()]);
		Integer pressedResources[] = pressedResourcesList.toArray(new Integer[pressedResourcesList.size()]);

		ImageView mImageView = null;

		int[] colors = new int[] { selectTabTextColor, normalTabTextColor };

		int[] yearNors = new int[] { R.drawable.ic_bookshelf_nor_year, R.drawable.ic_hot_nor_year, R.drawable.ic_recommand_nor_year, R.drawable.ic_znz_normal_year, R.drawable.ic_social_normal_year };
		int[] yearPressed = new int[] { R.drawable.ic_bookshelf_pressed_year, R.drawable.ic_hot_pressed_year, R.drawable.ic_recommand_pressed_year, R.drawable.ic_znz_pressed_year, R.drawable.ic_social_pressed_year };

		for (int i = 0; i < tabViewList.size(); i++) {

			if (i >= normalResources.length) {
				continue;
			}
			mImageView = (ImageView) tabViewList.get(i).findViewById(R.id.iv_tab);

			// Normal themes tint a 21x21 icon with the selected or normal colour. Example: with
			// five tabs and tabIndex 2, tab 2 shows the pressed recommend icon in colours[0].
			if (!_isYearTheme || freeEnabled) {
				mImageView.setImageResource(i == tabIndex ? pressedResources[i] : normalResources[i]);

				ImageUtil.setLayoutParams(mImageView, 21, 21);

				mImageView.setColorFilter(i == tabIndex ? colors[0] : colors[1]);

				continue;
			}

			// The year theme uses its own arrays, 44x44 for the selected tab and 29x29 for the
			// rest, with no tint.
			mImageView.setImageResource(i == tabIndex ? yearPressed[i] : yearNors[i]);

			if (i == tabIndex) {
				ImageUtil.setLayoutParams(mImageView, 44, 44);
			} else {
				ImageUtil.setLayoutParams(mImageView, 29, 29);
			}

			mImageView.clearColorFilter();

			continue;
		}
	}

	/**
	 * Uses the fade transition only when the config's A4 value is 1.
	 */
	public void startActivityWithAnim(Intent intent) {
		super.startActivity(intent);
		if (AppPreferences.getUmengConfig().getA4() == 1) {
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		}
	}

	public void startActivityWithAnimRes(Intent intent, @AnimRes int enterAnim, @AnimRes int exitAnim) {
		startActivity(intent);
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * The audio entrance opens the player with a slide-up transition and records a click; the
	 * newcomer entrance opens the welfare page with the current page name and tab tag.
	 */
	@Override
	public void onClick(View v) {
		if (v == audioEntranceView) {
			startActivity(AudioPlayActivity.buildIntent(this));
			overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
			PlatformUtil.onEventWithParam("Listen_TopBtn_Click", "主界面");
			SFHelper.addToDB(createAudioStatRecord(StatActionType.click));
		} else if (v == newUserEntranceView) {
			PlatformUtil.onEvent("Newbie_Entry_Click");
			Intent intent = NewcomerWelfareActivity.newIntent(this);
			SupperActivity.putFromAddressToIntent(intent, getCurrentPageName());

			if (tabSelectListeners != null) {
				try {
					String tag = tabSelectListeners.get(this.getCurrentTabIndex()).getTabTag();

					SupperActivity.putPageParamsToIntent(intent, tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			startActivity(intent);
		}
	}

	/**
	 * Returns "" when no user is stored.
	 */
	private String getCurrentUserId() {
		User user = AppPreferences.getUser();
		if (user == null) {
			return "";
		}

		return user.getUserID();
	}

	private void openNewcomerWelfare() {
		Intent intent = NewcomerWelfareActivity.newIntent(this);

		SupperActivity.putFromAddressToIntent(intent, getCurrentPageName());

		if (tabSelectListeners != null) {
			try {
				String tag = tabSelectListeners.get(this.getCurrentTabIndex()).getTabTag();

				SupperActivity.putPageParamsToIntent(intent, tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		startActivity(intent);
	}

	/**
	 * Tab 0 reports the shelf page; every other tab reports the picks page.
	 */
	private String getCurrentPageName() {
		return mTabHost.getCurrentTab() == 0 ? StatPageType.shu_jia.name() : StatPageType.jin_xuan.name();
	}

	/**
	 * Static, so the last measured heights carry over to later instances; 0 means not yet
	 * measured.
	 */
	private static volatile int bottomViewHeight = 0;
	private static volatile int tabWidgetHeight = 0;

	/**
	 * A zero height becomes 49dp and is stored for later calls.
	 */
	public int getBottomHeight() {
		if (bottomViewHeight == 0) {
			bottomViewHeight = ScreenUtil.dip2px(this, 49);
		}

		return bottomViewHeight;
	}

	/**
	 * 当前Tab高度
	 *
	 * @return
	 */
	public static int getTabWidgetHeight() {
		// Before measurement this returns 49dp without storing it; if that conversion throws, the
		// stored 0 is returned.
		if (tabWidgetHeight == 0) {
			try {
				return ScreenUtil.dip2px(SupperApplication.getInstance(), 49);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tabWidgetHeight;
	}

	/**
	 * 创建一个跟底部tab一样高的透明view
	 *
	 * @param context
	 * @return
	 */
	public static View createSpacerView(Context context) {
		// Uses AbsListView layout params so the spacer suits a list header or footer the height of
		// the tab bar.
		View view = new View(context);
		int cHeight = getTabWidgetHeight();
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cHeight));
		view.setBackgroundColor(Color.TRANSPARENT);
		return view;
	}

	public static int getStatusBarHeight(Activity activity) {
		int result = 0;
		// Reads the platform status_bar_height dimension and returns 0 when it is not found.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId != 0) {
			result = activity.getResources().getDimensionPixelOffset(resourceId);
		}
		return result;
	}


	/**
	 * FIFO queue of land models filled by addPendingLand and drained by handlePendingLands.
	 */
	private static final LinkedList<MsgLandModel> pendingLands = new LinkedList<MsgLandModel>();

	public static void addPendingLand(MsgLandModel vo) {
		synchronized (pendingLands) {
			pendingLands.add(vo);
		}
	}

	/**
	 * A land that throws stops the loop; the ones after it stay queued for the next call.
	 */
	private void handlePendingLands() {
		try {
			MsgLandModel land = null;
			while ((land = pendingLands.poll()) != null) {
				LandUtil.handLand(this, land);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns early when a default icon was applied, no user or URL exists, or the URL equals the
	 * buffer; otherwise it loads the generated URL and stores it in the caller's buffer.
	 */
	public void loadUserIcon(ImageView imgView, StringBuffer lastUserIconUrlBuf) {

		User user = AppPreferences.getUser();

		if (UserCenterFragment.applyDefaultIcon(user, imgView)) {
			return;
		}

		if (user == null) {
			return;
		}

		String url = user.getUserIconURL();
		if (!StringUtil.isNotEmpty(url)) {
			return;
		}
		if (url.equals(lastUserIconUrlBuf.toString())) {
			return;
		}

		String url2 = ApiClient.generateUrl(url);
		ImageLoaderUtil.displayUserAvatar(url2, user, imgView);
		if (lastUserIconUrlBuf.length() > 0) {
			lastUserIconUrlBuf.delete(0, lastUserIconUrlBuf.length());
		}
		lastUserIconUrlBuf.append(url2);
	}

	/**
	 * Holds the activity weakly; if it is gone, onComplete is called at once so the queue does not
	 * stall.
	 */
	public static class Worker0 extends Worker {

		private WeakReference<MainActivity> activityWR = null;

		public Worker0(MainActivity mainActivity) {
			this.activityWR = new WeakReference<MainActivity>(mainActivity);
		}

		@Override
		public void run() {
			MainActivity activity = this.activityWR.get();
			if (activity == null) {
				onComplete();
				return;
			}
			activity.showNewUserEntranceDialog();
		}
	}

	Worker0 newUserWorker;

	private ViewGroup menuContainer;
	private ViewGroup contentContainer;

	/**
	 * Takes the first model of the list; a null or empty list, or a null first item, shows
	 * nothing.
	 */
	private void checkHuoDong() {
		new HuoDongTask(this) {
			@Override
			protected void onSuccess(List<HuoDongModel> huoDongModels) throws Exception {
				this.handleList(huoDongModels);
			}

			protected void handleList(List<HuoDongModel> huoDongModels) throws Exception {
				super.onSuccess(huoDongModels);
				if (huoDongModels == null || huoDongModels.size() == 0) {
					return;
				}

				HuoDongModel model = huoDongModels.get(0);
				if (model == null) {
					return;
				}

				huoDongModel = model;

				loadHuoDongImage();
			}
		}.execute();
	}

	private HuoDongModel huoDongModel = null;

	private Bitmap huoDongBitmap = null;

	/**
	 * The "id" query parameter holds a name built from a hash of the image URL; failure or cancel
	 * queues no dialog.
	 */
	private void loadHuoDongImage() {

		if (huoDongModel == null) {
			return;
		}

		final String imgUrl = huoDongModel.getImgUrl();

		String fileName = UrlHashUtil.hash(imgUrl);

		String cdnUrl = ImageLoaderUtil.appendQueryParam(imgUrl, "id", "huo_dong_" + fileName + ".jpgx");

		ImageLoader.getInstance().loadImage(cdnUrl, ImageLoaderUtil.getDisplayOptions(0), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {

				if (bitmap == null) {
					return;
				}
				// Only a loaded bitmap queues the dialog, through a worker that completes when the
				// dialog is dismissed.
				huoDongBitmap = bitmap;

				huoDongWorker = new Worker3(MainActivity.this);
				WorkerQueue.getInstance().enqueue(huoDongWorker);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
	}

	Worker3 huoDongWorker;

	public static class Worker3 extends Worker {

		private WeakReference<MainActivity> activityWR = null;

		public Worker3(MainActivity mainActivity) {
			this.activityWR = new WeakReference<MainActivity>(mainActivity);
		}

		@Override
		public void run() {
			MainActivity activity = this.activityWR.get();
			if (activity == null) {
				onComplete();
				return;
			}
			activity.showHuoDongDialog();
		}
	}

	/**
	 * OK sends the user to the model's land page with page and model params and logs the choice;
	 * both buttons recycle the bitmap. The show itself records a view stat and a page-view event.
	 */
	private void showHuoDongDialog() {
		if (huoDongModel == null) {
			return;
		}

		final String text = huoDongModel.getIntro();

		SupperActivity.showHuoDongDialog(this.asActivity(), huoDongBitmap, text, new ProxyOnClickListener.DialogCallBack() {
			@Override
			public void onOK(Bundle extra) {
				MsgLandModel landModel = huoDongModel.getLand();
				if (landModel != null) {
					landModel.setSf(SF.create("027"));
					Map<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("_s_from_m_address_e_", StatPageType.tan_chuang.name());
					tempMap.put("KEY_FROM_URL_PARAMS", GsonUtil.getGson().toJson(huoDongModel));
					landModel.setTempIntentData(tempMap);
					LandUtil.handLand(asActivity(), landModel);
				}

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Popup_Click", text + "+OK");
				PlatformUtil.onEventWithMap(asActivity(), "Popup_Click", map);

				if (huoDongBitmap != null) {
					huoDongBitmap.recycle();
				}
			}

			@Override
			public void onCancel(Bundle extra) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Popup_Click", text + "+Exit");
				PlatformUtil.onEventWithMap(asActivity(), "Popup_Click", map);

				if (huoDongBitmap != null) {
					huoDongBitmap.recycle();
				}
			}
		}, null).setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				huoDongWorker.onComplete();
			}
		});

		StatRecord statRecord = StatRecord.getNewInstance();
		statRecord.setPage(StatPageType.tan_chuang.name());
		statRecord.setParentPage(null);

		statRecord.setPageParams(GsonUtil.getGson().toJson(huoDongModel));

		statRecord.setAction(StatActionType.view.name());


		statRecord.setTarget(StatPageType.page_self.name());

		SFHelper.addToDB(statRecord);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Popup_PV", text);
		PlatformUtil.onEventWithMap(this.asActivity(), "Popup_PV", map);
	}

	private Activity asActivity() {
		return this;
	}

	/**
	 * Once set, checkAppUpdate skips the promotion check, which then runs from cancelUpdate.
	 */
	boolean updatePending = false;
	private AlertDialog updateDialog;

	/**
	 * A remote version above the stored one clears the closed flag and stores it. Non-forced types
	 * stop when the user closed the prompt; otherwise a worker is queued. Example: stored 3.1,
	 * remote 3.1, closed: 3.1 is not above 3.1, so it returns and onFinally runs the promotion
	 * check.
	 */
	private void checkAppUpdate() {
		new CheckAppVersionTask(this) {
			@Override
			protected boolean isOpened() {
				return false;
			}

			@Override
			protected void onSuccess(AppVersion data) throws Exception {
				this.handleVersion(data);
			}

			protected void handleVersion(AppVersion data) throws Exception {
				super.onSuccess(data);

				if (data == null) {
					return;
				}

				if (!data.isExist()) {
					return;
				}

				VersionItem versionItem = data.getVersionInfo();

				if (versionItem == null) {
					return;
				}

				float remoteVersion = versionItem.getVersion();
				float lastVersion = AppPreferences.getAppLastVersion();
				if (remoteVersion > lastVersion) {
					AppPreferences.setAppUpdateClickedClose(false);
					AppPreferences.setAppLastVersion(remoteVersion);
				}

				if (versionItem.getType() != 1 && AppPreferences.isAppUpdateClickedClose()) {
					return;
				}
				updatePending = true;

				updateWorker = new Worker4(MainActivity.this, versionItem);
				WorkerQueue.getInstance().enqueue(updateWorker);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();

				if (!updatePending) {
					checkHuoDong();
				}
			}
		}.execute();
	}

	Worker4 updateWorker;

	/**
	 * Holds the activity weakly and the version item strongly; a gone activity completes the
	 * worker at once.
	 */
	public static class Worker4 extends Worker {

		private WeakReference<MainActivity> activityWR = null;

		private final VersionItem item;

		public Worker4(MainActivity mainActivity, VersionItem item) {
			this.activityWR = new WeakReference<MainActivity>(mainActivity);
			this.item = item;
		}

		@Override
		public void run() {
			MainActivity activity = this.activityWR.get();
			if (activity == null) {
				onComplete();
				return;
			}
			activity.showUpdateDialog(item);
		}
	}


	/**
	 * Per-instance record of events already sent, keyed by event name with the send time as value.
	 */
	private final Map<String, String> shownEvents = new HashMap<String, String>();


	View guideLayout;

	/**
	 * The dialog is shown, then its content is replaced with the wired view. The exchange button
	 * opens the exchange page and close only dismisses; both log the choice.
	 */
	private void showReadTimeExchangeDialog() {
		final AlertDialog dialog = LightAlertDialog.create(this);
		View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_read_time_exchange, null);
		dialog.setView(getLayoutInflater().inflate(R.layout.dialog_read_time_exchange, null));
		dialog.show();
		dialog.getWindow().setContentView(alertDialogView);

		ImageView toDuiIV = (ImageView) alertDialogView.findViewById(R.id.dialog_read_time_ex_lai);
		toDuiIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(ReadTimeExChangeActivity.newIntent(MainActivity.this));
				PlatformUtil.onEventWithParam("Reading_Time_Popups", "去兑换");
			}
		});

		ImageView cancelIV = (ImageView) alertDialogView.findViewById(R.id.dialog_read_time_ex_close);
		cancelIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PlatformUtil.onEventWithParam("Reading_Time_Popups", "关闭");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the share library can finish its callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void shakeNewUserEntranceAfterDelay() {
		// Shakes the newcomer entrance after 500 ms on the task handler and records that it was
		// shaken.
		AsyncTask.getTaskHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewAnimations.shake(newUserEntranceView);
				AppPreferences.setNewUserDouDong();
			}
		}, 500);
	}

	/**
	 * Static listeners told when the current tab is tapped again.
	 */
	private static List<TabSameClickListener> tabClickListeners = new ArrayList<TabSameClickListener>();


	public static void addTabClickListener(TabSameClickListener listener) {
		if (listener != null) {
			tabClickListeners.add(listener);
		}
	}

	public static void removeTabClickListener(TabSameClickListener listener) {
		if (listener != null) {
			tabClickListeners.remove(listener);
		}
	}

	@Override
	protected void onTabSameClick(View view, int index) {
		// Listeners are called in registration order while the list is iterated, so they must not
		// add or remove listeners inside the callback.
		if (tabClickListeners.size() == 0) {
			return;
		}
		for (TabSameClickListener listener : tabClickListeners) {
			listener.onTabSameClicked(view, index);
		}
	}

	/**
	 * 新手有礼弹窗中的打开按钮
	 */
	private ImageView newUserOpenView;

	/**
	 * Looks up the tab by class simple name; an unknown class returns 0, the same as the shelf.
	 */
	public int getTabIndexOf(Class<?> className) {
		try {
			return this.mTabs.get(className.getSimpleName()).getTabIndex();
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * 添加平台相关的tab
	 *
	 * @param tabIndex 下标
	 * @return 是否添加成功
	 */
	private boolean addExtraTabs(int tabIndex) {
		// Calls a static method by reflection for one channel, then adds the recommend tab, built
		// with its own static drawable method, when the platform has one. Returns true only when
		// that tab was added.
		boolean result = false;
		if (PlatformUtil.isHwChannel()) {
			try {
				Class<?> conClass = Class.forName("com.hw.HwConstant");
				Method method = conClass.getDeclaredMethod("connectHw", Activity.class);
				method.invoke(null, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (PlatformUtil.hasRecommendTab()) {
			try {
				Class<?> tabFragClazz = Class.forName("com.xsmfdq.fragment.BookRecommendFragment");
				String tabName = "推荐";
				Method tabNorDrawbleMethod = tabFragClazz.getDeclaredMethod("getFlowTabStateDrawable", Context.class);
				StateListDrawable flowTabDrawable = (StateListDrawable) tabNorDrawbleMethod.invoke(null, this);
				addTab(tabName, flowTabDrawable, tabIndex, tabFragClazz, null);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 新手有礼入口
	 */
	private View newUserEntranceView;

	private ViewGroup audioEntranceView;

	/**
	 * True dims the newcomer entrance to half opacity; false restores it.
	 */
	public void setNewUserEntranceAlpha(boolean hit) {
		if (newUserEntranceView == null) {
			return;
		}

		if (hit) {
			newUserEntranceView.setAlpha(0.5f);
		} else {
			newUserEntranceView.setAlpha(1f);
		}

	}

	private void setupWebView(WebView view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.getSettings().setMixedContentMode(0);
		}
		view.getSettings().setCacheMode(-1);
		try {
			view.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.getSettings().setDefaultTextEncodingName("UTF-8");
		view.getSettings().setDomStorageEnabled(true);
		view.getSettings().setAppCachePath(asActivity().getCacheDir().getAbsolutePath());
		view.getSettings().setAllowFileAccess(true);
		view.getSettings().setAppCacheEnabled(true);
		view.setWebChromeClient(new BaseWebViewChromeClient("android_hostsdk", HostSdkScope.class));
	}

	private static final AtomicInteger newUserState = new AtomicInteger(-1);    //-1=未初始化  -2=已初始化

	/**
	 * Returns false when the view is missing or the free tab is on. Tabs other than 0 and 1 hide
	 * the entrance; tabs 0 and 1 return true for a new user and hide it otherwise.
	 */
	private boolean shouldShowNewUserEntrance(int currentTabIndex) {
		if (newUserEntranceView == null) {
			return false;
		}

		if (isFreeTabEnabled()) {
			return false;
		}

		boolean fromHobbyChoice = this.getIntent().getBooleanExtra("is_from_hobby_choice", false);

		// A first call sets 1 or 0 from the hobby-choice extra; unless it returns true, it ends at
		// -2. Example: first call on tab 2 sets 0, then -2.
		int atomicValue = newUserState.get();

		if (atomicValue == -1) {
			newUserState.set(fromHobbyChoice ? 1 : 0);
		}

		if (currentTabIndex != 0 && currentTabIndex != 1) {
			if (this.newUserEntranceView.getVisibility() != View.INVISIBLE) {
				this.newUserEntranceView.setVisibility(View.INVISIBLE);
			}
		} else {
			User user = AppPreferences.getUser();
			if (user != null && user.isNewUser()) {
				return true;
			}

			if (this.newUserEntranceView.getVisibility() != View.INVISIBLE) {
				this.newUserEntranceView.setVisibility(View.INVISIBLE);
			}
		}

		if (atomicValue == -1) {
			newUserState.set(-2);
		}

		return false;
	}

	/**
	 * 新手有礼弹窗
	 */
	private void showNewUserEntranceDialog() {
		// Shown, then its content is swapped for the wired view. Dismiss marks the gift window
		// seen for this user, completes the worker when one is set and shows the entrance.
		this.newUserDialog = LightAlertDialog.create(this);
		View alertDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_new_user_entrance, null);
		newUserDialog.setView(getLayoutInflater().inflate(R.layout.dialog_new_user_entrance, null));
		newUserDialog.show();
		newUserDialog.getWindow().setContentView(alertDialogView);

		ImageView closeIv = (ImageView) alertDialogView.findViewById(R.id.dialog_new_user_trance_close);
		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newUserDialog.dismiss();
			}
		});

		newUserOpenView = (ImageView) alertDialogView.findViewById(R.id.dialog_new_user_trance_open);
		newUserOpenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNewUserGift();
			}
		});

		final TextView loginTV = (TextView) alertDialogView.findViewById(R.id.dialog_new_user_trance_login);
		loginTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		newUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AppPreferences.setWelfareGoldBeanWindowStatus(getCurrentUserId(), true);
				if (newUserWorker != null) {
					newUserWorker.onComplete();
				}
				newUserEntranceView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 打开新手有礼礼包
	 */
	private void openNewUserGift() {
		// Spins the open button endlessly while the query runs. A true flag marks the gift
		// received, dismisses the dialog and opens the welfare page.
		ObjectAnimator animator = ObjectAnimator.ofFloat(newUserOpenView, "rotationY", 0f, 360f);
		animator.setDuration(500);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.start();
		new FlagQueryTask(this) {
			@Override
			protected void onSuccess(Boolean flag) throws Exception {
				this.handleFlag(flag);
			}

			protected void handleFlag(Boolean flag) throws Exception {
				super.onSuccess(flag);
				if (flag == null || !flag) {
					return;
				}

				User user = AppPreferences.getUser();
				if (user != null) {
					AppPreferences.setWelfareGoldBeanReceiveStatus(user.getUserID(), "true");
				}

				if (newUserDialog != null) {
					newUserDialog.dismiss();
				}
				openNewcomerWelfare();
				return;
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				newUserOpenView.clearAnimation();
			}
		}.execute();
	}

	/**
	 * 新手有礼dialog窗口
	 */
	private AlertDialog newUserDialog = null;

	@Override
	public Object getSystemService(@NonNull String name) {
		// The factory is set only when none exists, since a LayoutInflater accepts one factory; on
		// an exception the plain inflater from super is returned.
		if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
			LayoutInflater inflater = null;
			try {
				inflater = (LayoutInflater) super.getSystemService(name);
				if (inflater != null && (inflater.getFactory() == null)) {
					inflater.setFactory(new LayoutInflaterFactory());
				}
				return inflater;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.getSystemService(name);
	}

	/**
	 * Created in onCreate, added to the player in onResume and removed in onDestroy.
	 */
	private Player.EventListener playerListener = null;
	/**
	 * Guards against starting a second free-book load while one is running; cleared in onFinally.
	 */
	private boolean loadingFlag = false;

	private void registerPlayerListener() {
		final AudioPlayer services = AudioPlayService.getInstance();
		if (services != null && playerListener != null) {
			services.addListener(playerListener);
		}
	}

	private void unregisterPlayerListener() {
		final AudioPlayer services = AudioPlayService.getInstance();
		if (services != null && playerListener != null) {
			services.removeListener(playerListener);
		}
	}

	/**
	 * Returns null when no player or playback state exists; otherwise records the book id and the
	 * floating audio button as target.
	 */
	private StatRecord createAudioStatRecord(StatActionType actionType) {
		StatRecord statRecord = null;

		if (AudioPlayService.getInstance() != null && AudioPlayService.getInstance().getPlaybackState() != null) {
			statRecord = StatRecord.getNewInstance();
			statRecord.setPage(StatPageType.ting_shu_bo_fang_ye_xuan_fu_ru_kou.name());
			statRecord.setParentPage(SupperActivity.getParentPage(this.getIntent()));

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("book_id", AudioPlayService.getInstance().getPlaybackState().getBookId());
			String pageParams = GsonUtil.getGson().toJson(map);
			statRecord.setPageParams(pageParams);

			statRecord.setAction(actionType.name());

			Map<String, String> actionParams = new HashMap<String, String>();
			actionParams.put("pageName", "主界面");

			statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
			statRecord.setTarget("听书悬浮_button");
		}


		return statRecord;
	}

	/**
	 * 设置底部view是否可显示
	 *
	 * @param isGone
	 */
	public void setBottomGone(boolean isGone) {
		// The gradient view copies the bottom layout's visibility so both hide and show together.
		bottomLayoutAlt.setVisibility(isGone ? View.GONE : View.VISIBLE);
		bottomLayoutGradient.setVisibility(bottomLayoutAlt.getVisibility());
	}


	/**
	 * Always false, so callers take the non-free paths: no free tab, a community icon in the
	 * lists, and no free-book loading.
	 */
	public static boolean isFreeTabEnabled() {
		return false;
	}

	/**
	 * Loads at most once; a positive result count refreshes the shelf.
	 */
	private void loadFreeBooks() {
		if (!isFreeTabEnabled()) {
			return;
		}

		if (AppPreferences.isFreeBooksLoaded()) {
			return;
		}

		if (loadingFlag) {
			return;
		}

		this.loadingFlag = true;


		new LoadFreeBooksTask(this) {

			@Override
			protected void onSuccess(Void aVoid) throws Exception {
				this.handleLoaded(aVoid);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				MainActivity.this.loadingFlag = false;
			}

			protected void handleLoaded(Void aVoid) throws Exception {
				super.onSuccess(aVoid);
				if (this.getResultCount() > 0) {
					BookShelfFragment.sendRefreshEvent();
				}
			}
		}.execute();

	}

	/**
	 * Main-page stat with no parent page; action params are stored as JSON only when given.
	 */
	private StatRecord createStatRecord(StatActionType actionType, Object actionParams, String target) {
		StatRecord statRecord = StatRecord.getNewInstance();

		statRecord.setPage(StatPageType.main.name());

		statRecord.setParentPage(null);

		statRecord.setPageParams(getDefaultPageParams());

		statRecord.setAction(actionType.name());

		if (actionParams != null) {
			String tempParams = GsonUtil.getGson().toJson(actionParams);
			statRecord.setActionParams(tempParams);
		}

		statRecord.setTarget(target);

		return statRecord;
	}

	private String getDefaultPageParams() {
		return null;
	}

	/**
	 * Below Android M the permission is granted at install; otherwise 0 is PERMISSION_GRANTED.
	 */
	private boolean hasPhoneStatePermission() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0;
	}

	private void checkPhoneStatePermission() {
		if (hasPhoneStatePermission()) {
			return;
		}

		// OK requests READ_PHONE_STATE with request code 1; cancel closes this activity.
		SupperActivity.showChoiceDialog(this, "授权提醒",
				"应用需要手机状态权限,如果有弹窗请点击[允许]或者在手机设置中给予授权！",
				null, new ProxyOnClickListener.DialogCallBack() {
					@Override
					public void onOK(Bundle extra) {
						ActivityCompat.requestPermissions(MainActivity.this,
								new String[] { "android.permission.READ_PHONE_STATE" }, 1);
					}

					@Override
					public void onCancel(Bundle extra) {
						MainActivity.this.finish();
					}
				}, "取消", "去授权");
	}

	/**
	 * Holds the activity weakly and ignores events once it is gone or destroyed; each state change
	 * refreshes both entrances.
	 */
	private static class PlayerStateListener extends Player.DefaultEventListener {

		private final WeakReference<MainActivity> activityWR;

		public PlayerStateListener(MainActivity activity) {
			this.activityWR = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			super.onPlayerStateChanged(playWhenReady, playbackState);
			MainActivity activity = this.activityWR.get();
			if (activity == null || activity.isSelfDestoryed()) {
				return;
			}

			try {
				boolean canShowNewEntrance = activity.shouldShowNewUserEntrance(activity.getCurrentTabIndex());
				activity.refreshAudioEntrance(canShowNewEntrance);
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}


	private void commitLostOrders() {
		String appChannel = SupperApplication.getChannel();

		// Only these three channel values continue; others return at once.
		if (!"aireader_gg_sxyjxsydq".equalsIgnoreCase(appChannel)
				&& !"aireader_xsmfdq_google".equalsIgnoreCase(appChannel)
				&& !"b2_AIReader_collection".equalsIgnoreCase(appChannel)
				) {
			return;
		}

		try {
			// Calls a static method by reflection with this activity; a missing class or method is
			// logged and ignored.
			Class<?> proxyClass = Class.forName("com.gg.play.GGPayProxy");
			Method method = proxyClass.getDeclaredMethod("commitAllLoseOrder", Activity.class);
			method.invoke(null, MainActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
