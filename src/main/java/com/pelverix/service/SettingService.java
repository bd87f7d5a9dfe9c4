/*
 * Acts as a background service that saves books, read records and reader styles when events for
 * them arrive, rebuilds a cache of the user's book ids after login, and downloads missing book
 * covers over wifi. Callers use the static send helpers, which wrap data in a BaseEvent under one
 * of the private ids and hand it to a MessageSendListener, and doExecuteEvent dispatches on that
 * id. On creation the service starts config and user tasks, fills static caches of device, channel
 * and version values, and schedules one device-token upload ten seconds later in the main process.
 * The long block of public ids is a shared numbering for events other screens exchange, and the
 * static getters fill and reuse the cached device values lazily.
 */
package com.pelverix.service;

import api.BookApi;
import api.UserApi;

import app.message.MessageListTask;

import app.task.FavouriteTask;

import app.content.DeviceIdUtils;
import app.content.UrlHashUtil;

import be.AppTypeProvider;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseService;
import com.core.sdk.core.DoWhat;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.PhoneUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.UserFrom;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BookListCachingTask;
import com.pelverix.task.ConfigProvider;
import com.pelverix.task.LoadErrorDeviceIDTask;
import com.pelverix.task.LoadSplashScreensTask;
import com.pelverix.task.OtherConfigTask;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.task.SyncUpdateInfoTask;
import com.pelverix.task.UserLoadTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

/**
 * 获取全局配置后台服务
 * 
 */
public class SettingService extends BaseService
{

	/**
	 * Lazily filled caches shared by the static getters below; volatile so a value written by one
	 * thread is seen by the others.
	 */
	private static volatile String deviceId = null;
	private static volatile String channel = null;
	private static volatile String formattedVersion = null;
	/**
	 * Zero means the version code has not been stored yet; getVersionCode treats any non-zero
	 * value as cached.
	 */
	private static volatile int versionCode = 0;

	//////////////////////事件定义区域/////////

	private static final AtomicInteger eventIdCounter = new AtomicInteger(170);

	/**
	 * The ids are handed out in declaration order from 170, so this one is 170, eventSlotE is 171,
	 * and so on. Adding or moving a counter-based field shifts every id after it. The values are
	 * set during class initialization, so they are not compile-time constants: callers can compare
	 * them with == but cannot use them as switch case labels.
	 */
	public static final int eventPausePlayback = eventIdCounter.getAndIncrement();

	public static final int eventSlotE = eventIdCounter.getAndIncrement();
	public static final int eventSlotF = eventIdCounter.getAndIncrement();
	public static final int eventBookShelfRefresh = eventIdCounter.getAndIncrement();
	public static final int eventSlotH = eventIdCounter.getAndIncrement();

	public static final int eventSlotI = eventIdCounter.getAndIncrement();

	public static final int eventSlotJ = eventIdCounter.getAndIncrement();

	public static final int eventSlotK = eventIdCounter.getAndIncrement();
	public static final int eventSlotL = eventIdCounter.getAndIncrement();

	/**
	 * The private ids below are the ones doExecuteEvent handles, and they are reachable only
	 * through the static send helpers.
	 */
	private static final int eventBookSave = eventIdCounter.getAndIncrement();
	private static final int eventReadRecordSave = eventIdCounter.getAndIncrement();

	private static final int eventReaderStyleSave = eventIdCounter.getAndIncrement();

	public static final int eventSlotM = eventIdCounter.getAndIncrement();
	public static final int eventSlotN = eventIdCounter.getAndIncrement();

	private static final int eventDbFlush = eventIdCounter.getAndIncrement();//刷新数据库标记

	public static final int eventSlotO = eventIdCounter.getAndIncrement();
	public static final int eventSlotP = eventIdCounter.getAndIncrement();

	public static final int eventSlotQ = eventIdCounter.getAndIncrement();

	public static final int eventSlotR = eventIdCounter.getAndIncrement();
	public static final int eventSlotS = eventIdCounter.getAndIncrement();
	public static final int eventSlotT = eventIdCounter.getAndIncrement();
	public static final int eventScanProgress = eventIdCounter.getAndIncrement();
	public static final int eventSlotV = eventIdCounter.getAndIncrement();
	public static final int eventSlotW = eventIdCounter.getAndIncrement();
	public static final int eventSlotX = eventIdCounter.getAndIncrement();
	public static final int eventSlotY = eventIdCounter.getAndIncrement();
	public static final int eventSlotZ = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperA = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperB = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperC = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperD = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperE = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperF = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperG = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperH = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperI = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperJ = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperK = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperL = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperM = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperN = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperO = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperP = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperQ = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperR = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperS = eventIdCounter.getAndIncrement();

	public static final int eventMessageHandle = eventIdCounter.getAndIncrement();//消息已点击

	public static final int eventSlotUpperU = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperV = eventIdCounter.getAndIncrement();

	public static final int eventLogin = eventIdCounter.getAndIncrement();

