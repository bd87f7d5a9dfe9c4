package com.pelverix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.core.sdk.core.LogUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import api.UserApi;

/**
 * 桌面小部件：最近阅读的书、最近阅读/排行榜/签到入口，三种主题（见MyAppWidgetSettingActivity）。
 * <p>
 * Redrawn on APPWIDGET_UPDATE, on WIDGET_READ_CHANGE (reading progress changed), on WIDGET_THEME_CHANGE
 * (extra choiceIndex) and, after reloading the widget config from the server, on the daily refresh
 * (tab.change.action with handStr=refresh, also sent by the refresh button) and on HOBBY_TAG_ID_CHANGED.
 * <p>
 * The entries open their screens with the extras flag_widget_from and widget_event; those screens hand
 * their intent to handleIntent / handleLaunchIntent / handleWidgetIntent, which report the entry once.
 */
public class MyAppWidgetProviderNew extends AppWidgetProvider {

	private static final String TAG = "MyAppWidgetProviderNew";

	private static final String EXTRA_FROM_WIDGET = "flag_widget_from";

	private static final String EXTRA_WIDGET_EVENT = "widget_event";

	/**
	 * Screen MainActivity opens for a widget entry; "sign" opens the sign-in page.
	 */
	private static final String EXTRA_WIDGET_TARGET = "widget_target";

	private static final String TARGET_SIGN = "sign";

	private static final String EXTRA_CHOICE_INDEX = "choiceIndex";

	private static final String EXTRA_HAND_STR = "handStr";

	/**
	 * Distinct codes keep the PendingIntents apart: the system matches them without their extras,
	 * so the MainActivity entries differing only by extras would otherwise share one, each
	 * replacing the last under FLAG_UPDATE_CURRENT.
	 */
	private static final int REQUEST_READ = 1;
	private static final int REQUEST_SORT = 2;
	private static final int REQUEST_SIGN = 3;
	private static final int REQUEST_REFRESH = 4;
	private static final int REQUEST_TOP = 5;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent falls through to the superclass.
		String action = intent == null ? null : intent.getAction();
		if (BroadcastActions.ACTION_WIDGET_READ_CHANGE.equals(action)) {
			updateAll(context);
		} else if (BroadcastActions.ACTION_WIDGET_THEME_CHANGE.equals(action)) {
			// Without the extra the stored theme stays and the widget is only redrawn.
			if (intent.hasExtra(EXTRA_CHOICE_INDEX)) {
				AppPreferences.setWidgetThemeId(intent.getIntExtra(EXTRA_CHOICE_INDEX, 0));
			}
			updateAll(context);
		} else if (BroadcastActions.ACTION_TAB_CHANGE.equals(action)) {
			// Other tab.change broadcasts are ignored here.
			if ("refresh".equals(intent.getStringExtra(EXTRA_HAND_STR))) {
				reloadConfig(context);
			}
		} else if (BroadcastActions.ACTION_HOBBY_TAG_ID_CHANGED.equals(action)) {
			reloadConfig(context);
		} else {
			// Everything else, APPWIDGET_UPDATE included, goes to AppWidgetProvider, which calls
			// onUpdate.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// One set of views serves every placed widget, as they all show the same content.
		RemoteViews views = buildViews(context);
		for (int id : appWidgetIds) {
			appWidgetManager.updateAppWidget(id, views);
		}
	}

