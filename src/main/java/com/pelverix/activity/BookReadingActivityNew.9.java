package com.pelverix.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.zxing.WriterException;
import com.iflytek.cloud.SpeechError;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.old.ShowableItem;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.task.TempPageNumTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.widget.SharePreTextView;
import com.lg.qrcode.sample.CaptureActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import api.ApiClient;
import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
		ErrorFilter, ReaderListener, PositionRecordListener {

	public static final Location location = new Location(BookReadingActivityNew.class.getName());

	/**
	 * Volatile because the speech callback reads it from posted tasks as well as from UI code.
	 */
	@InjectView(R.id.act_book_reading_layout)
	private volatile SimpleReaderView readerView;

	@InjectView(R.id.act_book_reading_progress_loading)
	View loadingView;

	@InjectView(R.id.act_book_reading_progress_layout_child_pro)
	ProgressBar progressBar;
	@InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
	ProgressBar progressBarNight;

	@InjectView(R.id.layout_reader_bottom_menu_comments_count)
	TextView commentsCountView;

	@InjectView(R.id.layout_reader_share_ban_shi_radio_group)
	RadioGroup banShiRadioGroup;
	@InjectView(R.id.layout_reader_share_bg_radio_group)
	RadioGroup bgRadioGroup;
	@InjectView(R.id.layout_reader_share_bottom_layout)
	View shareBottomLayout;

	//分享框_二维码
	ImageView backgroundImage;
	//分享
	SharePreTextView shareTextView;
	//二维码图片
	Bitmap shareBitmap;
	//分享框_标题
	TextView shareTitleView;
	//分享框_底部书名
	TextView footerTextView;
	//分享框_logo图片
	ImageView logoImageView;
	//分享框_容器
	ViewGroup contentGroup;

	@InjectView(R.id.act_read_sel_start_iv)
	ImageView selStartImage;

	//字体大小 设置容器
	@InjectView(R.id.layout_reader_style_content_group)
	ViewGroup styleContentGroup;
	@InjectView(R.id.layout_reader_bottom_menu_dir)
	View bottomMenuDir;

	//主题列表
	@InjectView(R.id.layout_reader_style_font_theme_lv)
	GridView fontThemeGrid;
	//字体减小按钮
	@InjectView(R.id.layout_reader_style_font_size_reduce)
	TextView fontSizeReduceView;
	//字体增大按钮
	@InjectView(R.id.layout_reader_style_font_size_plus)
	TextView fontSizePlusView;
	@InjectView(R.id.layout_reader_progress_seekbar_day)
	SeekBar daySeekBar;

	/**
	 * Guards against overlapping comment-count fetches. It is reset in the fetch's onFinally.
	 */
	private volatile boolean isLoadingComments;


	private String lastCommentTitle;

	private String excerptSource;

	//播放时空闲次数
	private volatile int idleCount = 0;

	private int awardUserTotal;

	private volatile TTSHelper ttsHelper;

	private volatile PageInfo ttsPageInfo;

	private AtomicBoolean autoPlayFlag;

	private boolean clockEnabled;

	/**
	 * Updates the battery indicator from the "level" extra of battery-change broadcasts. Other
	 * actions are ignored.
	 */
	private class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getExtras().getInt("level");
				batteryView.setPower(level);
			}
		}
	}

	private final AtomicBoolean isInitialized;

	/**
	 * Refreshes the chapter comment badge. The count is served from TempPageNumTask's cache when
	 * present; otherwise one background fetch is started. Non-online books and a missing read
	 * record hide the badge.
	 */
	private void updateCommentsCount(boolean checkAlreadyDownload) {
		Book book = getCurBook();
		if (book.getBookType() != Book.BookType.ONLINE) {
			commentsCountView.setVisibility(View.GONE);
			return;
		}

        if (readerView == null)
            return;

		PageInfo tmpPageInfo = readerView.getCurPageInfo();

		// Pages whose second content item has page index 2, or that hold fewer than two items,
		// leave the badge untouched. A null page info skips this check entirely.
		if (tmpPageInfo != null) {
			if (tmpPageInfo.getContentList().size() < 2) {
				return;
			}
			ShowableItem si = (ShowableItem) tmpPageInfo.getContentList().get(1);
			if (si.getPageIndex() == 2) {
				return;
			}

		}

		ReadRecord readRecord = readerView.getCurrentReaderRecord();
		if (readRecord == null) {
			commentsCountView.setVisibility(View.GONE);
			return;
		}

		final int chapterIndex = readRecord.getChapterIndex();

		final BookPageBuilder helper = readerView.getHelper();

		if (helper != null) {

            String chapterId = helper.getChapterId(chapterIndex);

			if (StringUtil.isEmpty(chapterId))
				return;

			if (AppContast.isDebugModel()) {
				LogUtil.e(this.tag, "loadChapterComments(),curTitle=" + helper.getChapterTitle(chapterIndex));
			}

			int tmp = TempPageNumTask.getCachedPageNum(chapterId);

			// A negative cached value means no count is cached for this chapter yet.
			if (tmp < 0) {
				// Only one fetch runs at a time. The same chapter id is not fetched again right
				// after its previous fetch.
				if (!isLoadingComments && !chapterId.equals(lastCommentTitle)) {
					isLoadingComments = true;
					List<String> list = new ArrayList<String>();
					list.add(chapterId);
					new TempPageNumTask(this, list, chapterId) {

						@Override
						protected void onSuccess(Object t) throws Exception {
							// The result arrives as a String and is handed to onCommentCount,
							// which parses it.
							this.onCommentCount((String) t);
						};

						protected void onCommentCount(String tmp) throws Exception {
							super.onSuccess(tmp);
							if (!StringUtil.isEmpty(tmp)) {
								try {
									// A non-numeric result throws here and is caught below, so the
									// badge keeps its previous text and visibility.
									int n = Integer.parseInt(tmp);
                                    readerView.getHelper()
											.updateChapterCommentsCount2(chapterIndex, n, awardUserTotal);

									// Counts of 100 or more show "99+", e.g. 250 becomes "99+". A
									// count of 0 shows the fixed zero-count label instead of a
									// number.
									String strCount = (n >= 100 ? "99+" : n + "");
									if (n == 0) {
										strCount = "抢沙发";
									}
									commentsCountView.setText(strCount);
									commentsCountView.setVisibility(View.VISIBLE);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						@Override
						protected void onException(Exception e) throws RuntimeException {
						}

						@Override
						protected void onFinally() throws RuntimeException {
							super.onFinally();
							// Clears the guard whether the fetch succeeded or failed, so a later
							// call can fetch again.
							isLoadingComments = false;
							lastCommentTitle = getPageId();
						};

					}.execute();
				}

			} else {
				try {
					helper.updateChapterCommentsCount2(chapterIndex, tmp, awardUserTotal);
					String strCount = (tmp >= 100 ? "99+" : tmp + "");
					if (tmp == 0) {
						strCount = "抢沙发";
					}
					commentsCountView.setText(strCount);
					// On the cached path the text is always updated, but the badge is only made
					// visible when the caller asks for it.
					if (checkAlreadyDownload) {
						commentsCountView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(BookReadingActivityNew.class.getSimpleName(), "ERROR", e);
					if (AppContast.isDebugModel()) {
						postRunOnUi(new UITask(this, ExceptionUtil.getStackTrace(e)) {
							@Override
							public void run() {
								SupperActivity.showConfirmDialog(BookReadingActivityNew.this, "err", getData().toString(), "ok", null,
										null);
							}
						});

					}
				}
			}

		}

	}

	/**
	 * Static and given the owner explicitly. It returns early once the activity is gone, so a late
	 * speech callback does not touch destroyed views.
	 */
	private static void handleSpeechError(final SpeechError error, final BookReadingActivityNew owner) {
		if (owner == null || owner.isSelfDestoryed())
			return;

		// A non-null error only shows its plain description as a toast. The message travels in a
		// Bundle to the UI task.
		if (error != null) {
			String msg = error.getPlainDescription(true);
			Bundle bundle = new Bundle();
			bundle.putString("err_msg", msg);
			owner.postRunOnUi(new UITask(SupperApplication.i(), bundle) {
				@Override
				public void run() {
					String msg = getExtra().getString("err_msg");
					ToastUtil.show(SupperApplication.i(), msg);
				}
			});
		} else {

			// A null error means the current segment finished. Speak the next queued record, or
			// move on to the next page when the queue is empty.
			owner.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						BookReadingActivityNew activity = owner;
						// poll() both takes and removes the record, so each record is spoken once.
						PageInfoPositionRecord curRecord = (PageInfoPositionRecord) activity.ttsHelper.getRecordQueue().poll();

						if (curRecord != null) {

							// Record bookkeeping, highlight redraw and current-record update
							// happen before play(), so the highlighted text matches what is
							// spoken.
							activity.ttsHelper.updateCurrentRecord(curRecord);

							activity.readerView.reDraw(curRecord);

							activity.ttsHelper.setCurrentRecord(curRecord);

							int errorCode = activity.ttsHelper.play();

							// play() returns 0 on success. Any other code is reported to the user.
							if (errorCode != 0) {
								if (errorCode == 21001) {// 未安装则跳转到提示安装页面
									TTSHelper.showDownloadDialog(activity);
								} else {
									ToastUtil.show(SupperApplication.i(), "(b)语音合成失败,错误码: " + errorCode);
								}
							}
						} else {

							try {
								// When paging is enabled the queue running out ends playback. The
								// closing sentence is spoken only while auto-play is on, and this
								// branch always returns.
								if (activity.readerView.getHelper().isPagingEnabled()) {
									if (activity.autoPlayFlag.get() && activity.ttsHelper != null) {// 最后一章
										activity.isInitialized.set(true);
										activity.ttsHelper.setText("已读完最后一章");
										activity.ttsHelper.play();
									}
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							// With the clock enabled, the next page is reached through the same
							// path as a volume-key page turn.
							if (activity.clockEnabled) { // 翻页模式 自动下一页
								activity.turnPageByVolumeKey(true);
							} else {

								// Only before the first idle callback, the helper's position is
								// reset to the current page's record.
								if (activity.idleCount == 0) { // 第二页 修正初始位置
									PageInfo targetPage = activity.readerView.getCurPageInfo();
									if (targetPage != null) {
										PageInfoPositionRecord posRecord = targetPage.getCurPPR();
										activity.readerView.getHelper().restorePosition(posRecord);
									}
								}

								activity.idleCount++;

								// Loads the following page for speech. A null page or an empty
								// queue stops playback here, but the read record is still saved.
								activity.ttsPageInfo = activity.readerView.loadNextPageInfoByTTSHelper(activity.clockEnabled);

								if (activity.ttsPageInfo != null) {
									Queue<PageInfoPositionRecord> queue = activity.ttsPageInfo.getQueueText();
									if (queue != null && queue.size() > 0)
										activity.speakQueue(queue);
								}
								activity.saveReadRecord(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

    /**
     * Rebuilds the share card for the selected card style and background: QR code, colours, logo
     * and card-specific views.
     */
    private void refreshShareCard() {

        TMP_MODE tmpMode = getShareTheme();

        int cardId = banShiRadioGroup.getCheckedRadioButtonId();

        // The QR size in dp depends on the card style: 58, 48 or 50. With no style checked the
        // size stays 0.
        int qrSize = 0;

        if (cardId == R.id.layout_reader_share_ban_shi_1) {
            qrSize = ScreenUtil.dip2px(this, 58);
        } else if (cardId == R.id.layout_reader_share_ban_shi_2) {
            qrSize = ScreenUtil.dip2px(this, 48);
        } else if (cardId == R.id.layout_reader_share_ban_shi_3) {
            qrSize = ScreenUtil.dip2px(this, 50);
        }

        backgroundImage = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
        // Clears the drawable before recycling, so the view never draws a recycled bitmap.
        backgroundImage.setImageDrawable(null);

        //重新绘制二维码
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;

        try {

            int tmpColor = tmpMode.getBsSptv_TextColor();
            int borderColor = 0;
            boolean needPadding = false;

            // On the black background the QR colours are swapped per style. needPadding makes a
            // 1dp coloured frame around the code.
            if (bgRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_black) {

                if (cardId == R.id.layout_reader_share_ban_shi_1) {
                    tmpColor = tmpMode.getBsSptv_BgColor();
                    needPadding = true;
                    borderColor = tmpMode.getBsSptv_TextColor();
                } else if (cardId == R.id.layout_reader_share_ban_shi_2) {
                    tmpColor = Color.parseColor("#232323");
                    needPadding = true;
                    borderColor = Color.parseColor("#A98D5F");
                } else if (cardId == R.id.layout_reader_share_ban_shi_3) {
                    tmpColor = Color.parseColor("#232323");
                    needPadding = true;
                    borderColor = tmpMode.getBsSptv_TextColor();
                } else {
                    needPadding = true;
                }

            }

            String dl = excerptSource;
            // Imported books share the app link, since the QR code carries the app link rather
            // than the excerpt source.
            if (getCurBook().isImportedBook()) {
                dl = ShareHelper.getAppShareUrl();
            }

            // On WriterException the QR image stays empty, and the colour and text updates below
            // still run.
            shareBitmap = CaptureActivity.encodeQrCode(dl, qrSize, null, tmpColor);

            backgroundImage.setImageDrawable(new BitmapDrawable(getResources(), shareBitmap));

            if (needPadding) {
                int paddingV = ScreenUtil.dip2px(this, 1);
                backgroundImage.setBackgroundColor(borderColor);
                backgroundImage.setPadding(paddingV, paddingV, paddingV, paddingV);
            } else {
                // Clears the frame so styling from an earlier black-background render does not
                // persist.
                backgroundImage.setBackgroundColor(0);
                backgroundImage.setPadding(0, 0, 0, 0);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        shareTextView.setBgColor(tmpMode.getBsSptv_BgColor(), tmpMode.getBsSptv_TextColor());
        shareTextView.setLineColor(tmpMode.getLineColor());
        shareTitleView.setTextColor(tmpMode.getBsSptv_TextColor());
        footerTextView.setTextColor(tmpMode.getBsSptv_TextColor());

        logoImageView.setImageResource(tmpMode.getBsLogoImageView_ResourceId());
        // A resource id of 0 means the theme has no scroll background, and the current one is
        // kept.
        if (tmpMode.getBsScrollView_BgResourceId() != 0) {
            ((View) shareTextView.getParent()).setBackgroundResource(tmpMode.getBsScrollView_BgResourceId());
        }
        if (cardId == R.id.layout_reader_share_ban_shi_1) {
            Book book = getCurBook();
            contentGroup.setBackgroundColor(tmpMode.getBsLayout_BgColor());
            ImageView shareBookImageView = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_cover);
            ImageLoaderUtil.displayBookImage(book.getGenericBookCoverURL(), book, shareBookImageView);
        } else if (cardId == R.id.layout_reader_share_ban_shi_2) {
            contentGroup.setBackgroundColor(tmpMode.getBsLayout_BgColor());
            ImageView shareFrameImageView1 = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView shareFrameImageView2 = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            ImageView shareHeadImageView = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_user_header_iv);
            TextView shareUserIdTv = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            shareUserIdTv.setTextColor(tmpMode.getBsSptv_TextColor());
            TextView shareDateTv = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            shareDateTv.setTextColor(tmpMode.getBsSptv_TextColor());
            User user = AppPreferences.getUser();
            // Without a logged-in user, the avatar and nickname keep whatever they showed before.
            // Only the date is refreshed.
            if (user != null) {
                ImageLoaderUtil.displayUserAvatar(ApiClient.appendUrlForCDN(user.getUserIconURL()), user, shareHeadImageView);
                shareUserIdTv.setText(user.getTempNickNameBy());
            }
            shareDateTv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));

            shareFrameImageView1.setColorFilter(tmpMode.getLineColor());
            shareFrameImageView2.setColorFilter(tmpMode.getLineColor());

            int bgCheckId = bgRadioGroup.getCheckedRadioButtonId();
            int col_353C46 = getResources().getColor(R.color.col_353C46);
            int textGrayColor = getResources().getColor(R.color.col_919191);

            // Overrides the theme text colours set just above with fixed greys, depending on the
            // background.
            if (bgCheckId == R.id.layout_reader_share_black) {
                shareUserIdTv.setTextColor(textGrayColor);
                shareDateTv.setTextColor(textGrayColor);
            } else {
                shareUserIdTv.setTextColor(col_353C46);
                shareDateTv.setTextColor(textGrayColor);
            }

        } else if (cardId == R.id.layout_reader_share_ban_shi_3) {

            ImageView shareFrameImageView1 = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView shareFrameImageView2 = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            TextView shareUserIdTv = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            shareUserIdTv.setTextColor(tmpMode.getBsSptv_TextColor());
            TextView shareDateTv = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            shareDateTv.setTextColor(tmpMode.getBsSptv_TextColor());
            User user = AppPreferences.getUser();
            if (user != null) {
                shareUserIdTv.setText(user.getTempNickNameBy());
            }
            shareDateTv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));

            int bgCheckId = bgRadioGroup.getCheckedRadioButtonId();
            // If no background option matches, the frame images and card background keep their
            // earlier resources.
            if (bgCheckId == R.id.layout_reader_share_white) {
                shareFrameImageView1.setImageResource(R.drawable.bs3_white_img_top);
                shareFrameImageView2.setImageResource(R.drawable.bs3_white_img_bottom);
                contentGroup.setBackgroundResource(R.drawable.bs3_bg_white);
            } else if (bgCheckId == R.id.layout_reader_share_black) {
                shareFrameImageView1.setImageResource(R.drawable.bs3_black_img_top);
                shareFrameImageView2.setImageResource(R.drawable.bs3_black_img_bottom);
                contentGroup.setBackgroundResource(R.drawable.bs3_bg_black);
            } else if (bgCheckId == R.id.layout_reader_share_pink) {
                shareFrameImageView1.setImageResource(R.drawable.bs3_pink_img_top);
                shareFrameImageView2.setImageResource(R.drawable.bs3_pink_img_bottom);
                contentGroup.setBackgroundResource(R.drawable.bs3_bg_pink);
            }

            TextView logoText = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_logo_tv);
            View logoLeftLine = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_before);
            View logoRightLine = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_after);
            logoText.setTextColor(tmpMode.getBsSptv_TextColor());
            logoLeftLine.setBackgroundColor(tmpMode.getBsSptv_TextColor());
            logoRightLine.setBackgroundColor(tmpMode.getBsSptv_TextColor());

        }

    }

}