	public static final int eventReplyPraiseCountChanged = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperY = eventIdCounter.getAndIncrement();
	public static final int eventSlotUpperZ = eventIdCounter.getAndIncrement();
	public static final int eventSlotAa = eventIdCounter.getAndIncrement();
	public static final int eventSlotAb = eventIdCounter.getAndIncrement();
	public static final int eventSlotAc = eventIdCounter.getAndIncrement();
	public static final int eventBooksUploaded = eventIdCounter.getAndIncrement();
	public static final int eventSlotAe = eventIdCounter.getAndIncrement();
	public static final int eventSlotAf = eventIdCounter.getAndIncrement();
	public static final int eventSlotAg = eventIdCounter.getAndIncrement();
	public static final int eventSlotAh = eventIdCounter.getAndIncrement();
	public static final int eventSlotAi = eventIdCounter.getAndIncrement();
	public static final int eventSlotAj = eventIdCounter.getAndIncrement();
	public static final int eventReturnToShelf = eventIdCounter.getAndIncrement();
	public static final int eventSpecialBookAdded = eventIdCounter.getAndIncrement();
	public static final int eventSpecialBookRemoved = eventIdCounter.getAndIncrement();
	public static final int eventSlotAn = eventIdCounter.getAndIncrement();
	public static final int eventSlotAo = eventIdCounter.getAndIncrement();
	public static final int eventSlotAp = eventIdCounter.getAndIncrement();

