package com.pelverix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import app.resource.ThemeManager;
import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.FontThemeManager;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookReaderLoader;
import com.pelverix.task.ChapterListTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.GlobalBgWindow;
import com.pelverix.util.ReglexUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener,
        ErrorFilter, ReaderListener, PositionRecordListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    @InjectView(R.id.layout_reader_progress_show_index)
    TextView showIndexView;
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;
    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightProgressSeekBar;
    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View voiceMenuRoot;
    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    /**
     * This is static, so it is shared by every instance and outlives the activity. onDestroy
     * clears it.
     */
    private static List<ChapterInfo> chapterList=null;

    /**
     * This is static and volatile, shared across instances. onDestroy sets it back to null.
     */
    private static volatile ReaderStyle readerStyle=null;

    ImageView backgroundImage;

    private Bitmap backgroundBitmap;

    Bitmap shareBitmap;


    /**
     * 阅读分享顶部 关闭按钮
     */
    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareTopCloseView;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView pageNextButton;

    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;


    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;


    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    private BatteryReceiver batteryReceiver=null;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;

    /**
     * 夜间进度条
     */
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar progressBarNight;

    /**
     * 选择的开始图片
     */
    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;
    /**
     * 选择的结束图片
     */
    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selectionEndImage;


    /**
     * 阅读样式根容器
     */
    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    /**
     * 阅读样式顶层View
     * (阅读样式根容器,直接父类)
     */
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    /**
     * 字体缩小
     */
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    /**
     * 字体增大
     */
    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar styleDaySeekBar;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDirView;

    SearchResultAdapter chapterAdapter = null;

    // 0: 尚未通知书架, 1: 已通知
    private volatile int pendingAction = 0;

    boolean stateFlag;

    private AtomicBoolean autoPlayFlag;

    private volatile PageInfo curPageInfo;

    private boolean flagReading;

    private int awardUserTotal;

    ReaderController readerController;

    private final AtomicLong lastOpenTime;

    /**
     * Forwards the battery level extra to the battery view on each ACTION_BATTERY_CHANGED
     * broadcast. Other actions are ignored.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
                int level=intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }

    }

    /**
     * Night mode uses a translucent dark color: alpha 0x80 is 128 of 255, about half. Day mode
     * prefers the theme's background resource when its id is above 0, otherwise its color. Nothing
     * changes while readerStyle is null.
     */
    private void updateBackground() {
        try {
            boolean nightMode = isNightMode();
            if(nightMode){
                // 夜间模式半透明背景
                loadingView.setBackgroundColor(0x800F0F0F);
            }else {
                try {
                    if (this.readerStyle != null) {
                        FontTheme theme = FontThemeManager.getTheme(this.getReaderStyle().getThemeId());
                        if (theme.getBgRes() > 0) {
                            loadingView.setBackgroundResource(theme.getBgRes());
                        } else {
                            loadingView.setBackgroundColor(theme.getBgColor());
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Bitmaps are recycled and listeners released before super.onDestroy(). Each risky step is
     * inside try/catch, so one failure does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        cleanUp(1);
        if (backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
        }
        if (backgroundImage!=null){
            backgroundImage.setImageDrawable(null);
        }
        if (shareBitmap!=null&&!shareBitmap.isRecycled()){
            shareBitmap.recycle();
        }
        ThemeManager.getInstance().unregisterView(getGlobalView());
        getBuyTypeName();
        // Everything in this block shares one try, so an exception stops the later steps in it,
        // release2() included.
        try{
            BookPageBuilder.clearHighlightRecords();

            if(batteryReceiver!=null) unregisterReceiver(batteryReceiver);
            if(chapterAdapter!=null){
                chapterAdapter.destory();
                chapterAdapter=null;
            }
            readerController.release2();
        }catch (Exception e){
            e.printStackTrace();
        }

        ChapterListTask.flushRecord();
        clearBuyHistory();
        if (this.readerView != null) {
            this.readerView.destory();
        }

        // The page bitmap and curPageInfo are released only if the bitmap is still live. Otherwise
        // curPageInfo keeps its value.
        try {
            if (curPageInfo!=null&&curPageInfo.getBitmap()!=null&&!curPageInfo.getBitmap().isRecycled()){
                curPageInfo.getBitmap().recycle();
                curPageInfo=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

        // An activity opened with ACTION_OPEN_IN starts GuideActivity on close when the
        // application is not enabled.
        if("ACTION_OPEN_IN".equalsIgnoreCase(getIntent().getAction())){
            if(!SupperApplication.isEnabled()){
                Intent mainIntent = GuideActivity.createIntent(getApplicationContext());
                startActivity(mainIntent);
            }
        }

        if(chapterList!=null)
            chapterList.clear();

        // Static state is reset here so the next instance does not start with this book's style or
        // chapters.
        BookReadingActivityNew.readerStyle=null;
        resetSleepTimer(true);
        // The top panel's alpha is saved as the reader page lightness for the next session.
        if (topPanel!=null)
        AppPreferences.setReaderPageLightness(topPanel.getAlpha());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Book book = getCurBook();

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Request 41394 with RESULT_OK reports VIP activation. Chapters reload even if the toast
        // or the submit step throws.
        if (requestCode==41394&&resultCode==RESULT_OK){
            //开通vip的回调
            try{
                String reourceId="2";
                // The resource id defaults to "2". It becomes "3" for a zenben_buy purchase or a
                // buy-all book, and "65" overrides both when the book's source is "65".
                if(lastBuyType == LastBuyType.zenben_buy || (null != book && book.isNeedBuyAll())){
                    reourceId = "3";
                }
                Book bookMy=getBook();
                if (bookMy!=null&&"65".equals(bookMy.getFromSource())){
                    reourceId=bookMy.getFromSource();
                }
                ToastUtil.show(this,"VIP开通成功！");
                SFHelper.submit(TempUserSourceParam.createByVip(getBook().getBookID(), reourceId));
            }catch (Exception e){
                e.printStackTrace();
            }

            reloadChapters();
        }else{
            if(requestCode==114&&data!=null){
                ReglexUtil.SearchResult sr= (ReglexUtil.SearchResult) data.getSerializableExtra("search_result");
                // A missing search result returns before resetPendingRequestCode(), so the pending
                // code is not reset on this path.
                if(sr==null) return;
                // Opens the search hit at its chapter index and start offset. handleException gets
                // the first chance at errors.
                new BookReaderLoader(this,book,readerStyle,sr.getChapterIndex(),sr.getStart()){

                    @Override
                    protected void onSuccess(final BookPageBuilder builder) throws Exception {
                        BookReadingActivityNew.this.applyPageBuilder(builder);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        BookReadingActivityNew.this.showLoading(true,"onActivityResult_GLOBAL_SEARCH");
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        BookReadingActivityNew.this.showLoading(false,"onActivityResult_GLOBAL_SEARCH");
                    }

                    @Override
                    protected void onException(Exception e) throws
                            RuntimeException {
                        if(!BookReadingActivityNew.this.handleException(e,1)){
                            super.onException(e);
                        }
                    }
                }.execute();
            }
            resetPendingRequestCode();

            if(requestCode==112){
                if (styleDaySeekBar!=null&&styleDaySeekBar.getVisibility()==View.VISIBLE){
                    // Brightness is floored at 5. A slider at 0 sets 5, and one at 40 sets 40.
                    setBrightness(Math.max(styleDaySeekBar.getProgress(),5));
                }
                if (styleNightSeekBar!=null&&styleNightSeekBar.getVisibility()==View.VISIBLE){
                    setBrightness(Math.max(styleNightSeekBar.getProgress(),5));
                }
            }else if(requestCode==12){

                // Request 12 carries the chosen chapter index, which defaults to 0.
                if(resultCode==RESULT_OK){
                    int chapterIndex=data.getIntExtra("start_chapter_id_index",0);
                    int cur_ci=-1;
                    PageInfo pageInfo=null;
                    ReadRecord curReadRecord;
                    // cur_ci stays -1 when no page or record is showing. The record is then opened
                    // with no direction flags.
                    if (readerView!=null&&(pageInfo=readerView.getCurPageInfo())!=null&&pageInfo.getCurReadRecord()!=null&&(curReadRecord=pageInfo.getCurReadRecord())!=null){
                        cur_ci=curReadRecord.getChapterIndex();
                    }
                    ReadRecord rr=new ReadRecord();
                    rr.setChapterIndex(chapterIndex);
                    rr.setBookID(book.getBookID());
                    if(cur_ci!=-1){
                        // Picking the chapter already shown returns at once, so the menu stays
                        // open and nothing reloads.
                        if(chapterIndex==cur_ci) return;
                        // Going back to an earlier chapter flags setSkinToLast. Going forward
                        // starts at showable index 0, offset 0. Example: current 5, picked 3 sets
                        // the flag; picked 8 starts at 0/0.
                        if(cur_ci>chapterIndex){
                            rr.setSkinToLast(true);
                        }else if(cur_ci<chapterIndex){
                            rr.setShowableIndex(0);
                            rr.setIndexOfShowable(0);
                        }
                    }

                    openRecord(rr,false);
                    toggleMenu(false);
                }else{
                    // Without a reader helper, cancelling this request closes the activity. With
                    // one, it closes only in the buy-all case below.
                    if(readerView!=null&&readerView.getHelper()!=null){
                        if (book!=null&&book.isNeedBuyAll()){
                            try {
                                ReadRecord curRecord =readerView.getCurrentReaderRecord();
                                // The next chapter is checked only if it exists. With 10 chapters,
                                // index 8 checks chapter 9, and index 9 skips the check. A priced
                                // next chapter on a buy-all book closes the reader.
                                if (curRecord!=null&&chapterList!=null&&curRecord.getChapterIndex()+1<=chapterList.size()-1){
                                    if (chapterList.get(curRecord.getChapterIndex()+1).getOnLineChapterInfo().getCoin()>0){
                                        finish();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else {
                        finish();
                    }
                }
            }else if(!(requestCode==13)&&
                    resultCode==RESULT_OK){

                if(requestCode==10){

                    if ("ACTION_BOOK_DIR".equals(data.getAction())) {
                        int chapterIndex = data.getIntExtra("index", -1);
                        // The extra defaults to -1, so a missing index shows an error toast
                        // instead of opening a chapter.
                        if (chapterIndex >= 0) {
                            openChapter(chapterIndex);
                        } else {
                            ToastUtil.show(BookReadingActivityNew.this, "参数错误,请重试!chapterIndex=" + chapterIndex);
                        }
                    } else if ("ACTION_BOOK_MARK".equals(data.getAction())) {
                        Bookmark bookmark = (Bookmark) data.getSerializableExtra("data");
                        if (bookmark != null) {
                            // Opens at the bookmark's position. Its errors fall through to the
                            // loader's default handling.
                            new BookReaderLoader(getApplicationContext(), book, readerStyle, bookmark) {

                                @Override
                                protected void onSuccess(final BookPageBuilder builder) throws Exception {
                                    BookReadingActivityNew.this.applyPageBuilder(builder);
                                }

                                @Override
                                protected void onPreExecute() throws Exception {
                                    BookReadingActivityNew.this.showLoading(true, "ACTION_BOOK_MARK");
                                }

                                @Override
                                protected void onFinally() throws RuntimeException {
                                    BookReadingActivityNew.this.showLoading(false, "ACTION_BOOK_MARK");
                                }

                            }.execute();
                        }

                    } else if ("ACTION_BOOK_NOTE".equals(data.getAction())) {

                        PageInfoPositionRecord positionRecord = (PageInfoPositionRecord) data.getSerializableExtra("data");
                        if (positionRecord != null) {
                            // The current record is reused so its book id and other fields carry
                            // over. Only chapter and position are replaced from the note.
                            ReadRecord readRecord = readerView.getCurrentReaderRecord();
                            if (readRecord == null) {
                                readRecord = new ReadRecord();
                                readRecord.setBookID(book.getBookID());
                            }
                            readRecord.setChapterIndex(positionRecord.getChapterIndex());
                            readRecord.setShowableIndex(positionRecord.getPageStartShowableIndex());
                            readRecord.setIndexOfShowable(positionRecord.getPageStartIndexOfShowable());

                            openRecord(readRecord, false);
                        }
                    }
                }else if(requestCode==11){
                    // Adds the returned record as a highlight and redraws the current page to show
                    // it.
                    PageInfoPositionRecord record= (PageInfoPositionRecord) data.getSerializableExtra("data");
                    BookPageBuilder.addHighlightRecord(record);
                    reloadCurrentPage(false);
                }else if(requestCode==110){
                    // Below API 23 these permission callbacks do nothing.
                    if (Build.VERSION.SDK_INT>=23){
                        if (Settings.System.canWrite(this)) {
                            toggleTts();
                        } else {
                            ToastUtil.show(this,"未获取到权限，导致初始化失败！");
                        }
                    }

                }else if (requestCode==111){
                    if (Build.VERSION.SDK_INT >= 23) {
                        // With overlay permission, eye-protection mode turns on and the open is
                        // counted with the app version code.
                        if (Settings.canDrawOverlays(SupperApplication.getInstance())) {
                            AppPreferences.setTipsForEye(true);
                            GlobalBgWindow.show(this);
                            Map<String,String> map=new HashMap<>();
                            map.put("version_code",""+SettingService.getVersionCode());
                            MobclickAgent.onEventValue(SupperApplication.getInstance(),"EYE_COUNT_BY_OPEN",map,1);
                        } else {
                            ToastUtil.show(this, "未获取到“允许在其它应用的上层显示”权限，护眼模式将不能正常使用");
                        }
                    }
                }
            }
        }
    }


    /**
     * Applies the free, VIP and cache rules before opening any chapter of an online book. Other
     * book types open directly.
     */
    private void openChapter(int chapetrIndex) {
        // Negative indexes and an empty or missing chapter list open nothing. An index past the
        // list end is ignored as well.
        if (chapetrIndex<0) return;
        Book book=getCurBook();
        ReadRecord readRecord=new ReadRecord();
        readRecord.setBookID(book.getBookID());
        readRecord.setChapterIndex(chapetrIndex);
        readRecord.setShowableIndex(0);
        readRecord.setIndexOfShowable(0);
        if(chapterList==null||chapterList.size()==0){
            return;
        }
        if (chapetrIndex<chapterList.size()){
            if(book.getBookType()==Book.BookType.ONLINE){
                // Book-level or global free access skips all price checks. A VIP book also opens
                // directly while the saved VIP free time is above 0.
                if (book.hasFree()||User.hasGlobalFree()){
                    openRecord(readRecord,false);
                }else {

                    if (book.isVip()){
                        VipInfo vipInfo=AppPreferences.getVipInfo();
                        if (vipInfo!=null&&vipInfo.getVipFreeTime()>0){//vip免费还在有效期中
                            openRecord(readRecord,false);
                            return;
                        }
                    }


                    if (chapterList==null&&readerView.getHelper()!=null){
                        chapterList=readerView.getHelper().getChapterInfos();
                    }

                    OnLineChapterInfo onLineChapterInfo=null;

                    boolean needBuy=false;
                    if (chapterList!=null){
                        if(chapterList.size()>0&&chapetrIndex<chapterList.size()){
                            onLineChapterInfo=chapterList.get(chapetrIndex).getOnLineChapterInfo();
                            // Only chapters with a coin price above 0 can lead to purchase. A
                            // chapter with no online info, or a free one, opens normally.
                            if (onLineChapterInfo!=null&&onLineChapterInfo.getCoin()>0){//排除免费章节点击时,产生跳转到购买对话框错误
                                // A cached chapter opens without buying. An uncached one goes to
                                // the single-buy screen unless its download state is STATE_OK.
                                if (isChapterCached(onLineChapterInfo)){
                                    needBuy=false;
                                }else {
                                    int state= DownloadOnLineFreeBookTask.getChapterState(onLineChapterInfo, book, R2aActivity.getChapterPayInfo(onLineChapterInfo, onLineChapterInfo.getCoin(), book).getPayNum());
                                    if (state!=DownloadOnLineFreeBookTask.STATE_OK){
                                        needBuy=true;
                                    }
                                }
                            }
                        }
                    }
                    if (needBuy){
                        gotoSingleBuy(this,onLineChapterInfo,1,true,BookReadingActivityNew.class.getName());
                    }else {
                        openRecord(readRecord,false);
                    }
                }
            }else {
                openRecord(readRecord,false);
            }
        }
    }



    /**
     * @param findLastRecord 是否直接发送 匹配最后阅读记录请求
     */
    private void openRecord(ReadRecord readRecord,boolean findLastRecord){
        // flagReading blocks re-entry. It is set before the loader starts and cleared only in
        // onFinally, so a second openRecord call during a load is silently dropped, not queued.
        if(flagReading) return;
        final Book book=getCurBook();
        flagReading=true;

        prepareBook(book);

        // findLastRecord asks the loader to match the last reading record directly.
        new BookReaderLoader(this,book,readerStyle,readRecord,findLastRecord){
            @Override
            protected void onSuccess(BookPageBuilder builder) throws Exception {
                // Only a load from the saved record refreshes the current book and the award user
                // total from the loader.
                if(isUseSavedRecord()){
                    Book bookNew=getBook();
                    setCurBook2(bookNew,"BookOpenInitTask()");
                    AwardInfo awardInfo=getAwardInfo();
                    if (awardInfo!=null){
                        awardUserTotal=awardInfo.getAwardUserTotal();
                    }
                }
                ReadRecord readRecord=getReadRecord();
                // A record at the very start of a chapter (showable index 0, offset 0) resets both
                // progress seek bars to 0.
                if (readRecord!=null&&readRecord.getShowableIndex()==0&&readRecord.getIndexOfShowable()==0){
                    daySeekBar.setProgress(0);
                    nightProgressSeekBar.setProgress(0);
                }
                if(isUseSavedRecord()) {
                    showFreeToast();
                }
                BookReadingActivityNew.this.applyPageBuilder(builder);

                if (autoPlayFlag.get()){
                    resumeSpeaking();
                }

                Book book=getCurBook();
                // pendingAction makes the shelf group change happen at most once per activity
                // instance, and only for EPUB books. book_index defaults to -1.
                if(pendingAction==0&&book!=null&&book.getBookType()==Book.BookType.EPUB){
                    int itemIndex=getIntent().getIntExtra("book_index",-1);
                    BookShelfFragment.changeGroup(book.getBookID(),BookReadingActivityNew.this,itemIndex);
                    pendingAction=1;
                }
                lastOpenTime.set(System.currentTimeMillis());

            }

            @Override
            protected void onPreExecute() throws Exception {
                BookReadingActivityNew.this.showLoading(true,"startBookOpenInitTask");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {

                Book book=getCurBook();
                // A network-type failure while reopening an online book from its saved record
                // shows a network dialog, whose dismissal finishes the activity. Other failures go
                // to handleException first, and the dialog shows only if it declines them.
                if(isUseSavedRecord()&&book.getBookType()==Book.BookType.ONLINE){

                    if((!NetworkUtil.isAvailable(SupperApplication.getInstance()))||e instanceof UnknownHostException||e instanceof SocketTimeoutException||e instanceof ConnectException||e instanceof ConnectTimeoutException||e instanceof NetworkInvalableException){
                        SupperActivity.showConfirmDialog(BookReadingActivityNew.this,"错误提示","网络不好,请检查网络设置\n重新获取","关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                            @Override
                            public void onDismiss(Context context, Bundle bundle) {
                                BookReadingActivityNew.this.finish();
                            }
                        },null);
                    }else {
                        if(!BookReadingActivityNew.this.handleException(e, 1)){
                            SupperActivity.showConfirmDialog(BookReadingActivityNew.this,"错误提示",getErrorMessage(e),"关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                                @Override
                                public void onDismiss(Context context, Bundle bundle) {
                                    BookReadingActivityNew.this.finish();
                                }
                            },null);
                        }
                    }
                }else {
                    if(!BookReadingActivityNew.this.handleException(e, 1)){
                        SupperActivity.showConfirmDialog(BookReadingActivityNew.this,"错误提示",getErrorMessage(e),"关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                            @Override
                            public void onDismiss(Context context, Bundle bundle) {
                                BookReadingActivityNew.this.finish();
                            }
                        },null);
                    }
                }


            }

            @Override
            protected void onFinally() throws RuntimeException {
                // This must run on every outcome, success or exception. If it were skipped, every
                // later openRecord call would return at the guard.
                flagReading=false;
                if(isUseSavedRecord()){
                    checkDbStatus(getCurBook());
                }
                // The chapter list is filled only when still empty, taking the static chapterList
                // first and the reader's chapter infos second.
                if (BookReadingActivityNew.this.chapterInfoList == null || BookReadingActivityNew.this.chapterInfoList.size() == 0) {
                    if (chapterList != null && chapterList.size() > 0) {
                        BookReadingActivityNew.this.setChapterList(chapterList);
                    } else{
                        if (getReader()!=null&&getReader().getChapterInfos()!=null){
                            BookReadingActivityNew.this.setChapterList(getReader().getChapterInfos());
                        }
                    }
                }
                if(isUseSavedRecord()){
                    if(!isFinished()){
                        BookReadingActivityNew.this.showLoading(false,"startBookOpenInitTask");
                    }else{
                        // For a load from the saved record, the loading view is hidden only while
                        // isFinished() is false. Otherwise MSG_LOAD_TIMEOUT is posted after
                        // 5*10000 = 50,000 ms, which is 50 seconds, not 5.
                        BookReadingActivityNew.this.sendEmptyMessageDelayed(SettingService.MSG_LOAD_TIMEOUT, 5*10000);
                    }
                }else{
                    BookReadingActivityNew.this.showLoading(false,"startBookOpenInitTask");
                }
                applyStyleIfChanged(false);
                refreshViews();
                updateCommentsCount(true);
                loadDiscountConfig();
            }
        }.execute();
    }
}