	/**
	 * Loads the widget config for the current hobby tag off the main thread, remembers the day of the load
	 * (MainActivity asks for a refresh once the day changes), then redraws.
	 */
	private void reloadConfig(Context context) {
		// The application context, since the thread outlives this receiver call.
		final Context appContext = context.getApplicationContext();
		// Keeps the broadcast open after onReceive returns until finish is called.
		final PendingResult result = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserApi.newInstance().getAppWidgetConfig();
					// Only a successful load records the day, so after a failure the next check
					// asks again.
					AppPreferences.updateWidgetDataTime();
				} catch (Exception e) {
					LogUtil.e(TAG, "load widget config failed: " + e);
				} finally {
					// Redrawn even when the load failed, and finish always follows, so the
					// broadcast is never left open.
					updateAll(appContext);
					if (result != null) {
						result.finish();
					}
				}
			}
		}, TAG).start();
	}

	private static void updateAll(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProviderNew.class));
		// With no widget placed there is nothing to build.
		if (ids == null || ids.length == 0) {
			return;
		}
		RemoteViews views = buildViews(context);
		for (int id : ids) {
			manager.updateAppWidget(id, views);
		}
	}

	private static RemoteViews buildViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_display_layout);

		String[] lastBook = lastReadBook();
		if (lastBook != null) {
			// lastBook[1] is the title; lastBook[0] is the book id.
			views.setTextViewText(R.id.app_widget_book_tv, "最近阅读：《" + lastBook[1] + "》");
			views.setViewVisibility(R.id.app_widget_book_tv, android.view.View.VISIBLE);
			views.setViewVisibility(R.id.app_widget_without_data_tv, android.view.View.GONE);
		} else {
			views.setViewVisibility(R.id.app_widget_book_tv, android.view.View.GONE);
			views.setViewVisibility(R.id.app_widget_without_data_tv, android.view.View.VISIBLE);
		}
		applyTheme(views, AppPreferences.getWidgetThemeId());

		// With no book read yet, the read entry opens the main screen instead.
		Intent readIntent = lastBook != null
				? BookDetailsActivity.newIntentOpen(context, lastBook[0], true, "widget")
				: MainActivity.createIntent(context);
		PendingIntent read = activityIntent(context, REQUEST_READ, readIntent, StatisticsEvent.WIDGET_RECENTLY);
		views.setOnClickPendingIntent(R.id.app_widget_book_tv, read);
		views.setOnClickPendingIntent(R.id.app_widget_read_layout, read);
		views.setOnClickPendingIntent(R.id.app_widget_sort_layout, activityIntent(context, REQUEST_SORT,
				MainActivity.createIntentWithTab(context, 1), StatisticsEvent.WIDGET_RANKING));
		// MainActivity sees this extra in handleWidgetIntent and opens the sign-in page.
		Intent signIntent = MainActivity.createIntent(context).putExtra(EXTRA_WIDGET_TARGET, TARGET_SIGN);
		views.setOnClickPendingIntent(R.id.app_widget_sign_layout, activityIntent(context, REQUEST_SIGN, signIntent,
				StatisticsEvent.WIDGET_SIGN));
		// The top entry reports no event.
		views.setOnClickPendingIntent(R.id.app_widget_top_tv, activityIntent(context, REQUEST_TOP,
				MainActivity.createIntent(context), null));

		Intent refresh = new Intent(BroadcastActions.ACTION_TAB_CHANGE);
		// The explicit component makes the broadcast reach this provider, which handles it in
		// onReceive.
		refresh.setComponent(new ComponentName(context, MyAppWidgetProviderNew.class));
		refresh.putExtra(EXTRA_HAND_STR, "refresh");
		views.setOnClickPendingIntent(R.id.app_widget_top_refresh_view,
				PendingIntent.getBroadcast(context, REQUEST_REFRESH, refresh, pendingFlags()));
		return views;
	}

	/**
	 * @return {bookId, bookTitle} of the last read book, or null
	 */
	private static String[] lastReadBook() {
		try {
			String info = ReadRecordDao.getInstance().getLastReadBookInfo();
			if (info != null) {
				int comma = info.indexOf(',');
				// The id must be non-empty; only the first comma splits, so "12,A, B" gives {"12",
				// "A, B"}.
				if (comma > 0) {
					return new String[]{info.substring(0, comma), info.substring(comma + 1)};
				}
			}
		} catch (Exception e) {
			// On failure the widget shows the no-data state.
			LogUtil.e(TAG, "read last book failed: " + e);
		}
		return null;
	}

	/**
	 * Colours of the three themes, as previewed by MyAppWidgetSettingActivity: 0 书香蓝色, 1 黑色透明, 2 白色透明.
	 */
	private static void applyTheme(RemoteViews views, int theme) {
		int topColor;
		int bottomColor;
		int textColor;
		int dividerColor;
		// Any id other than 1 or 2 gets theme 0.
		switch (theme) {
			case 1:
				// ARGB values: alpha B3 is about 70% opaque, 80 about 50%, 26 about 15%.
				topColor = 0xB3000000;
				bottomColor = 0x80000000;
				textColor = Color.WHITE;
				dividerColor = 0x26FFFFFF;
				break;
			case 2:
				topColor = 0xB4FFFFFF;
				bottomColor = 0x80FFFFFF;
				textColor = 0xFF111111;
				dividerColor = 0x26000000;
				break;
			default:
				topColor = 0xFF529BFF;
				bottomColor = Color.WHITE;
				textColor = 0xFF111111;
				dividerColor = 0x26000000;
				break;
		}
		views.setInt(R.id.app_widget_top_layout, "setBackgroundColor", topColor);
		views.setInt(R.id.app_widget_bottom_layout, "setBackgroundColor", bottomColor);
		views.setInt(R.id.app_widget_book_divider, "setBackgroundColor", dividerColor);
		// The top title is white except on the white theme, where it takes the theme-0 blue.
		views.setTextColor(R.id.app_widget_top_tv, theme == 2 ? 0xFF529BFF : Color.WHITE);
		views.setTextColor(R.id.app_widget_book_tv, textColor);
		views.setTextColor(R.id.app_widget_without_data_tv, textColor);
		views.setTextColor(R.id.app_widget_read_tv, textColor);
		views.setTextColor(R.id.app_widget_sort_tv, textColor);
		views.setTextColor(R.id.app_widget_sign_tv, textColor);
	}

	private static PendingIntent activityIntent(Context context, int requestCode, Intent intent, String event) {
		// The widget starts activities from outside any task, which needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_FROM_WIDGET, true);
		if (event != null) {
			intent.putExtra(EXTRA_WIDGET_EVENT, event);
		}
		return PendingIntent.getActivity(context, requestCode, intent, pendingFlags());
	}

	private static int pendingFlags() {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From M on the intents are marked immutable; recent Android versions refuse a
			// PendingIntent that states no mutability.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return flags;
	}

	/**
	 * Reports the widget entry that started a screen, once per intent.
	 */
	public static void handleIntent(Intent intent) {
		if (intent == null || !intent.getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
			return;
		}
		String event = intent.getStringExtra(EXTRA_WIDGET_EVENT);
		if (event != null) {
			// Removed before reporting, so a second call with the same intent reports nothing.
			intent.removeExtra(EXTRA_WIDGET_EVENT);
			PlatformUtil.onEvent(event);
		}
	}

	public static void handleLaunchIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * The main screen opened from the widget: reports the entry and opens the sign-in page when the sign entry
	 * was tapped.
	 */
	public static void handleWidgetIntent(Intent intent) {
		if (intent == null || !intent.getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
			return;
		}
		handleIntent(intent);
		if (TARGET_SIGN.equals(intent.getStringExtra(EXTRA_WIDGET_TARGET))) {
			// Removed so the same intent opens the sign-in page only once.
			intent.removeExtra(EXTRA_WIDGET_TARGET);
			// The application context has no task of its own, hence NEW_TASK on the intent.
			Context context = SupperApplication.getInstance();
			Intent sign = SignDetailActivity.newIntent(context);
			sign.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(sign);
		}
	}
}