	// Ids the screens send and read by name; one event read under several names shares one id.
	public static final int EVENT_SKIN_CHANGED = eventIdCounter.getAndIncrement();
	/**
	 * Aliases copy an existing id rather than drawing from the counter, so any of these names
	 * matches the same event and the counter does not advance.
	 */
	public static final int eventSkinChanged = EVENT_SKIN_CHANGED;
	public static final int WHAT_SKIN_CHANGED = EVENT_SKIN_CHANGED;
	public static final int SKIN_CHANGED_EVENT = EVENT_SKIN_CHANGED;
	public static final int SETTING_CODE_SKIN_CHANGED = EVENT_SKIN_CHANGED;
	public static final int EVENT_RECHARGE_SUCCESS = eventSlotE; // the buy screens read the recharge result as eventSlotE
	public static final int eventRechargeSuccess = EVENT_RECHARGE_SUCCESS;
	/**
	 * This draws a fresh id from the counter, so the VIP purchase result stays distinct from the
	 * recharge result that reuses eventSlotE.
	 */
	public static final int VIP_RECHARGE_SUCCESS = eventIdCounter.getAndIncrement();
	public static final int EVENT_VIP_PAY_SUCCESS = VIP_RECHARGE_SUCCESS;
	public static final int eventVipSuccess = VIP_RECHARGE_SUCCESS;
	public static final int eventVipPaySuccess = VIP_RECHARGE_SUCCESS;
	public static final int EVENT_PAY_CANCELED = eventIdCounter.getAndIncrement();
	public static final int eventPayCancel = EVENT_PAY_CANCELED;
	public static final int EVENT_HOBBY_CHANGED = eventIdCounter.getAndIncrement();
	public static final int eventHobbyChanged = EVENT_HOBBY_CHANGED;
	public static final int EVENT_HOBBY_TAG_CHANGED = EVENT_HOBBY_CHANGED;
	public static final int EVENT_CATEGORY_CUSTOMIZED = eventIdCounter.getAndIncrement();
	public static final int eventCustomCategorySuccess = EVENT_CATEGORY_CUSTOMIZED;
	public static final int EVENT_COMMENT_COUNT_CHANGED = eventIdCounter.getAndIncrement();
	public static final int EVENT_COMMENT_COUNT_UPDATED = EVENT_COMMENT_COUNT_CHANGED;
	public static final int eventCommentCountChanged = EVENT_COMMENT_COUNT_CHANGED;
	public static final int EVENT_DISCUSS_COUNT_CHANGED = eventIdCounter.getAndIncrement();
	public static final int WHAT_DISCUSS_COUNT_CHANGED = EVENT_DISCUSS_COUNT_CHANGED;
	public static final int EVENT_CLOUD_BOOKSHELF_CHANGED = eventIdCounter.getAndIncrement();
	public static final int CLOUD_BOOK_SHELF_CHANGED = EVENT_CLOUD_BOOKSHELF_CHANGED;
	public static final int EVENT_UNREAD_MESSAGE_COUNT = eventIdCounter.getAndIncrement();
	public static final int WHAT_UNREAD_MESSAGE_COUNT = EVENT_UNREAD_MESSAGE_COUNT;
	public static final int EVENT_USER_INFO_CHANGED = eventIdCounter.getAndIncrement();
	public static final int USER_INFO_UPDATED = EVENT_USER_INFO_CHANGED;
	public static final int EVENT_USER_CHANGED = EVENT_USER_INFO_CHANGED;
	public static final int EVENT_REFRESH_USER = EVENT_USER_INFO_CHANGED;
	public static final int SETTING_CODE_UPDATE_USER = EVENT_USER_INFO_CHANGED;
	public static final int EVENT_TEL_BOUND = eventIdCounter.getAndIncrement();
	public static final int BIND_TEL_EVENT = EVENT_TEL_BOUND;
	public static final int EVENT_UPLOAD_SERVICE_STARTED = eventIdCounter.getAndIncrement();
	public static final int WHAT_WIFI_SERVICE_STARTED = EVENT_UPLOAD_SERVICE_STARTED;
	public static final int EVENT_UMENG_CONFIG_CHANGED = eventIdCounter.getAndIncrement();
	public static final int EVENT_CONFIG_UPDATED = EVENT_UMENG_CONFIG_CHANGED;
	public static final int WHAT_CLOCK_TICK = eventIdCounter.getAndIncrement();
	public static final int WHAT_RELOAD_CURRENT_GROUP = eventIdCounter.getAndIncrement();
	public static final int EVENT_THEME_CHANGED = eventIdCounter.getAndIncrement();
	public static final int eventPrCategoriesSaved = eventIdCounter.getAndIncrement();
	public static final int eventPayFailed = eventIdCounter.getAndIncrement();
	public static final int eventBookListChanged = eventIdCounter.getAndIncrement();
	public static final int WHAT_SHELF_TAB_SWITCH = eventIdCounter.getAndIncrement();
	/**
	 * Refreshing a group's books reuses the book-list-changed id, so a listener for either name
	 * gets both events.
	 */
	public static final int WHAT_REFRESH_GROUP_BOOKS = eventBookListChanged;
	public static final int WHAT_READ_RECORD_CHANGED = eventIdCounter.getAndIncrement();
	public static final int WHAT_LOAD_UPDATE_FLAGS = eventIdCounter.getAndIncrement();
	public static final int WHAT_HIDE_CHAPTER_LAYOUT = eventIdCounter.getAndIncrement();
	public static final int WHAT_CHECK_TTS_START = eventIdCounter.getAndIncrement();
	public static final int WHAT_BOOK_COVER_CHANGED = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_SYNC_ACCOUNT = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_RELOGIN = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_LOGIN = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_AUTO_LOGIN = eventIdCounter.getAndIncrement();
	public static final int MSG_SCAN_PROGRESS = eventIdCounter.getAndIncrement();
	public static final int MSG_HIDE_LOADING = eventIdCounter.getAndIncrement();
	public static final int MSG_CHECK_BACKUP = eventIdCounter.getAndIncrement();
	public static final int EVENT_SAVE_DOWNLOAD_LOG = eventIdCounter.getAndIncrement();
	public static final int EVENT_READER_STYLE_CHANGED = eventIdCounter.getAndIncrement();
	public static final int EVENT_LOAD_BOOK_STATE = eventIdCounter.getAndIncrement();
	public static final int EVENT_COVER_LOADED = eventIdCounter.getAndIncrement();
	public static final int EVENT_CHECK_STORAGE = eventIdCounter.getAndIncrement();
	public static final int WHAT_TIMER_TICK = eventIdCounter.getAndIncrement();
	public static final int WHAT_TIMER_FINISH = eventIdCounter.getAndIncrement();
	public static final int WHAT_SHOW_CHAPTER_LAYOUT = eventIdCounter.getAndIncrement();
	public static final int WHAT_RESET_OPEN_ANIMATION = eventIdCounter.getAndIncrement();
	public static final int WHAT_REFRESH = eventIdCounter.getAndIncrement();
	public static final int WHAT_PROGRESS_MESSAGE = eventIdCounter.getAndIncrement();
	public static final int WHAT_OPEN_BOOK_BAG = eventIdCounter.getAndIncrement();
	public static final int WHAT_CLOSE_DIALOG = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_SWITCH_TAB = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_SHAKE_NEW_USER = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_READ_TIME_EXCHANGE = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_ORDER_NUM = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_LOCATION = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_HANDLE_LAND = eventIdCounter.getAndIncrement();
	public static final int SETTING_CODE_GOTO_USER_CENTER = eventIdCounter.getAndIncrement();
	public static final int RECHARGE_CONFIG_CHANGED = eventIdCounter.getAndIncrement();
	public static final int MSG_UPDATE_PROGRESS_CHAPTER = eventIdCounter.getAndIncrement();
	public static final int MSG_LOAD_TIMEOUT = eventIdCounter.getAndIncrement();
	public static final int EVENT_USER_NOTES_CHANGED = eventIdCounter.getAndIncrement();
	public static final int EVENT_TOAST_DIALOG = eventIdCounter.getAndIncrement();
	public static final int EVENT_SPEECH = eventIdCounter.getAndIncrement();
	public static final int EVENT_SLOT_MORE_E = eventIdCounter.getAndIncrement();
	public static final int EVENT_SLOT_MORE_B = eventIdCounter.getAndIncrement();
	public static final int EVENT_SHELF_FOLDER = eventIdCounter.getAndIncrement();
	public static final int EVENT_RESET_STATUS_BAR = eventIdCounter.getAndIncrement();
	public static final int EVENT_REFRESH_USER_AND_MESSAGES = eventIdCounter.getAndIncrement();
	public static final int EVENT_MAIN_REFRESH = eventIdCounter.getAndIncrement();
	public static final int EVENT_MAIN_CHANNEL_REFRESH = eventIdCounter.getAndIncrement();
	public static final int EVENT_HOT_REFRESH = eventIdCounter.getAndIncrement();
	public static final int EVENT_FORCE_REFRESH_USER = eventIdCounter.getAndIncrement();
	public static final int EVENT_CHANNEL_REFRESH = eventIdCounter.getAndIncrement();
	public static final int EVENT_AUDIO_PLAY = eventIdCounter.getAndIncrement();
	public static final int DOWNLOAD_TASK_COUNT = eventIdCounter.getAndIncrement();
	public static final int BACK_TO_SHELF = eventIdCounter.getAndIncrement();

	/**
	 * The runtime simple class name, used as the log tag for book save failures.
	 */
	private final String tag=getClass().getSimpleName();

	/**
	 * The DAO and API fields are filled by Guice field injection, and the event and DoWhat
	 * handlers rely on them being set before they run.
	 */
	@Inject
	BookDao bookDao;

	@Inject
	BookApi bookRemoteService;

	@Inject
	ReadRecordDao readRecordDao;

