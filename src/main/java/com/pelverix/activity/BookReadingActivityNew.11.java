package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ToastUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.old.ShowableItem;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Book;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.widget.BatteryView;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

/**
 * 功能：新的阅读界面
 */
public class BookReadingActivityNew extends R2cActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ErrorFilter,
		ReaderListener, PositionRecordListener {

	public static final Location location = new Location(BookReadingActivityNew.class.getName());

	@InjectView(R.id.act_book_reading_layout)
	private volatile SimpleReaderView readerView;
	@InjectView(R.id.layout_reader_progress_chapter_next)
	View chapterNextView;

	@InjectView(R.id.layout_reader_progress_chapter_layout)
	View chapterLayout;

	@InjectView(R.id.layout_reader_progress_seekbar_day)
	SeekBar daySeekBar;

	@InjectView(R.id.act_book_reading_battery_tv)
	BatteryView batteryView;

	@InjectView(R.id.layout_reader_yuyin_seek_bar_night)
	SeekBar speechNightSeekBar;

	@InjectView(R.id.layout_reader_yuyin_timer_radio_group)
	RadioGroup timerRadioGroup;

	@InjectView(R.id.layout_reader_yuyin_speaker_more)
	View speakerMoreView;

	@InjectView(R.id.layout_reader_share_bottom_layout)
	View shareBottomLayout;

	@InjectView(R.id.act_book_reading_progress_loading)
	View loadingView;

	@InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
	ProgressBar progressBarNight;

	@InjectView(R.id.act_read_sel_start_iv)
	ImageView selStartImage;

	@InjectView(R.id.act_read_sel_end_iv)
	ImageView selectionEndImage;

	@InjectView(R.id.layout_reader_style_content_group)
	ViewGroup styleContentGroup;

	@InjectView(R.id.layout_reader_style_font_size_reduce)
	TextView fontSizeReduceView;

	@InjectView(R.id.layout_reader_style_font_size_plus)
	TextView fontSizePlusView;

	@InjectView(R.id.layout_reader_style_seekbar_day)
	SeekBar styleDaySeekBar;

	@InjectView(R.id.layout_reader_bottom_menu_comments)
	View commentsView;

	@InjectView(R.id.layout_reader_bottom_menu_night)
	View bottomMenuNightView;

	@InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
	View bottomMenuTopLeftLayout;

	@InjectView(R.id.layout_reader_bottom_menu_title)
	TextView bottomMenuTitle;

	private volatile AtomicLong chapterCounter;

	private volatile TTSHelper ttsHelper;

	private final AtomicBoolean isInitialized;

	private static class TtsInitListener implements InitListener {

		LinkedBlockingQueue<PageInfoPositionRecord> recordQueue;

		WeakReference<BookReadingActivityNew> activityRef;

		public TtsInitListener(LinkedBlockingQueue<PageInfoPositionRecord> recordQueue,
				BookReadingActivityNew activity) {
			super();
			this.recordQueue = recordQueue;
			this.activityRef = new WeakReference<BookReadingActivityNew>(
					activity);
		}

		@Override
		public void onInit(int code) {
			// The activity may already be collected, in which case the result is ignored.
			if (activityRef == null || activityRef.get() == null) {
				return;
			}
			BookReadingActivityNew activity = activityRef.get();
			// Checked again because the referent can be cleared between the two get() calls.
			if (activity == null) {
				return;
			}
			if (code != 0) {

				ToastUtil.show(SupperApplication.getInstance(), "初始化失败，ErrorCode="
						+ code);

				// Releasing and nulling the helper makes every later null check skip the failed
				// engine.
				activity.ttsHelper.release();
				activity.ttsHelper = null;

				// Only this code adds a dialog asking the user to start the helper by hand. All
				// other failures show just the toast.
				if (code == 21001) {
					SupperActivity.showConfirmDialog(activity, "提示",
							"请手动启动语记助手！", "确定", null, null);
				}

			} else if (activity.ttsHelper != null
					&& !activity.ttsHelper.isAutoPlay()) {

				activity.ttsHelper.setAutoPlay(true);

				// Pausing first makes sure speech restarts from the record chosen below, not from
				// where it stopped.
				activity.pauseSpeaking();

				if (recordQueue != null && recordQueue.size() > 0) {
					// peek leaves the head in the queue, so startSpeaking still receives every
					// queued record.
					PageInfoPositionRecord nextRecord = recordQueue.peek();

					activity.ttsHelper.updateCurrentRecord(nextRecord);

					activity.startSpeaking(recordQueue, true);

				} else {
					activity.resumeSpeaking();
				}

			} else {

				if (activity.ttsHelper != null)
					activity.ttsHelper.setAutoPlay(false);

				if (activity.ttsHelper != null) {

					// The dialog is skipped once the activity is destroyed, but the helper is
					// still released.
					if (!activity.isSelfDestoryed()) {
						SupperActivity.showConfirmDialog(activity, "温馨提示",
								"讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！", "确定",
								null, null);
					}

					if (activity.ttsHelper != null) {
						activity.ttsHelper.release();
						activity.ttsHelper = null;
					}

				}

			}
		}
	}

	private static class TtsListener implements SynthesizerListener {

		WeakReference<BookReadingActivityNew> activityRef;

		public TtsListener(BookReadingActivityNew activity) {

			activityRef = new WeakReference<BookReadingActivityNew>(activity);

		}

		@Override
		public void onBufferProgress(int progress, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakBegin() {
			BookReadingActivityNew activity = activityRef.get();
			if (activity != null) {
				activity.notifyAudioService();
			}
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

			BookReadingActivityNew activity = activityRef.get();
			if (activity != null) {
				activity.notifyAudioService();
			}

		}

		@Override
		public void onSpeakProgress(int progress, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError spErr) {

			if (activityRef.get() != null && activityRef.get().isInitialized
					.get()) {

				activityRef.get().isInitialized.set(false);

				if (activityRef.get().ttsHelper != null) {

					activityRef.get().ttsHelper.stop();
					activityRef.get().ttsHelper.release();
					activityRef.get().ttsHelper = null;

				}

			} else {

				handleSpeechError(spErr, activityRef.get());

			}

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

	}

	private static class TmpShareCallBack implements Serializable, Runnable {

		private String shareDesc;

		public TmpShareCallBack(String shareDesc) {
			this.shareDesc = shareDesc;
		}

		@Override
		public void run() {
			PlatformUtil.onEventWithParam("Read_Excerpt_Share", shareDesc);
		}

	}

	/**
	 * Handles two cases. A tap on a block item (type 2 at index 1) opens its chapter. While speech
	 * is active, taps in the middle third toggle the menu and the outer thirds pass through.
	 */
	private class ReaderTouchListener implements MyTouchListener {

		float downX = .0F, downY = .0F;

		@Override
		public boolean onMyTouch(MotionEvent event) {

			PageInfo pageInfo = null;

			try {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				}

				ArrayList<ShowableItem> items = null;

				if (readerView != null) {
					pageInfo = readerView.getCurPageInfo();

					if (pageInfo != null) {
						items = pageInfo.getContentList();
					}

				}

				if (items != null && items.size() > 1
						&& items.get(1).getType() == 2) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 点击了块区域

						ShowableItem blockItem = items.get(1);

						// A move over 10 px on either axis counts as a swipe, not a tap. For
						// example, down at x=100 and up at x=112 returns false.
						if (Math.abs(event.getX() - downX) > 10
								|| Math.abs(event.getY() - downY) > 10)
							return false;

						// 判断是否为块中

						LogUtil.e(tag, "startY=" + downY + ",rawStartY="
								+ blockItem.getRawStartY() + ",rawEndY=" + blockItem.getRawEndY());

						// Bounds are strict, so a touch exactly on the block's top or bottom edge
						// is not a hit.
						if (downY > blockItem.getRawStartY() && downY < blockItem.getRawEndY()) {

							// Returning true while offline consumes the tap without opening
							// anything.
							if(!NetworkUtil.isAvailable(SupperApplication.getInstance())){
								
								ToastUtil.show(SupperApplication.getInstance(), "请把你的网络打开后再试！");
								
								return true;
							}
							try {
								int chapterIndex = pageInfo.getCurPPR()
										.getChapterIndex();

								// The record carries only the chapter index, so the chapter opens
								// at its default position.
								ReadRecord readRecord = new ReadRecord();
								readRecord.setChapterIndex(chapterIndex);

								openRecord(readRecord, false);

							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					}

				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}

			if (ttsHelper != null && ttsHelper.isActive()) {

				float x = event.getX();
				float y = event.getY();

				// A touch reported at exactly the bottom-right pixel is always passed through.
				if (x == SupperApplication.getScreenWidth() - 1
						&& y == SupperApplication.getScreenHeight() - 1)
					return false;

				// With a width of 1080, x >= 712.8 or x <= 356.4 is passed on, and only the band
				// between is handled here.
				if (x >= SupperApplication.getScreenWidth() * 0.66f) {

					return false;
				}

				if (x <= SupperApplication.getScreenWidth() * 0.33f) {

					return false;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (Math.abs(event.getX() - downX) > 10
							|| Math.abs(event.getY() - downY) > 10)
						return false;

					toggleBottomMenu(false, 0);
					return true;
				}

				// Non-UP events in the middle band are consumed too, so a gesture there is never
				// half-delivered.
				return true;

			}

			return false;

		}
	}

	/**
	 * Holds the adapter weakly. If the adapter is null or collected, every message is dropped.
	 */
	public static class SearchResultCallback extends Handler {

		private WeakReference<SearchResultAdapter> adapterRef = null;

		public SearchResultCallback(SearchResultAdapter adapter) {
			if (adapter != null) {
				adapterRef = new WeakReference<SearchResultAdapter>(adapter);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (adapterRef == null || adapterRef.get() == null)
				return;
			SearchResultAdapter adapter = adapterRef.get();

			switch (msg.what) {
			// a search hit is delivered in msg.obj
			case 1380095568:
				adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
				// Each hit is added and shown as it arrives, not in a batch.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Failures in hiding the dialog or rebuilding the top layout are only logged, so the coin sync
	 * still runs. Without a stored user nothing is synced. The return value is always 1.
	 */
	@Override
	protected int executeEvent2(String eventTarget) {

		try {

			hideBuyDialog();
			initTopLayout();

		} catch (Exception e) {
			e.printStackTrace();
		}

		User user = AppPreferences.getUser();

		if (user != null) {

			new UserCoinSyncTask(BookReadingActivityNew.this, user.getUserID()) {
				@Override
				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					setBuyButtonVisible2(true, "executeEvent->SyncUserGoldNumTask");
				}

				// onFinally runs whether or not the sync succeeded, so the last purchase is
				// retried either way. A whole-book buy reopens the current book at the reader's
				// current record. A batch buy buys batchBuyChapterCount chapters again.
				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					setBuyButtonVisible2(false, "executeEvent->SyncUserGoldNumTask");
					Book curBook = getCurBook();
					if (lastBuyType == LastBuyType.zenben_buy) {
						setCurBook2(curBook, readerView
								.getCurrentReaderRecord());
					} else if (lastBuyType == LastBuyType.batch_buy) {
						buyChapters(batchBuyChapterCount);
					}
				}

			}.execute();

		}

		return 1;
	}

	// Counts the seconds spent speaking and stops speech once the chosen minutes have passed.
	public class SleepTimerTask implements Runnable {

		long totalSeconds = 0;
		private int minutes;

		public SleepTimerTask(int minutes) {
			this.minutes = minutes;
			this.totalSeconds = minutes * 60;
		}

		@Override
		public void run() {

			// The counter rises only while speech is playing, so paused time never counts. With
			// minutes=0 the timer fires on the first run.
			if (BookReadingActivityNew.this.chapterCounter.get() >= totalSeconds) {

				sendEmptyMessage(SettingService.EVENT_SLOT_MORE_E);

				// The reset runs after the stop message is sent.
				resetSleepTimer(false);

			} else {

				if (ttsHelper != null && ttsHelper.isPlaying()) {
					
					BookReadingActivityNew.this.chapterCounter.addAndGet(1);

					long remainTime = totalSeconds
							- BookReadingActivityNew.this.chapterCounter.get();

					Message msg = new Message();
					msg.what = SettingService.EVENT_SLOT_MORE_B;
					msg.arg1 = minutes;

					// For minutes=15, totalSeconds is 900. After 125 counted seconds, 775 remain,
					// shown as "12:55".
					long showMinutes = remainTime / 60;

					long showSeconds = remainTime % 60;

					// Both parts are zero-padded to two digits. Remaining times of 100 minutes or
					// more show three minute digits.
					String minutesStr = showMinutes < 10 ? "0" + showMinutes
							: "" + showMinutes;
					String secondsStr = showSeconds < 10 ? "0" + showSeconds
							: "" + showSeconds;

					msg.obj = minutesStr + ":" + secondsStr;

					sendMessage(msg);

				}

			}

		}
	}

	private class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// 获取当前电量
				int level = intent.getExtras().getInt("level");
				// The raw "level" extra is passed as-is. Other actions are ignored.
				batteryView.setPower(level);

			}

		}
	}

	private static class TMP_MODE implements Serializable {
		private static final long serialVersionUID = 1L;
		private int bsLayout_BgColor;
		private int bsSptv_BgColor;
		private int bsLogoImageView_ResourceId;
		private int bsScrollView_BgResourceId;
		private int bsSptv_TextColor;
		/**
		 * lineColor is not set by the constructor and stays 0 until setLineColor is called.
		 */
		private int lineColor = 0;

		public int getLineColor() {
			return lineColor;
		}

		public void setLineColor(int lineColor) {
			this.lineColor = lineColor;
		}

		public TMP_MODE(int bsLayout_BgColor, int bsSptv_BgColor,
				int bsLogoImageView_ResourceId, int bsScrollView_BgResourceId,
				int bsSptv_TextColor) {
			super();
			this.bsLayout_BgColor = bsLayout_BgColor;
			this.bsSptv_BgColor = bsSptv_BgColor;
			this.bsLogoImageView_ResourceId = bsLogoImageView_ResourceId;
			this.bsScrollView_BgResourceId = bsScrollView_BgResourceId;
			this.bsSptv_TextColor = bsSptv_TextColor;
		}

		public static long getSerialVersionUID() {
			return serialVersionUID;
		}

		public int getBsLayout_BgColor() {
			return bsLayout_BgColor;
		}

		public void setBsLayout_BgColor(int bsLayout_BgColor) {
			this.bsLayout_BgColor = bsLayout_BgColor;
		}

		public int getBsSptv_BgColor() {
			return bsSptv_BgColor;
		}

		public void setBsSptv_BgColor(int bsSptv_BgColor) {
			this.bsSptv_BgColor = bsSptv_BgColor;
		}

		public int getBsLogoImageView_ResourceId() {
			return bsLogoImageView_ResourceId;
		}

		public void setBsLogoImageView_ResourceId(int bsLogoImageView_ResourceId) {
			this.bsLogoImageView_ResourceId = bsLogoImageView_ResourceId;
		}

		public int getBsScrollView_BgResourceId() {
			return bsScrollView_BgResourceId;
		}

		public void setBsScrollView_BgResourceId(int bsScrollView_BgResourceId) {
			this.bsScrollView_BgResourceId = bsScrollView_BgResourceId;
		}

		public int getBsSptv_TextColor() {
			return bsSptv_TextColor;
		}

		public void setBsSptv_TextColor(int bsSptv_TextColor) {
			this.bsSptv_TextColor = bsSptv_TextColor;
		}

	}

}
