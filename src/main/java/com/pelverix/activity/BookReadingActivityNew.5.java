package com.pelverix.activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.FontThemeManager;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.old.ShowableItem;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.LastBuyType;
import com.pelverix.holder.FontThemeState;
import com.pelverix.model.Book;
import com.pelverix.model.FontTheme;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.User;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.BrightnessUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener , SeekBar.OnSeekBarChangeListener,ErrorFilter,ReaderListener,PositionRecordListener {

    public static final String START_CHAPTER_ID_INDEX_KEY = "start_chapter_id_index";
    public static final  Location location=new Location(BookReadingActivityNew.class.getName());
	 

	private final AtomicInteger lastChapterIndex;
	private final AtomicLong readTimeTotal;
	private volatile int fontSizeState;
	private final AtomicLong lastOpenTime;

	@InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;

	@InjectView(R.id.layout_reader_progress_show_index)
	TextView showIndexView;

	@InjectView(R.id.layout_reader_progress_chapter_layout)
	View chapterLayout;

	@InjectView(R.id.layout_reader_progress_seekbar_day)
	SeekBar daySeekBar;

	@InjectView(R.id.layout_reader_progress_seekbar_night)
	SeekBar nightProgressSeekBar;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

	@InjectView(R.id.layout_reader_bottom_menu_buy)
	ImageView buyButton;

	@InjectView(R.id.act_book_reading_top_panel)
	View topPanel;

	@InjectView(R.id.layout_reader_bottom_menu_night_iv)
	ImageView nightImageView;

	ViewGroup contentGroup;

	ImageView logoImageView;

	JXTitle2 jxTitle;

	TextView shareTitleView;

	@InjectView(R.id.layout_reader_yuyin_seek_bar_day)
	SeekBar yuyinSeekBarDay;

	@InjectView(R.id.layout_reader_yuyin_seek_bar_night)
	SeekBar speechNightSeekBar;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

	@InjectView(R.id.layout_reader_yuyin_speaker_more)
	View speakerMoreView;

	@InjectView(R.id.layout_reader_yuyin_page_next)
	ImageView pageNextButton;

	@InjectView(R.id.layout_reader_yuyin_page_pre)
	ImageView pagePreButton;

	@InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
	ImageView playPauseButton;

	@InjectView(R.id.layout_reader_yuyin_speaker_1)
	TextView yuyinSpeaker1;

	@InjectView(R.id.layout_reader_share_bottom_layout)
	View shareBottomLayout;

	@InjectView(R.id.act_book_reading_progress_loading)
	View loadingView;

	@InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

	@InjectView(R.id.act_book_reading_progress_layout_child_pro)
	ProgressBar progressBar;

	@InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
	ProgressBar progressBarNight;

	@InjectView(R.id.act_read_sel_start_iv)
	ImageView selStartImage;

	@InjectView(R.id.act_read_sel_end_iv)
	ImageView selectionEndImage;

	@InjectView(R.id.act_read_sel_canvas_sv)
	SelectionView selectionView;

    private static List<ErrorFilter> readerListeners = new ArrayList<ErrorFilter>();

	/** 字体 start */
	@InjectView(R.id.layout_reader_style_content_group)
	ViewGroup styleContentGroup;

	@InjectView(R.id.layout_reader_style_root)
	ViewGroup styleRoot;

	@InjectView(R.id.layout_reader_style_font_size_reduce)
	TextView fontSizeReduceView;

	@InjectView(R.id.layout_reader_style_font_size_plus)
	TextView fontSizePlusView;

	@InjectView(R.id.layout_reader_style_seekbar_day)
	SeekBar styleDaySeekBar;

	@InjectView(R.id.layout_reader_style_seekbar_night)
	SeekBar styleNightSeekBar;

	@InjectView(R.id.layout_reader_style_font_theme_lv)
	GridView fontThemeGrid;

	FontThemeAdapter fontThemeAdapter;
	/** 字体 end */

	/** 底部 start */

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

	@InjectView(R.id.layout_reader_bottom_menu_dir)
	View bottomMenuDir;

	@InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;

    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
	View bottomMenuTopLeftLayout;

    /** 底部 end */


    private int pendingCount = 0;

	@Inject
	ReaderStyleDao bookDao2;

    @Inject
    PageInfoPositionRecordDao pageInfoPositionRecordDao;

	SearchResultAdapter chapterAdapter = null;

	boolean resultPending;

    private static volatile ReaderStyle readerStyle=null;

    ShareHelper readerController;

	private volatile TTSHelper ttsHelper;

    int pageTurnCount;
    private volatile BookDBStatus bookDBStatus;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == styleDaySeekBar || seekBar == styleNightSeekBar) {
			if (fromUser) {
				if(BrightnessUtil.isAutoBrightness(getContentResolver())){
					BrightnessUtil.disableAutoBrightness(this);
				}
				// Progress 0 gives a panel alpha of 0.5 and each step lowers it by 0.005, so 40
				// gives 0.3. Setting the other bar's progress here comes with fromUser false, so
				// the two bars mirror each other without looping.
				float p = Math.max(seekBar.getProgress(), 0);
				topPanel.setAlpha(0.5f - 0.005f * p);
				if (seekBar == styleNightSeekBar) {
					styleDaySeekBar.setProgress((int) p);
				} else if (seekBar == styleDaySeekBar) {
					styleNightSeekBar.setProgress((int) p);
				}
			}
		} else if (seekBar == daySeekBar || seekBar == nightProgressSeekBar) {
			if (fromUser) {
				int p = seekBar.getProgress();
				// A full bar is shown as 99%, never 100%. The value is kept in lastChapterIndex so
				// onStopTrackingTouch can jump to it when the drag ends.
				p = Math.min(99, p);
				lastChapterIndex.set(p);
				showIndexView.setText(p + "%");
				if (chapterLayout.getVisibility() != View.VISIBLE) {
					chapterLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void setScreenBrightness(int v){
		Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,v);
		// The setting is read back after writing, and only a value in 1..255 is applied to the
		// window. For example, 128 becomes 128/255, about 0.50. A read failure returns -1 and
		// leaves the window unchanged.
		int t=Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		if(t>0&&t<=255){
			float tmp = Float.valueOf(t)/255f;
			lp.screenBrightness =tmp;
			getWindow().setAttributes(lp);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == daySeekBar || seekBar == nightProgressSeekBar) {
			// -1 means no drag position has been recorded, so there is nothing to jump to.
			if (lastChapterIndex.get() == -1) {

			} else {
				ReadRecord readRecord = getRecordAtProgress(lastChapterIndex.get(), readerView.getHelper());
				if (readRecord != null) {
					try {
						readerView.getHelper().setupReader(readRecord);
						readRecord.print(tag);
						readerView.loadCurPageInfoByFirst();
						speakCurrentPage();
						updateChapterTitle();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				chapterLayout.setVisibility(View.VISIBLE);
			}
		} else if(seekBar == yuyinSeekBarDay || seekBar==speechNightSeekBar){
			PlatformUtil.onEventWithParam("Read_Schedule_Click","拖动");
			int p=seekBar.getProgress();
			// The speed is stored even when no TTS helper exists, so a later helper can pick it
			// up. A running helper is restarted so the new speed takes effect.
			AppPreferences.setTtsSpeedNum(p);
			if(ttsHelper!=null){
				ttsHelper.setSpeed(p);
                restartSpeaking();
			}
		} else if (seekBar == styleDaySeekBar || seekBar == styleNightSeekBar) {
            float pp=topPanel.getAlpha();
            // The panel alpha set while dragging is what gets saved as the page lightness.
            AppPreferences.setReaderPageLightness(pp);
		}
	}

    /** 按百分比定位到当前章节文字中的阅读位置 */
    public static ReadRecord getRecordAtProgress(float p, BookPageBuilder b) {
        // Only values above 100 are clamped. A null builder gives null. With no current pages the
        // record is returned without a position set; when the builder has no record, that is a new
        // one at chapter 0.
        if (p > 100) {
            p = 100;
        }
        ReadRecord record = null;
        if (b == null) {
            return record;
        }
        ArrayList<ShowableItem> items = b.getCurrentPages();
        record = b.getRecord();
        if (record == null) {
            record = new ReadRecord();
            record.setChapterIndex(0);
            record.setBookID(b.getBook().getBookID());
        }

        if (items != null && items.size() != 0) {
            int total = 0;
            for (ShowableItem showableItem : items) {
                total += showableItem.getPath().length();
            }
            // This maps the percentage onto the total path length of the current pages. For
            // example, with lengths 40 and 60 and p = 50, the target is 50. The first item ends at
            // 40, so the match is item 1 at offset 60 - (100 - 50) = 10.
            int showableItems = (int) (p / 100 * total);
            int showableIndex = 0;
            int total2 = 0;
            for (ShowableItem showableItem : items) {
                total2 += showableItem.getPath().length();
                if (total2 >= showableItems) {
                    record.setShowableIndex(showableIndex);
                    record.setIndexOfShowable(showableItem.getPath().length() - (total2 - showableItems));
                    break;
                }
                showableIndex++;
            }
        }
        return record;
    }

	@Override
	public void onPageTurn() {
        try {
            // If checkRunOnUI throws, the same work is posted to the UI thread instead. The
            // finally block always posts the stats, read-time and idle-timer work.
            checkRunOnUI();
            updateChapterTitle();
            speakCurrentPage();
        }catch(Exception e){
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        updateChapterTitle();
                        speakCurrentPage();
                    }catch(Exception e){e.printStackTrace();}
                }
            });
        }finally{
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        PageInfo pageInfo=readerView.getCurPageInfo();
                        if(pageInfo!=null && pageInfo.hasGrantAndComments()){
                            PlatformUtil.onEventWithParam("Read_Reward_PV",getCurBook().getBookTitle());
                        }
                    }catch(Exception e){e.printStackTrace();}
                    flushReadTime();
                    restartIdleTimer();
                    updateCommentsCount(false);
                }
            });
        }
	}


    private void flushReadTime(){
        accumulateReadTime(0);
    }

    private void accumulateReadTime(int force){
        // The lock keeps the add, the save-and-reset of fontSizeState and the timestamp update
        // together. A lastOpenTime of 0 or less means timing has not started, and nothing is
        // counted.
        synchronized (lastOpenTime){
            long last = lastOpenTime.get();
            if(last>0) {
                long now = System.currentTimeMillis();
                long v = Math.abs(now - last);
                // Each call adds the gap in whole seconds, capped at 120. A 45 s gap adds 45, and
                // a 10 min gap adds only 120. Math.abs keeps a clock moved backwards from
                // subtracting time.
                fontSizeState += Math.min((int) (v / 1000L), 120);
                readTimeTotal.addAndGet(Math.min(v, 120L));
                String tm = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                // Normally a log entry is written once 120 seconds have built up. With force == 1
                // the threshold is 0, so whatever has built up is always written, even zero.
                if (fontSizeState >= (force == 1 ? 0 : 120)) {
                    ReadLog.saveReadLog2(new ReadTimeItem(getCurBook().getBookID(), fontSizeState, tm), true);
                    fontSizeState = 0;
                }
                lastOpenTime.set(now);
            }
        }
    }

	@Override
	public void onDelay(long delay) {
        LogUtil.i(tag,"onLoadFinished("+delay+")");
        // -1 hides the loading view after one second and 2 hides it at once. Any other delay value
        // leaves it alone.
        if(delay==-1L){
            if(loadingView.getVisibility()==View.VISIBLE){
                sendEmptyMessageDelayed(SettingService.MSG_HIDE_LOADING,1000L);
            }
        }else if(delay==2) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                this.sendEmptyMessage(SettingService.MSG_HIDE_LOADING);
            }
        }
	}

	@Override
	public void onSoundChanged(boolean isMin) {
		turnPageByVolumeKey(isMin);
	}

    @Override
    public void onToggleMenu() {
        try {
            checkRunOnUI();
            toggleBottomMenu();
        }catch (Exception e){
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    toggleBottomMenu();
                }
            });
        }
    }

    @Override
	public void onPageRefreshed() {
        try {
            checkRunOnUI();
            updateChapterTitle();
            speakCurrentPage();
        }catch(Exception e){
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        updateChapterTitle();
                        speakCurrentPage();
                    }catch(Exception e){e.printStackTrace();}
                }
            });
        }finally {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    flushReadTime();
                    updateCommentsCount(false);
                }
            });
        }
    }

	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		if (event.getWhat() == SettingService.EVENT_SPEECH) {
			// Speech handling runs on the task handler thread, not the UI thread. ttsHelper is
			// checked again there because it may have been released in the meantime.
			AsyncTask.getTaskHandler().post(new Runnable() {

				@Override
				public void run() {
					if (ttsHelper != null) {
						handleSpeechEvent();
					}
				}
			});
		} else if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask(this,event) {
                @Override
                public void run() {
                    try {
                        if (lastBuyType != null) {
                            try {
                                refreshBuyState(new String[]{"1"});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BaseEvent be = (BaseEvent) getData();
                            if (be != null) {
                                Book book = getCurBook();
                                Map<?, ?> extData = be.getExtra();
                                if (extData != null) {
                                    String fromSource = null;
                                    // Whole-book purchases report source "4" and batch purchases
                                    // "2". A book whose own source is "65" overrides both. A
                                    // missing or non-numeric _gold_ or _money_ throws, and the
                                    // outer catch skips the submit.
                                    if (lastBuyType == LastBuyType.zenben_buy) {
                                        fromSource = "4";
                                    } else if (lastBuyType == LastBuyType.batch_buy) {
                                        fromSource = "2";
                                    }
                                    if (book != null && "65".equals(book.getFromSource())) {
                                        fromSource = book.getFromSource();
                                    }
                                    if (fromSource != null && book != null) {
                                        TempUserSourceParam up = TempUserSourceParam.createByRecharge(book.getBookID(), fromSource);
                                        up.setGold(Integer.parseInt((String) extData.get("_gold_")));
                                        up.setMoney(Float.parseFloat((String) extData.get("_money_")));
											SFHelper.submit(up);
                                    }
                                }
                            }
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
		} else if (event.getWhat() == SettingService.EVENT_READER_STYLE_CHANGED) {
			ReaderStyle style = (ReaderStyle) event.getData();
			if (style == null) {
				LogUtil.w(tag, "executeEvent(),style is null");
				return;
			}
			// The style is stored in the static field before it is saved. The UI update below
			// reads that field, not the event data.
			setReaderStyle(style);
			try {
				bookDao2.saveReaderStyle(readerStyle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (readerView.getHelper() != null) {
							if (readerStyle != null) {
								ReaderThemeHelper.ThemeManager.getInstance().applyTo(getGlobalView());
								ReaderThemeHelper.ThemeManager.getInstance().refreshViews(getGlobalView());
								// The view gets a clone rather than the shared static style.
								// Speech is paused before restarting, so reading resumes on the
								// re-laid-out page.
								readerView.updateReaderStyle(readerStyle.clone(), true);
							}
							pauseSpeaking();
							speakCurrentPage();
							updateChapterTitle();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		} else if(event.getWhat()==SettingService.EVENT_USER_CHANGED){
            User user=AppPreferences.getUser();
            if(user!=null){
                String userID = user.getUserID();
                if(!StringUtil.isEmpty(userID)){
                    onUserChanged(userID);
                }
            }
        }
	}

	private void setupFontThemeGrid() {
		String id = readerStyle.getThemeId();
		fontThemeAdapter = new FontThemeAdapter(this);
		for (FontTheme ft : FontThemeManager.getThemeList()) {
			FontThemeState fontThemeState = new FontThemeState(ft.getId().equals(id));
			fontThemeAdapter.addItem(ft, fontThemeState);
		}
		fontThemeGrid.setAdapter(fontThemeAdapter);
		fontThemeGrid.setOnItemClickListener(this);
		fontThemeGrid.setOnTouchListener(this);

		int t = fontThemeAdapter.getCount();
		// Worked example: with a 1080 px screen and 25 dp = 75 px, each column is (1080 - 75) / 4
		// - 15 = 236 px. Six themes give a grid width of 6 * 236 + 75 = 1491 px. The column count
		// equals the item count, so all themes sit in one row.
		int a = ScreenUtil.dip2px(this, 25);
		int newWidth = (SupperApplication.getScreenWidth() - a) / 4 - (a / 5);
		int gridWidth = t * newWidth + a;

		// This cast assumes the grid's parent is a LinearLayout. When no params exist, -1 requests
		// MATCH_PARENT height.
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) fontThemeGrid.getLayoutParams();
		if (params == null) {
			params = new android.widget.LinearLayout.LayoutParams(gridWidth, -1);
		} else {
			params.width = gridWidth;
		}
		fontThemeGrid.setLayoutParams(params);

		fontThemeGrid.setColumnWidth(newWidth);
		fontThemeGrid.setHorizontalSpacing(0);
		fontThemeGrid.setStretchMode(GridView.NO_STRETCH);
		fontThemeGrid.setNumColumns(t);
	}

    private void toggleBottomMenu() {
        // The new state is computed before the menu is toggled. Later checks on state refer to the
        // menu's new visibility.
        int state = bottomMenuRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        bottomMenuRoot.setVisibility(state);
        Book book = getCurBook();
        if(book!=null&&book.getBookType()!= Book.BookType.ONLINE&&book.getBookScore()==0){
            setBuyButtonVisible2(false, "toggleForBottomMenuLayout()");
        }else{
            // When everything is free, this returns before the progress, status-bar and stats
            // updates below run.
            if(User.hasGlobalFree()||(book!=null&&book.hasFree())){
                buyButton.setVisibility(View.GONE);
                LogUtil.e(tag, "setBuyButtonVisible(false),from=toggleForBottomMenuLayout(),User.hasGlobalFree(2) or book.hasFree(2)");
                return;
            }
        }
        if (pageTurnCount == 0) {
            if (state == View.VISIBLE) {
                // The chapter layout is made INVISIBLE rather than VISIBLE so it keeps its space
                // until the title is refreshed 300 ms later.
                int p = ReaderStyle.isNight() ? nightProgressSeekBar.getProgress() : daySeekBar.getProgress();
                p=p>=100?100:p;
                showIndexView.setText(p+"%");
                if(chapterLayout.getVisibility()!=View.VISIBLE) {
                    chapterLayout.setVisibility(View.INVISIBLE);
                }
                sendEmptyMessageDelayed(SettingService.MSG_UPDATE_PROGRESS_CHAPTER, 300);
            }
        }
        updateProgressSeekBars();
        // show is true when the menu has just been hidden. In that case the status bar and
        // navigation are hidden and the bottom margin is reset to 0.
        boolean show = bottomMenuRoot.getVisibility() != View.VISIBLE;
        try{
			if(show){
				hideStatusBar();
				hideNavigation();
				applyBottomMenuMargin(0);
			}else{
				showStatusBar();
				applyBottomMenuMargin(pendingCount);
			}
		}catch (Exception e){e.printStackTrace();}
        // A view stat for the title is recorded only when the menu has just been opened.
        if(state==View.VISIBLE&&jxTitle!=null){
            SFHelper.addToDB(buildStatRecord(StatActionType.view,jxTitle,"阅读页广告_item"));
        }
    }

    private void toggleStylePanel() {
        int tpv = styleRoot.getVisibility();
        int styleShow = tpv == View.VISIBLE ? View.GONE : View.VISIBLE;
        styleRoot.setVisibility(styleShow);
        updateStyleSeekBars();
    }

    private void showYuyinMenu(boolean toggle, int action) {
        int tpv = yuyinMenuRoot.getVisibility();
        // action 0 toggles and 1 shows. -1 or any other value hides.
        if (action == 0) {
            tpv = tpv == View.VISIBLE ? View.GONE : View.VISIBLE;
        } else if (action == -1) {
            tpv = View.GONE;
        } else if (action == 1) {
            tpv = View.VISIBLE;
        } else {
            tpv = View.GONE;
        }
        yuyinMenuRoot.setVisibility(tpv);
        // Each time the menu opens, the speaker list is reloaded and the play/pause icon and tint
        // are matched to the current TTS state and night mode.
        if (tpv == View.VISIBLE) {
            loadSpeakerList();
            if(ttsHelper!=null&&ttsHelper.isPlaying()){
                playPauseButton.setImageResource(R.drawable.yunyin_pause);
            }else{
                playPauseButton.setImageResource(R.drawable.yunyin_play);
            }
            int c= getResources().getColor(R.color.col_353C46);
            if(ReaderStyle.isNight()){
                c=getResources().getColor(R.color.ls_b_r_img_col_night);
            }
            playPauseButton.setColorFilter(c);
			pagePreButton.setColorFilter(c);
			pageNextButton.setColorFilter(c);
			timerRadioGroup.setOnCheckedChangeListener(this);
        }
        updateYuyinSeekBars();
        // Hiding through a toggle also reloads the speaker list.
        if(tpv!=View.VISIBLE&& toggle) {
            loadSpeakerList();
        }
    }

	private void exitReader() {
		setResult(RESULT_OK); // 设置结果
		// TTS is released before any dialog, so speech stops even if the user stays to answer it.
		if (ttsHelper != null) {
			ttsHelper.release();
			ttsHelper = null;
		}
		Book book = getCurBook();
		// Only online books not yet on the shelf are offered to the shelf. Every other book closes
		// directly.
		if (book!=null&&book.getBookType() == Book.BookType.ONLINE&& bookDBStatus == BookDBStatus.unexists) {// 检验书籍是否加入书架
			Map<String, String> pmap = getBuyHistory();
			// Books with any purchase history are added without asking. getBuyHistory must not
			// return null here.
			if (pmap.size() > 0) {
				addBookToShelf(true);
			} else {
				SupperActivity.showChoiceDialog(this, "提示", "喜欢本书就放入书架吧！", null, new ProxyOnClickListener.DialogCallBack() {
					@Override
					public void onOK(Bundle bundle) {
                        StatRecord r = buildStatRecord(StatActionType.click,null,"加入书架_button");
                        try {
                            r.addParamForAction("chapter_id", readerView.getCurPageInfo().getChapterId());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        SFHelper.addToDB(r);
						addBookToShelf(true);
					}

					@Override
					public void onCancel(Bundle bundle) {
						finishReading();
					}
				});
                // The view stat is recorded as soon as the dialog is shown. The click stat is
                // recorded only on OK.
                StatRecord r = buildStatRecord(StatActionType.view,null,"加入书架_button");
                try {
                    r.addParamForAction("chapter_id",readerView.getCurPageInfo().getChapterId());
                }catch(Exception e){
                    e.printStackTrace();
                }
                SFHelper.addToDB(r);
            }
		} else {
			finish();
		}
	}

	/**
	 * 更新进度条
	 */
	private void updateProgressSeekBars() {
		boolean isNight = isNightMode();
		nightImageView.setSelected(isNight);
		if (isNight) {
			daySeekBar.setVisibility(View.GONE);
			nightProgressSeekBar.setVisibility(View.VISIBLE);
		} else {
			daySeekBar.setVisibility(View.VISIBLE);
			nightProgressSeekBar.setVisibility(View.GONE);
		}
	}

	private void updateStyleSeekBars() {
		boolean isNight = isNightMode();
		if (isNight) {
			styleDaySeekBar.setVisibility(View.GONE);
			styleNightSeekBar.setVisibility(View.VISIBLE);
		} else {
			styleDaySeekBar.setVisibility(View.VISIBLE);
			styleNightSeekBar.setVisibility(View.GONE);
		}
	}

	private void updateYuyinSeekBars() {
		boolean isNight = isNightMode();
		if (isNight) {
			yuyinSeekBarDay.setVisibility(View.GONE);
			speechNightSeekBar.setVisibility(View.VISIBLE);
		} else {
			yuyinSeekBarDay.setVisibility(View.VISIBLE);
			speechNightSeekBar.setVisibility(View.GONE);
		}
	}
}