	@Inject
	ReaderStyleDao readerStyleDao;

	/**
	 * Static, so onDestroy reaches the task and scheduler created by the last onCreate.
	 */
	static UpdateDeviceTimerTask updateTimerTask = null;
	static ScheduledExecutorService scheduler = null;
	
	private static volatile String versionName = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Queues the cover and key check as a DoWhat, which doExecuteDoWhat turns into
		// downloadBookCovers instead of running it inside onCreate.
		submitDoWhat(new DoWhat(1517871));
		try{
			// A single-thread scheduler, enough for the one delayed upload below.
			scheduler = Executors.newScheduledThreadPool(1);
			String currentProcessName = SupperApplication.getProcessName(this);
			// The token upload is scheduled only when the current process name equals the package
			// name, that is, in the app's main process, so no other process of the app sends it.
			if(this.getPackageName().equalsIgnoreCase(currentProcessName)){
				updateTimerTask = new UpdateDeviceTimerTask();
				// The task is scheduled once after ten seconds and does not repeat.
				scheduler.schedule(updateTimerTask,10,TimeUnit.SECONDS);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try{
			if(scheduler!=null){
				if(updateTimerTask!=null){
					// The stop flag makes a run that has not started yet return at once, and
					// shutdown prevents any further scheduling. Both happen only when a task was
					// created, so a service in another process leaves its scheduler running.
					updateTimerTask.setStopped(true);
					scheduler.shutdown();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			// Inside finally, so the service starts itself again even when the shutdown above
			// throws. Each destroy is followed by a restart.
			Intent intent = new Intent(this, SettingService.class);
			this.startService(intent);
		}
		super.onDestroy();
	}

	private static List<String> appPackageNames = null;
	
	@Override
	protected void doCreate()
	{
		// The startup tasks are launched before the caches are filled. Each getter below stores
		// its value in a static field, so later static calls reuse it.
		runStartupTasks(this);
		ensureDeviceId();
		ensureChannel();
		getSubscriberId();
		getImei();
		getMacAddress();
		loadVersionInfo();
		collectAppPackages(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The incoming flags are replaced with START_STICKY before being passed to the base class.
		// The value returned is whatever the base class returns.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	protected void doExecuteEvent(BaseEvent event){
		super.doExecuteEvent(event);

		if(event!=null){
			// Only the five private ids are handled here; every other event goes only to the base
			// class.
			if (event.getWhat() == eventBookSave)
			{
				try
				{
					Book book = (Book) event.getData();
					if (book != null)
					{
						// The stored group is kept when it is positive. For example, a stored book
						// in group 3 and an incoming book with group 0 is saved in group 3. When
						// the book is missing or its stored group is 0 or less, the incoming group
						// is kept.
						Book bookFound = bookDao.getBookById(book.getBookID());
						int groupId = -1;
						if (bookFound != null)
							groupId = bookFound.getGroupId();
						if (groupId > 0)
							book.setGroupId(groupId);
						bookDao.saveBook(book);
						// Tells the shelf which group changed, using the group the book was
						// finally saved with.
						SupperActivity.notifyBookListChanged(book.getGroupId());
					}
				}
				catch (Exception e)
				{
                    LogUtil.e(tag, "Book Save Exception:", e);
				}
			}
			else if (event.getWhat() == eventReadRecordSave)
			{
				try
				{
					ReadRecord rr = (ReadRecord) event.getData();
					readRecordDao.saveReadRecord(rr);
					// After the save, the shelf gets a read-record event with null and -1.
					BookShelfFragment.sendReadRecordEvent(null, -1, this);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (event.getWhat() == eventReaderStyleSave)
			{
				try
				{
					ReaderStyle rs = (ReaderStyle) event.getData();
					readerStyleDao.saveReaderStyle(rs);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (event.getWhat() == eventDbFlush)
			{
				try
				{
					readRecordDao.backupReadRecords();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (event.getWhat() == eventMessageHandle)
			{
				try
				{
					@SuppressWarnings("unchecked")
					HashMap<String, String> handMaps = (HashMap<String, String>) event.getExtra();
					// The map comes from sendMessageEvent with the keys msgId and handType. Any
					// failure, including missing extras, is swallowed with nothing logged.
					MessageListTask.markHanded(handMaps.get("msgId"), handMaps.get("handType"));
				}
				catch (Exception e)
				{

				}
			}
			else if (event.getWhat() == eventLogin)
			{
				// The cache is cleared before the credentials are checked, so a login event with
				// an empty uid or pwd still leaves it empty.
				BookListCachingTask.clearBookIdCache();
				String uid = event.getExtra().get("uid");
				String pwd = event.getExtra().get("pwd");
				if(StringUtil.isNotEmpty(uid)&&StringUtil.isNotEmpty(pwd)){
					List<Book> loginBookList=null;
					try{
						// A failed fetch is ignored and leaves the list null, so the cache stays
						// empty rather than the login failing.
						loginBookList=bookRemoteService.getMyBooks(uid,pwd,1);
					}catch (Exception e){

					}
					if(loginBookList!=null&&loginBookList.size()>0){
						for(Book book:loginBookList){
							BookListCachingTask.addBookId(book.getBookID());
						}
					}
				}
			}
		}
	}

	// 1517871 is submitted in onCreate to start the cover/key check
	@Override
	protected void doExecuteDoWhat(DoWhat what)
	{
		super.doExecuteDoWhat(what);
		// This is the only DoWhat code handled here, and it is the one onCreate submits.
		if (what.getWhat() == 1517871)
		{
			try
			{
				downloadBookCovers();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void doDestroy()
	{
	}

	/**
	 * Returns the cached id, but first re-derives and saves it again when the cached value is
	 * flagged as an error id.
	 */
	public static String getClientDeviceId()
	{
		if (LoadErrorDeviceIDTask.isErrorDeviceId(deviceId))
		{
			ensureDeviceId();
		}
		return deviceId;
	}

	/**
	 * The stored preference comes first. A fresh combined id is generated and saved only when that
	 * value is empty or flagged as an error, so the id stays stable across restarts.
	 */
	private static void ensureDeviceId()
	{
		deviceId = AppPreferences.getDeviceId();
		if (StringUtil.isEmpty(deviceId) || LoadErrorDeviceIDTask.isErrorDeviceId(deviceId))
		{
			deviceId = DeviceIdUtils.getCombinedDeviceId();
			AppPreferences.saveDeviceId(deviceId);
		}
	}

	/**
	 * channel holds the value AppPreferences stores as UtdId. It is loaded from preferences, or
	 * generated and saved there, only while the cached value is empty.
	 */
	public static String getChannel()
	{
		if (StringUtil.isEmpty(channel))
		{
			ensureChannel();
		}
		return channel;
	}

	private static void ensureChannel()
	{
		channel = AppPreferences.getUtdId();
		if (StringUtil.isEmpty(channel))
		{
			channel = DeviceIdUtils.getUtdId();
			AppPreferences.setUtdId(channel);
		}
	}

	/**
	 * Reads the version code from this service's package, then builds and caches the formatted
	 * version string from it.
	 */
	private void loadVersionInfo()
	{
		try
		{
			PackageManager peekInconst = this.getPackageManager();
			PackageInfo packageInfo = null;
			packageInfo = peekInconst.getPackageInfo(this.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			getFormattedVersion();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The version code's digits are split by length. For example, 512 becomes 5.12, 1234 becomes
	 * 1.23.4 and 12345 becomes 12.34.5, and codes of any other length are left as plain digits.
	 * The first result is cached, so later calls return it even if the code changes.
	 */
	public static String getFormattedVersion()
	{
		if (StringUtil.isNotEmpty(formattedVersion))
			return formattedVersion;
		int code = getVersionCode();
		String cstr = String.valueOf(code);
		try
		{
			if (cstr.length() == 3)
			{
				cstr = cstr.substring(0, 1) + "." + cstr.substring(1);
			}
			else if (cstr.length() == 4)
			{
				cstr = cstr.substring(0, 1) + "." + cstr.substring(1, 3) + "." + cstr.substring(3);
			}
			else if (cstr.length() == 5)
			{
				cstr = cstr.substring(0, 2) + "." + cstr.substring(2, 4) + "." + cstr.substring(4);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		formattedVersion = cstr;
		return formattedVersion;
	}

	/**
	 * Returns the stored field when it is non-zero. Otherwise it asks the package manager on each
	 * call without writing the field, and returns 0 if that lookup fails.
	 */
	public static int getVersionCode()
	{
		if (versionCode != 0)
			return versionCode;
		int code = 0;
		try
		{
			Context context=SupperApplication.getAppContext();
			String packageName = context.getPackageName();
			PackageManager peekInConst = context.getPackageManager();
			PackageInfo peekPackageInfo = peekInConst.getPackageInfo(packageName, 0);
			code = peekPackageInfo.versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return code;
	}
	
	public static String getVersionName()
	{
		if (StringUtil.isNotEmpty(versionName))
			return versionName;
		// The fallback is set before the lookup, so a failed lookup leaves "0.1" cached and
		// returned on every later call.
		versionName="0.1";
		try
		{
			Context context=SupperApplication.getAppContext();;
			String packageName = context.getPackageName();
			PackageManager peekInConst = context.getPackageManager();
			PackageInfo peekPackageInfo = peekInConst.getPackageInfo(packageName, 0);
			versionName = peekPackageInfo.versionName;
		}
		catch (Exception e)
		{
			try
			{
				e.printStackTrace();
			}
			catch (Exception er)
			{
				er.printStackTrace();
			}
		}
		return versionName;
	}

	//保存书籍
	public static void sendBookSaveEvent(Book book, MessageSendListener messageSender)
	{
		// book travels as the event's data; doExecuteEvent casts it back to Book and skips a null
		// one.
		BaseEvent be = new BaseEvent(logLocation, eventBookSave);
		be.setData(book);
		messageSender.sendEvent(be);
	}

	//保存阅读记录
	public static void sendReadRecordEvent(ReadRecord rr, MessageSendListener messageSender)
	{
		// The record is stamped with the current login user id on the caller's thread, before the
		// event is queued, so rr must not be null.
		rr.setUserId(SupperApplication.getLoginUserId());
		BaseEvent be = new BaseEvent(logLocation, eventReadRecordSave);
		be.setData(rr);
		messageSender.sendEvent(be);
	}

	//保存消息点击记录
	public static void sendMessageEvent(String msgId, String handtype, MessageSendListener messageSender)
	{
		BaseEvent be = new BaseEvent(logLocation, eventMessageHandle);
		// These keys must match the ones the eventMessageHandle branch reads.
		HashMap<String, String> handMaps = new HashMap<String, String>();
		handMaps.put("msgId", msgId);
		handMaps.put("handType", handtype);
		be.setExtra(handMaps);
		messageSender.sendEvent(be);
	}

	public static void saveReadProgress(String bookId, int chapterindex, int totalchapterCount)
	{
		String userId = SupperApplication.getLoginUserId();
		ReadRecord readRecord = ReadRecord.getInstance(bookId);
		// The raw index is stored on the record before it is clamped, so a negative index is kept
		// on the record and only the progress is computed from 1.
		readRecord.setUserId(userId);
		readRecord.setChapterIndex(chapterindex);
		if (chapterindex < 0)
			chapterindex = 1;
		if (totalchapterCount < chapterindex)
			totalchapterCount = chapterindex;
		// The total is raised to at least the index, so the rate never goes above 100. For
		// example, chapter 5 of 20 gives 25.0, and chapter 30 with a total of 20 becomes 30 of 30,
		// giving 100.0.
		float rate = 100.0f * chapterindex / totalchapterCount;
		readRecord.setProgressOfAll(rate);
		// The in-memory record is updated at once, and the database write follows through the
		// default message sender.
		ReadRecordLoadTask.putReadRecord(bookId, readRecord);
		sendReadRecordEvent(readRecord, BaseApplication.getDefaultMessageSender());
	}

	//保存阅读样式
	public static void sendReaderStyleEvent(ReaderStyle rs, MessageSendListener messageSender)
	{
		BaseEvent be = new BaseEvent(logLocation, eventReaderStyleSave);
		be.setData(rs);
		messageSender.sendEvent(be);
	}

	//生成数据库刷新请求
	public static void sendDbFlushEvent(MessageSendListener messageSender)
	{
		BaseEvent be = new BaseEvent(logLocation, eventDbFlush);
		messageSender.sendEvent(be);
	}

	public static void sendLoginEvent(MessageSendListener messageSender, String uid, String pwd){
		// The favourites cache is cleared immediately on the caller's thread, while the book id
		// cache is cleared later when the event is handled.
		FavouriteTask.clearCache();
		BaseEvent be = new BaseEvent(logLocation, eventLogin);
		HashMap<String, String> handMaps = new HashMap<String, String>();
		handMaps.put("uid", uid);
		handMaps.put("pwd", pwd);
		be.setExtra(handMaps);
		messageSender.sendEvent(be);
	}
	
	/**
	 * Holds the last non-empty server time text passed to setServerTimeText; getServerTime reads
	 * it.
	 */
	private final static AtomicReference<String> serverTimeText = new AtomicReference<String>();

	private void downloadBookCovers()
	{
		List<Book> bookList = null;
		try
		{
			// A failed query is treated like an empty list, and nothing is downloaded.
			bookList = bookDao.getDownloadableBooks();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (bookList == null || bookList.size() == 0)
			return;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bookList.size(); i++)
		{
			Book eb = bookList.get(i);
			String cp = PathUtil.getBookCoverPath(eb);
			File localCoverFile = new File(cp);
			String localCoverUrl = UrlHashUtil.getKey(eb.getBookURL());
			// A book is skipped only when its cover file exists with some bytes and the hash key
			// of its book URL is longer than ten characters after trimming. Any other book is
			// listed for a server lookup.
			if (localCoverFile.exists() && localCoverFile.length() > 0 && localCoverUrl != null && localCoverUrl.trim().length() > 10)
			{

			}
			else
			{
				// Ids are joined with ":::", so three listed books A, B and C give "A:::B:::C".
				buffer.append(eb.getBookID());
				if (i < bookList.size() - 1)
					buffer.append(":::");
			}
		}
		if(buffer.length()!=0){
			// The server is asked about the listed books only on wifi; otherwise the check waits
			// for the next service creation.
			if (NetworkUtil.isWifi(SettingService.this)){
				List<Book> serverBookList = null;
				try
				{
					serverBookList = bookRemoteService.getBookInfos(buffer.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (serverBookList == null || serverBookList.size() == 0)
					return;
				for (Book book : serverBookList)
				{
					// Each book from the server becomes its own task. The pool runs at most four
					// at once and queues the rest without limit.
					coverExecutor.execute(new CoverDownloadTask(book));
				}
			}
		}
	}

	private static class CoverDownloadTask implements Runnable
	{
		Book book = null;
		@Override
		public void run()
		{
			String cp = PathUtil.getBookCoverPath(book);
			File localCoverFile = new File(cp);
			// A cover under 10 bytes counts as missing and is downloaded again.
			if (!localCoverFile.exists() || localCoverFile.length() < 10)
			{
				try
				{
					Response response = (Response) OKHttpUtil.execute(OKHttpUtil.buildRequest(book.getGenericBookCoverURL(), HttpUtil.Method.GET,null,null),null);
					if(response!=null&&response.isSuccessful())
					{
						InputStream responseStream = response.body().byteStream();
						// The body is written to a temporary name and renamed onto the cover path
						// only when it is non-empty, so a failed or empty download never replaces
						// the file at the cover path.
						String fileName=cp+"_tmp_abc101";
						IOUtil.saveFileForInputStream(fileName,responseStream);
						File downloadFile=new File(fileName);
						if(downloadFile.exists()&&downloadFile.length()>0){
							downloadFile.renameTo(new File(cp));
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			{
				// The key is fetched from the server only when the hash key is empty. A key of one
				// to ten characters still causes the book to be listed by downloadBookCovers but
				// is not fetched here.
				String localCoverUrl = UrlHashUtil.getKey(book.getBookURL());
				if (localCoverUrl == null || localCoverUrl.trim().length() == 0)
				{
					try
					{
						BookDownloadRoboTask.getKeyFromServer(book);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		private CoverDownloadTask(Book book)
		{
			super();
			this.book = book;
		}

	}
	
	/**
	 * Threads are named POOL-COVER#1, POOL-COVER#2 and so on, which tells the cover threads apart
	 * in logs and dumps.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory()
	{

		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "POOL-COVER#" + counter.getAndIncrement());
			return t;
		}
	};

	/**
	 * Core and maximum are both four with an unbounded queue, so the pool never grows past four
	 * threads. Core threads are not allowed to time out, so the ten-second keep-alive never
	 * removes them.
	 */
	private static final ThreadPoolExecutor coverExecutor = new ThreadPoolExecutor(4, 4, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);

	/**
	 * The source location given to every BaseEvent that the send helpers build.
	 */
	public static final Location logLocation = new Location(SettingService.class.getName());

	private static String subscriberId = null;

	/**
	 * Any lookup failure, null or blank result is stored as "". Because "" is not null, the lookup
	 * is not retried for the life of the process.
	 */
	public static String getSubscriberId()
	{
		if (subscriberId == null)
		{
			try
			{
				subscriberId = PhoneUtil.getSubscriberId(SupperApplication.getAppContext());
			}
			catch (Exception e)
			{
				subscriberId = "";
			}
		}
		if (subscriberId == null || subscriberId.trim().length() == 0)
		{
			subscriberId = "";
		}
		return subscriberId;
	}

	private static String imei = null;

	/**
	 * The lookup runs only while imei is null, but the validity check runs on every call, and an
	 * invalid value is replaced by "" and then kept.
	 */
	public static String getImei()
	{
		if (imei == null)
		{
			try
			{
				imei = PhoneUtil.getIMEI(SupperApplication.getAppContext());
			}
			catch (Exception e)
			{
				imei = "";
			}
		}
		if (!DeviceIdUtils.isValidDeviceId(imei))
		{
			imei = "";
		}
		return imei;
	}
	
	/**
	 * When no server time has been stored, this returns local time. Otherwise it compares the
	 * stored time with local time, with four hours equal to 14,400,000 ms. For example, at local
	 * 12:00 a stored 13:00 differs by one hour and local time is returned, while a stored 18:00
	 * differs by six hours and the server time is returned. The returned server time is the stored
	 * moment itself and does not advance with the clock.
	 */
	public static long getServerTime(){
		long s=System.currentTimeMillis();
		String serverTimeText=(SettingService.serverTimeText.get());
		if(StringUtil.isEmpty(serverTimeText)){
			
		}else{
			long localCurrentTimeMillons=s;
			try
			{
				s=DateUtil.getMillonsByDateStr(serverTimeText, "yyyy-MM-dd HH:mm:ss");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// An unparsable text becomes 0 and is then replaced with the current time, so the
				// difference is about zero and local time is returned.
				s=0;
			}
			if(s<=0){
				s=System.currentTimeMillis();
			}
			long serverCurrentMillons=s;
			long timeSpan=Math.abs(localCurrentTimeMillons-serverCurrentMillons);
			if(timeSpan<=1000*3600*4){
				s=localCurrentTimeMillons;
			}
		}
		
		return s;
	}
	
	public static void setServerTimeText(String timeStr){
		// Empty input is ignored, so the last non-empty server time stays in place.
		if(StringUtil.isNotEmpty(timeStr)){
			serverTimeText.set(timeStr);
		}
	}
	
	private static void collectAppPackages(Context context){
		PackageManager pm=context.getPackageManager();
		List<PackageInfo> appPackages=pm.getInstalledPackages(0);
		// The list is created on first use, so getAppPackageCount returns 0 until collection has
		// run.
		if(appPackageNames==null){
			appPackageNames=new ArrayList<String>();
		}
		
		for(PackageInfo packageInfo:appPackages){
			String name=packageInfo.packageName;
			// This keeps installed packages whose names start with "com.pelverix", ignoring
			// case. The list is appended on each call and never cleared, so repeated calls count
			// packages twice.
			if(name.length()>=(new String("com.pelverix")).length()){
				if(name.substring(0,("com.pelverix").length()).equalsIgnoreCase("com.pelverix")){
					appPackageNames.add(packageInfo.packageName);
				}
			}
		}
	}
	
	/**
	 * Counts the entries gathered by collectAppPackages, duplicates included.
	 */
	public static int getAppPackageCount(){
		return appPackageNames==null?0:appPackageNames.size();
	}

	private static void runStartupTasks(Context context){
		// Each startup task is an anonymous subclass whose isOpened returns false; the tasks are
		// started in this order.
		new ConfigProvider(context)
		{
			@Override
			protected boolean isOpened()
			{
				return false;
			}
		}.execute();
		checkLoginUser(context);
		new LoadSplashScreensTask(context)
		{
			@Override
			protected boolean isOpened()
			{
				return false;
			}
		}.execute();
		// The extra config task runs only when the version code is below 511, and that includes 0
		// when the version lookup fails.
		if(getVersionCode()<511){
			new OtherConfigTask(context)
			{
				@Override
				protected boolean isOpened()
				{
					return false;
				}
			}.execute();
		}
		new SyncUpdateInfoTask(context){}.execute();
	}

	private static void checkLoginUser(Context context)
	{
		new UserLoadTask(context, true)
		{
			@Override
			protected void onSuccess(User user) throws Exception
			{
				// The override delegates to onUserLoaded, which calls the base onSuccess first and
				// only then records the stat.
				onUserLoaded(user);

			}

			protected void onUserLoaded(User user) throws Exception
			{
				super.onSuccess(user);
				if (user == null)
					return;
				// A stat is recorded only for a non-null user whose source is Server. A missing
				// source, None or any other source records nothing.
				if (getUserFrom() == null || getUserFrom() == UserFrom.None)
					return;
				if (getUserFrom() == UserFrom.Server)
				{
					recordLoginStat(user, StatPageType.background, null, getLoginTypeText(getLoadingUserId(), user));
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException
			{
				// The never-logged-in case returns at once, and every other exception also falls
				// through with nothing done, so this override passes no failure on.
				if (e instanceof UserNeverLoginedException)
				{
					return;
				}
			}
		}.execute();

	}

	private static volatile String macAddress = null;

	/**
	 * Loads the address once. Because a failed load stores "", later calls return "" until
	 * initMacAddress is called again.
	 */
	public static String getMacAddress()
	{
		if (macAddress == null)
		{
			initMacAddress();
		}
		return macAddress;
	}

	public static void initMacAddress()
	{
		// The stored preference comes first. The wifi address is read and saved only when the
		// stored value is invalid, and "" is stored when neither is valid.
		String mac = AppPreferences.getDeviceMacAddress();
		if (DeviceIdUtils.isValidMacAddress(mac))
		{
			macAddress = mac;
		}
		else
		{
			if (SupperApplication.getAppContext() != null)
			{
				mac = NetworkUtil.getLocalMacAddressFromWifi(SupperApplication.getAppContext());
			}
			if (DeviceIdUtils.isValidMacAddress(mac))
			{
				macAddress = mac;
				AppPreferences.setDeviceMacAddress(mac);
			}
			else
			{
				macAddress = "";
			}
		}
	}

	private static volatile String deviceType = null;
	private static final AtomicInteger appType=new AtomicInteger(-1);

	/**
	 * -1 in appType means not yet cached. Only the resource path stores its result; a value from
	 * the AppTypeProvider is fetched again on each call, and with no context 0 is returned without
	 * being cached.
	 */
	public static int getAppType(){
		int atv=0;
		if(appType.get()>=0){
			atv=appType.get();
		}else{
			Context context=SupperApplication.getAppContext();
			if(context!=null){
				AppTypeProvider provider=SupperApplication.getAppTypeProvider();
				if(provider!=null){
					atv=provider.getAppType(context);
				}else{
					String value=context.getResources().getString(R.string.app_type);
					try{
						// An unparsable app_type string leaves atv at 0, and that 0 is then
						// cached.
						atv=Integer.parseInt(value);
					}catch (Exception e){
						e.printStackTrace();
					}
					appType.set(atv);
				}
			}
		}
		return atv;
	}

	private static volatile String language = null;
	
	public static String getLanguage()
	{
		// The language is read from the default locale once. Later locale changes are not
		// reflected while the cached value is non-empty.
		if (StringUtil.isEmpty(language))
		{
			Locale locale = Locale.getDefault();
			if (locale != null)
			{
				language = locale.getLanguage();
			}
		}
		return language;
	}

	public static String getDeviceType()
	{
		if (StringUtil.isEmpty(deviceType))
		{
			boolean isPad = false;
			try
			{

				isPad = ScreenUtil.isTablet(SupperApplication.getAppContext());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// If the tablet check throws, the device is reported as "Android".
			deviceType = isPad ? "AndroidPad" : "Android";
		}
		return deviceType;
	}

    public static String getTopPackageName(Context ctx){
        try
        {
            ActivityManager am = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
            // Only the topmost running task is requested. An empty result or a SecurityException
            // gives "".
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (taskList != null && taskList.size() > 0)
            {
                ActivityManager.RunningTaskInfo task = taskList.get(0);
                return task.topActivity.getPackageName();
            }
        }
        catch (java.lang.SecurityException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Serializes upload runs, so two runs of UpdateDeviceTimerTask never call updateDeviceToken at
     * the same time.
     */
    private final static Object updateLock=new Object();

    private static class UpdateDeviceTimerTask implements Runnable {
        /**
         * Set by onDestroy; it is checked only at the start of run, so an upload already in
         * progress finishes.
         */
        private boolean stopped=false;

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            synchronized (updateLock){
                try{
                    int tagid=AppPreferences.getHobbyLastSendTagId();
                    boolean open=AppPreferences.isOpenUmengPush();
                    UserApi userApi=new UserApi();
                    // The last sent hobby tag id and the push-enabled flag are sent together with
                    // the device token.
                    boolean suc=userApi.updateDeviceToken(tagid, open);
                    if(AppContast.isDebugModel()){
                        LogUtil.e(SettingService.class.getSimpleName(),"uploadSuc="+suc);
                    }
                    if(suc){
                        // After a successful upload the current client device id is saved as the
                        // last value the token update ran with; a failed upload saves nothing.
                        AppPreferences.setLastExecUpdateTokenValue(SettingService.getClientDeviceId());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(SettingService.class.getSimpleName(),"UpdateDeviceTimerTask:",e);
                }
            }
        }
    }

	/**
	 * The Android release the app runs on, e.g. "9".
	 */
	public static String getOsVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * The client type the server knows the app by: its app type.
	 */
	public static int getClientType()
	{
		return getAppType();
	}
}
