package com.pelverix.activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.FontThemeManager;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.LastBuyType;
import com.pelverix.holder.FontThemeState;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.FontTheme;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.widget.SharePreTextView;
import java.util.List;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,View.OnTouchListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener,ErrorFilter,ReaderListener,PositionRecordListener {

    public static final String START_CHAPTER_ID_INDEX="start_chapter_id_index";

    public static final Location location = new Location(BookReadingActivityNew.class.getName());


    /**
     * This is shared by every instance of this activity. The night toggle in onClick flips this
     * field directly so that it stays in step with the theme.
     */
    private static  volatile ReaderStyle readerStyle=null;


    /**
     * This is a static cache keyed by pendingText; see updateChapterCache.
     */
    private static  List<ChapterInfo> chapterList = null;

    private static  String pendingText ="";

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    @InjectView(R.id.layout_reader_progress_chapter_next)
    View chapterNextView;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView showIndexView;

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightProgressSeekBar;


    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightImageView;

    @Inject
    ReadRecordDao bookDao;

    @Inject
    ReaderStyleDao bookDao2;

    ImageView shareImageView;

    SharePreTextView sharePreTextView;

    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareTopCloseView;

    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareTopScrollView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

    @InjectView(R.id.act_book_reading_rd_close)
    View readCloseView;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertIcon;

    JXTitle2 jxTitle;

    TextView shareTitleView;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinSeekBarDay;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinSeekBarNight;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExitView;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Button;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Button;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView pageNextButton;

    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreButton;

    /**
     * 暂停或开始按钮
     */
    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView playPauseButton;

    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1View;

    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;

    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;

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


    boolean pendingFlag;

    private MyTouchListener touchListener;

    /**
     * 语音插件
     */
    private volatile TTSHelper ttsHelper;

    /**
     * The visibility checks avoid redundant setVisibility calls. In night mode only the night
     * spinner shows, over a fixed translucent dark background. In day mode the background follows
     * the current font theme.
     */
    private void setLoadingVisible(boolean b,String text){
        if(b){

            if(isNightMode()){
                if(progressBar.getVisibility()!=View.GONE){
                    progressBar.setVisibility(View.GONE);
                }
                if(progressBarNight.getVisibility()!=View.VISIBLE){
                    progressBarNight.setVisibility(View.VISIBLE);
                }
                loadingView.setBackgroundColor(0x800F0F0F);
            }else{
                if(progressBar.getVisibility()!=View.VISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                if(progressBarNight.getVisibility()!=View.GONE){
                    progressBarNight.setVisibility(View.GONE);
                }


                try{
                    // Theme "1" is used when no reader style is set yet.
                    String themeId="1";
                    if(getReaderStyle()!=null){
                        themeId=getReaderStyle().getThemeId();
                    }
                    FontTheme fontTheme=FontThemeManager.getTheme(themeId);
                    if(fontTheme.getBgRes()>0){
                        loadingView.setBackgroundResource(fontTheme.getBgRes());
                    }else{
                        loadingView.setBackgroundColor(fontTheme.getBgColor());
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            if(loadingView.getVisibility()!= View.VISIBLE){
                loadingView.setVisibility(View.VISIBLE);
            }
        }else{
            if(loadingView.getVisibility()!= View.GONE){
                loadingView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The order matters here. The style and chapter list are installed, and pendingText is set to
     * this book's ID, before the builder goes to the reader view. Then the first page is loaded
     * and only after that spoken. A null builder leaves everything untouched.
     */
    private void setPageBuilder(BookPageBuilder pageBuilder){
        if(pageBuilder!=null){
            Book book=getCurBook();

            ReaderStyle readerStyle=pageBuilder.getReaderStyle();

            setReaderStyle(readerStyle);

            chapterList=pageBuilder.getChapterList();

            setChapterList(chapterList);
            if(book!=null){
                pendingText = book.getBookID();
            }

            readerView.setHelper(pageBuilder);
            // If loading or speaking the first page fails, the error is only printed. The chapter
            // title and touch listener are still set up below.
            try{
                readerView.loadCurPageInfoByFirst();
                speakCurrentPage();
            }catch (Exception e){
                e.printStackTrace();
            }

            updateChapterTitle();


            // The listener is attached only when the view has none, so calling this again does not
            // replace an existing listener.
            if(readerView!=null&&readerView.getMyTouchListener()==null){
                readerView.setMyTouchListener(touchListener);
            }
        }
    }

    /**
     * Chapter lists are cached statically and tied to the book ID held in pendingText. A list
     * replaces the cache only when its key matches the current key, ignoring case, or when the
     * cache is null or empty. A null or empty list, or an empty key, is ignored, so the cache is
     * never cleared from here.
     */
    public static void updateChapterCache(String pendingText, List<ChapterInfo> chapterList) {
        if (chapterList != null && chapterList.size() != 0 && !StringUtil.isEmpty(pendingText)) {
            // When the keys differ and the cache already holds chapters, the incoming list is
            // dropped. A list for another book cannot overwrite the chapters of the book being
            // read.
            if (StringUtil.isNotEmpty(BookReadingActivityNew.pendingText) && BookReadingActivityNew.pendingText.equalsIgnoreCase(pendingText)) {
                BookReadingActivityNew.chapterList = chapterList;
            } else if (BookReadingActivityNew.chapterList == null || BookReadingActivityNew.chapterList.size() == 0) {
                BookReadingActivityNew.chapterList = chapterList;
            }
        }
    }

    /**
     * This assumes ttsHelper is non-null. Every caller shown here checks for that first.
     */
    private void updatePlayIcon(){
        if(ttsHelper.isPaused()){
            playPauseButton.setImageResource(R.drawable.yunyin_play);
        }else{
            playPauseButton.setImageResource(R.drawable.yunyin_pause);
        }
        if(ReaderStyle.isNight()){
            playPauseButton.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
        }else{
            playPauseButton.setColorFilter(getResources().getColor(R.color.col_353C46));
        }
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        final Book book=getCurBook();

        if(v==advertIcon){
            if(jxTitle!=null){
                SFHelper.addToDB(buildStatRecord(StatActionType.click,jxTitle,"阅读页广告_item"));
                LandUtil.handLand(this, jxTitle.getLand());
            }
        }else if(v==audioEntranceGroup){
            // The literal string "null" is logged when no current page or chapter ID can be read.
            String chapterId="null";
            try{
                chapterId=readerView.getCurPageInfo().getChapterId();
            }catch (Exception e){
                e.printStackTrace();
            }
            SFHelper.addToDB(buildStatRecord(StatActionType.click,null,"幸运折扣_button").addParamForAction("chapter_id",chapterId));
            startActivity(R1Activity.createIntent(this,"阅读界面-折扣入口"));
        }else if(v==readCloseView){
            String chapterId="null";
            try{
                chapterId=readerView.getCurPageInfo().getChapterId();
            }catch (Exception e){
                e.printStackTrace();
            }
            SFHelper.addToDB(buildStatRecord(StatActionType.click,null,"关闭幸运折扣_button").addParamForAction("chapter_id",chapterId));
            audioEntranceGroup.setVisibility(View.GONE);
            AppPreferences.updateNewUserRechargeDiscountDate();
        }else if(v==shareBottomLayout){

        }else if(v==buyDialogView){
            // This acts only while the counter is exactly 1. Decrementing it to 0 makes it a
            // one-shot action.
            if(pendingChapterIndex.get()==1){
                pendingChapterIndex.decrementAndGet();
                PageInfo curPageInfo=readerView.getCurPageInfo();
                // When the current page has no content, reading restarts from the first page of
                // chapter 0.
                if(curPageInfo==null
                        ||curPageInfo.getContentList()==null
                        ||curPageInfo.getContentList().size()<=0){

                    ReadRecord record=createEmptyRecord();
                    openRecord(record,false);

                }
            }
        } else if(v.getId()==R.id.popup_book_reading_menu_book_detail){
            PlatformUtil.onEventWithParam("Read_Nav_Click","书籍详情");
            closePopupWindow();
            startActivity(BookDetailsActivity.newIntentFromSource(this, book, BookReadingActivityNew.class.getSimpleName() + "_" + book.getBookTitle() + "_" + book.getBookType().name()+"_"+book.getBookFrom()));
        } else if(v==speaker1View||v==speaker2View
                ||v==speaker3View){
            selectSpeakerView((TextView)v,true);
        }else if(v==playPauseButton){
            if(ttsHelper!=null){
                if(ttsHelper.isPlaying()){
                    ttsHelper.pause();
                    PlatformUtil.onEventWithParam("Speaking_Operation","暂停");
                }else if(ttsHelper.isPaused()||ttsHelper.getPlayStatus()== TTSHelper.PlayStatus.none){
                    // A helper that is not prepared is stopped before play, so playback restarts
                    // from a fresh state.
                    if(ttsHelper.isPrepared()){
                        ttsHelper.play();
                    }else{
                        ttsHelper.stop();
                        ttsHelper.play();
                    }
                    PlatformUtil.onEventWithParam("Speaking_Operation","播放");
                }
                // This redraws with the current speaking range so the highlighted text matches the
                // new play state.
                readerView.reDraw(ttsHelper.getSpeakingRange());
                updatePlayIcon();
            }
        }else if(v==pagePreButton){
            // Setting this flag marks that playback should continue on its own once the new
            // chapter opens. exitSpeechMode clears it.
            autoPlayFlag.set(true);
            if(ReaderStyle.isNight()){
                playPauseButton.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            }else{
                playPauseButton.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if(readerView!=null&&readerView.getHelper()!=null){
                if(readerView.getHelper().isFirstChapter()){
                    ToastUtil.show(this,"当前已是第一章");
                }else{
                    // Without a current record nothing is opened, so a null record is a silent
                    // no-op.
                    ReadRecord record = readerView.getCurrentReaderRecord();
                    if(record!=null){
                        openChapter(record.getChapterIndex() - 1);
                        PlatformUtil.onEventWithParam("Speaking_Operation","上一章");
                    }
                }
            }
        }else if(v==pageNextButton){
            autoPlayFlag.set(true);
            if(ReaderStyle.isNight()){
                playPauseButton.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            }else{
                playPauseButton.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if(readerView!=null&&readerView.getHelper()!=null){
                if(readerView.getHelper().isLastChapter()){
                    ToastUtil.show(this,"当前已是最后一章");
                }else{
                    ReadRecord record = readerView.getCurrentReaderRecord();
                    if(record!=null){
                        openChapter(record.getChapterIndex() + 1);
                    }
                    PlatformUtil.onEventWithParam("Speaking_Operation","下一章");
                }
            }
        }else if(v==shareTopCloseView){
            clearShareView();
        } else if(v==shareButton){
            shareExcerpt();
        }  else if(v==speakerMoreView){
            try{
                if(ttsHelper!=null){
                    ttsHelper.pause();
                }
                SpeechUtility.getUtility().openEngineSettings("tts");
            }catch(Exception e){
                e.printStackTrace();
            }

        }else if(v==bottomMenuMoreIv){
            PlatformUtil.onEventWithParam("Read_Nav_Click","更多");
            animateMenuForward();
            showReadingMenu();
        }else if(v.getId()==R.id.popup_book_reading_menu_market_tv){
            PlatformUtil.onEventWithParam("Read_Nav_Click","添加书签");
            closePopupWindow();
            addBookmark();
        }else if(v.getId()==R.id.popup_book_reading_menu_share){
            PlatformUtil.onEventWithParam("Read_Nav_Click","分享本书");
            closePopupWindow();
            readerController.reset();
            readerController.setBook(book);
            readerController.show();
        }else if(v.getId()==R.id.popup_book_reading_menu_search_tv){
            PlatformUtil.onEventWithParam("Read_Nav_Click","全文搜索");
            closePopupWindow();
            hideMenus();
            startActivityForResult(BookReadSearchActivity.newIntent(this,book),0x72);
        }  else if(v==fontSizeReduceView){
            decreaseFontSize();
        }else if(v==fontSizePlusView){
            increaseFontSize();
        }else if(v==bottomMenuDir){
            PlatformUtil.onEventWithParam("Read_Tabbar_Click","目录");
            ReadRecord record = readerView.getCurrentReaderRecord();
            if(record ==null){//阅读记录为空，则弹出Toast
                ToastUtil.show(this,"helper 未初始化成功！");
            }else{
                hideMenus();
                startActivityForResult(BookDirNewActivity.createIntent(this,book,record.getChapterIndex()),10);
            }
        }else if(v==optionsView){
            PlatformUtil.onEventWithParam("Read_Tabbar_Click","设置");
            PageInfo pageInfo = readerView.getCurPageInfo();
            CurlView.logPageInfoText(tag, pageInfo);
            hideMenus();
            toggleStylePanel();
        }else if(v==yuyinView){
            PlatformUtil.onEventWithParam("Read_Tabbar_Click","朗读");
            toggleTts();
            PlatformUtil.onEvent(this,"Speaking_PV");
        }else if(v==commentsView){
            PlatformUtil.onEventWithParam("Read_Nav_Click","评论");
            Book.BookType bookType=book.getBookType();
            // Online books open the discussion for the current chapter. The listed local formats
            // open the community web page for the book, and every other type opens the book club
            // comments.
            if(bookType== Book.BookType.ONLINE){
                // This assumes a current page exists. A null page here throws.
                ReadRecord record=readerView.getCurPageInfo().getCurReadRecord();
                String chapterId= readerView.getHelper().getChapterId(record.getChapterIndex());
                String chapterTitle= readerView.getHelper().getChapterTitle(record.getChapterIndex());
                PlatformUtil.onEventWithParam("Read_Nav_Click","章节评论");
                startActivity(BookReadChapterDiscussActivity.createIntent(this,chapterId,chapterTitle,book));
            }else if(bookType== Book.BookType.EPUB
                    ||bookType== Book.BookType.PDF
                    ||bookType == Book.BookType.TXT
                    ||bookType== Book.BookType.PDFV2
                    ||bookType== Book.BookType.EBK2
                    ||bookType== Book.BookType.UMD){
                String url= RespURLInfo.makeCheckTokenUrl("http://m.reader.example/client/community/home/",book.getBookID());
                startActivity(WebViewActivity.newIntent(this,book.getBookTitle(),url,false));
            }else{
                BookClub bookClub=new BookClub(book.getBookID(),book.getBookDesc(),book.getBookTitle(),book.getBookCoverURL(),0);
                bookClub.setCartoon(book.isCartoonBook());
                startActivity(BookClubSpecialActivity.createCommentIntent(this,bookClub,bookClub.isCartoon()));
            }
            commentsCountView.setVisibility(View.GONE);
        }else if(v==bottomMenuNightView){
            // The new theme is the opposite of the current one. readerStyle is set to the same
            // night state so that the reload below draws in the new mode.
            boolean isNight="night".equals(ThemeManager.getInstance().getTheme());
            PlatformUtil.onEventWithParam("Read_Tabbar_Click",isNight?"白天":"黑夜");
            String targetTheme= isNight?"day":"night";
            ThemeManager.getInstance().setTheme(targetTheme);
            sendEvent(new BaseEvent(Location.any, SettingService.EVENT_THEME_CHANGED));
            if(readerStyle!=null){
                readerStyle.setNight(!isNight);
            }
            setFilterStatusBarColor();
            hideMenus();
            // The auto-download timestamp is refreshed before the style reload; the font theme
            // selection does the same.
            lastAutoDownloadTime.set(System.currentTimeMillis());
            reloadReaderStyle(true);


        } else if(v==bottomMenuRoot){
            hideMenus();
        }else if(v==styleRoot){
            toggleStylePanel();
        }else if(v==bottomMenuTopLeftLayout){
            handleTopLeftClick();

        } else if(v==moreSettingView){
            toggleStylePanel();
            startActivity(BookReadSetting.createIntent(this,readerStyle,book));
        }else if(v==chapterNextView){
            PlatformUtil.onEventWithParam("Read_Schedule_Click","下一章");
            if(readerView!=null&&readerView.getHelper()!=null){
                if(readerView.getHelper().isLastChapter()){
                    ToastUtil.show(this,"当前已是最后一章");
                }else{
                    ReadRecord record = readerView.getCurrentReaderRecord();
                    if(record!=null){
                        openChapter(record.getChapterIndex() + 1);
                    }
                }
            }
        }else if(v==chapterPreView){
            PlatformUtil.onEventWithParam("Read_Schedule_Click","上一章");
            if(readerView!=null&&readerView.getHelper()!=null){
                if(readerView.getHelper().isFirstChapter()){
                    ToastUtil.show(this,"当前已是第一章");
                }else{
                    ReadRecord record = readerView.getCurrentReaderRecord();
                    if(record!=null){
                        openChapter(record.getChapterIndex() - 1);
                    }
                }
            }
        } else if(v==yuyinExitView){
            exitSpeechMode();
        }   else if(v==yuyinMenuRoot){
            updateMenuState(false,0);
        } else if(v==buyButton){
            if(readerView!=null&&readerView.getHelper()!=null){
                // The type is derived from the book and VIP state. A score of 0 or less gives 1, a
                // free download. A VIP book with VIP free time left gives 2 when the whole book
                // must be bought, otherwise 3. Any other book that must be bought whole shows the
                // purchase dialog and returns. All remaining books give 5, batch purchase.
                int type;

                VipInfo vipInfo= AppPreferences.getVipInfo();

                if(book.getBookScore()<=0){
                    PlatformUtil.onEventWithParam("Read_Nav_Click","批量下载");
                    type=1;
                }else if(book.isVip()&&(vipInfo!=null&&vipInfo.getVipFreeTime()>0)){
                    if(book.isNeedBuyAll()){
                        PlatformUtil.onEventWithParam("Read_Nav_Click","批量下载");
                        type=2;
                    }else{
                        PlatformUtil.onEventWithParam("Read_Nav_Click","批量下载");
                        type=3;
                    }
                }else{
                    if(book.isNeedBuyAll()){
                        PlatformUtil.onEventWithParam("Read_Nav_Click","整本购买");
                        loadUserAndShowDialog(book);
                        return;
                    }else{
                        PlatformUtil.onEventWithParam("Read_Nav_Click","批量购买");
                        type=5;
                    }
                }


                // Imported books have the buy button hidden before the icon is refreshed.
                if(book!=null&&book.isImportedBook()){
                    setBuyButtonVisible2(false,"book.isImportedBook()");
                }
                updateBuyIcon();

                //type-1 免费下载 ；type-2 会员且需整本购买
                //type-5,批量购买
                // type-3 会员批量购买

                if(type==1){//免费下载
                    // Free downloads and VIP batch downloads apply only to online books. Type 2
                    // with whole-book purchase does nothing here.
                    if(book.getBookType()== Book.BookType.ONLINE){
                        applyBatchBuy();
                    }
                } else if(type==3||type==2){//会员批量下载
                    if(book.isNeedBuyAll()){

                    }else{
                        if(book.getBookType()== Book.BookType.ONLINE){
                            applyBatchBuy();
                        }
                    }
                } else if(type==5){//普通批量购买
                    // Type 5 opens the batch panel for any book type.
                    applyBatchBuy();
                }
            }
        }
    }


    /**
     * The buy type is recorded before the panel opens. The pending buy dialog is then hidden so it
     * does not stay under the panel.
     */
    private void applyBatchBuy(){
        setLastBuyType(LastBuyType.batch_buy);
        openBuyPanel();

        if(buyDialogView.getVisibility()==View.VISIBLE){
            buyDialogView.setVisibility(View.GONE);
        }
        hideMenus();
    }


    /**
     * This record points at the very start of the current book: chapter 0 and the first page
     * position.
     */
    private ReadRecord createEmptyRecord(){
        ReadRecord record=new ReadRecord();
        record.setBookID(getCurBook().getBookID());
        record.setChapterIndex(0);
        record.setShowableIndex(0);
        record.setIndexOfShowable(0);
        return record;
    }

    /**
     * Order matters here. The TTS helper is stopped and released before being dropped, and the
     * menus are restored before the timer is reset.
     */
    void exitSpeechMode(){
        autoPlayFlag.set(false);
        if(ttsHelper!=null){
            ttsHelper.stop();
            ttsHelper.release();
            ttsHelper=null;
        }
        lastBookId=null;
        updateMenuState(true,-1);
        if(readerView!=null){
            readerView.resetSelectView();
        }
        // The listener is removed before resetSleepTimer runs, so a check change made while
        // resetting is not delivered to onCheckedChanged.
        timerRadioGroup.setOnCheckedChangeListener(null);
        resetSleepTimer(true);
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the registered views are handed to the activity's own touch handling.
        return super.onTouchEvent(event);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent,view,position,id);
        if(parent==fontThemeGrid){
            // The theme is chosen by ID, and exactly the matching items are marked selected.
            String themeId=((FontTheme)fontThemeAdapter.getItem(position).getData()).getId();
            List<AdapterItem<FontTheme,FontThemeState>> items= fontThemeAdapter.getItems();
            for(AdapterItem<FontTheme,FontThemeState> item:items){
                boolean b=item.getData().getId().equals(themeId);
                item.getState().setSelected(b);
            }
            readerStyle.setThemeId(themeId);

            // Picking a background theme switches night mode back to day, showing the day seek
            // bar.
            if (isNightMode()) {
                ThemeManager.getInstance().setTheme("day");
                sendEvent(new BaseEvent(Location.any, SettingService.EVENT_THEME_CHANGED));
                styleDaySeekBar.setVisibility(View.VISIBLE);
                styleNightSeekBar.setVisibility(View.GONE);
            }
            lastAutoDownloadTime.set(System.currentTimeMillis());
            reloadReaderStyle(true);
            fontThemeAdapter.notifyDataSetChanged();
            // The name is read again from the adapter after the reload; position still refers to
            // the same item because only the selection state changed.
            PlatformUtil.onEventWithParam("Read_Setting_Used","背景_"+((FontTheme)fontThemeAdapter.getItem(position).getData()).getName());
        }

    }


}
