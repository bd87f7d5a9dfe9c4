/*
 * Hosts a full-screen comic reader that shows each chapter as a web page in a WebView, with native
 * toolbars, a chapter drawer, a brightness cover and a page seek bar around it. onCreate restores
 * the saved reading record, then a chapter-list task loads the URL of the saved or requested
 * chapter. When each page finishes loading, a remote script URL is fetched once and injected. That
 * script calls back through the "comic" JavaScript bridge to report page progress, toggle the
 * toolbars and switch chapters, with each callback moved onto the UI thread. The readRecord,
 * chapters and pageIndex fields are shared by these paths; the record is saved on every pause and
 * the cover lightness on destroy.
 */
package com.pelverix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.sdk.core.UITask;
import com.core.sdk.ui.menu.MenuDrawer;
import com.core.sdk.ui.menu.OverlayDrawer;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CartoonMenuFragment;
import com.pelverix.model.Book;
import com.pelverix.task.ChapterListTask;
import com.pelverix.task.BookStringTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.widget.BatteryView;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 漫画h5阅读页
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class CartoonReadingH5Activity extends SupperActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    // Minimal launch intent with only the serialized book, which onCreate reads back and relies on
    // being non-null.
    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, CartoonReadingH5Activity.class);
        intent.putExtra("book", book);
        return intent;
    }

    // The extra index is read back only in onDestroy, where it defaults to -1 when absent and is
    // sent with the book id in the bookshelf read-record event.
    public static Intent createIntentWithIndex(Context context, Book book, int index) {
        Intent intent = new Intent(context, CartoonReadingH5Activity.class);
        intent.putExtra("book", book);
        intent.putExtra("book_index", index);
        return intent;
    }

    // The chapter id is matched case-insensitively against the loaded chapter list; a match
    // overrides the saved chapter and starts it at page 1.
    public static Intent createIntentWithChapter(Context context,Book book ,String chapterId){
        Intent intent=new Intent(context,CartoonReadingH5Activity.class);
        intent.putExtra("book",book);
        intent.putExtra("startChapterId",chapterId);
        return intent;
    }

    @InjectView(R.id.cartoon_reading_bottom_status_curr_time)
    TextView currTimeView;

    @InjectView(R.id.cartoon_reading_bottom_status_curr_chapter)
    TextView currChapterView;

    @InjectView(R.id.cartoon_reading_content_title)
    TextView titleView;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightIcon;

    @InjectView(R.id.cartoon_content_cover_panel)
    View coverPanel;

    @Inject
    ReadRecordDao recordDao;

    @InjectView(R.id.act_webview_wv_layout)
    RelativeLayout webContainer;

    @InjectView(R.id.act_webview_wv_pro)
    ProgressBar progressBar;

    // Built in code with the application context and added to webContainer rather than injected,
    // so it stays null until initWebView runs.
    WebView webView;

    @InjectView(R.id.act_cartoon_menu_drawer)
    OverlayDrawer drawer;

    @InjectView(R.id.cartoon_reading_content_back)
    View backButton;

    @InjectView(R.id.cartoon_reading_content_dir)
    View dirButton;

    @InjectView(R.id.cartoon_reading_content_light)
    View lightButton;

    @InjectView(R.id.cartoon_reading_content_read_mode)
    View readModeButton;

    @InjectView(R.id.cartoon_reading_content_orientation)
    View orientationButton;

    @InjectView(R.id.cartoon_reading_content_more)
    View moreButton;

    @InjectView(R.id.cartoon_reading_content_comment)
    View commentButton;

    @InjectView(R.id.cartoon_reading_content_bottom_change_chapter)
    View changeChapterView;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView indexText;

    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View progressChapterLayout;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_progress)
    SeekBar chapterSeekBar;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_pre)
    View prevChapterButton;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_next)
    View nextChapterButton;

    // Injected from the same view id as prevChapterButton, so both fields hold one view and a
    // click on it reaches the same onClick branch.
    @InjectView(R.id.cartoon_reading_content_bottom_chapter_pre)
    View prevChapterAltButton;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_next)
    View nextChapterAltButton;

    @InjectView(R.id.cartoon_reading_content_bottom_change_light)
    View changeLightButton;

    @InjectView(R.id.cartoon_reading_content_bottom_reduce_light)
    View reduceLightButton;

    @InjectView(R.id.cartoon_reading_content_bottom_plus_light)
    View plusLightButton;

    @InjectView(R.id.cartoon_reading_content_bottom_light_progress)
    SeekBar lightSeekBar;

    @InjectView(R.id.cartoon_reading_bottom_status_battery)
    BatteryView batteryView;

    @InjectView(R.id.cartoon_reading_bottom_status_net_mode)
    TextView netModeText;

    // True for portrait. It decides both the requested screen orientation and whether
    // toggleToolBar flips the bottom bar or the left float buttons; onCreate overwrites it from
    // preferences.
    private boolean portraitMode = true;

    @Override
    protected int getContentView() {
        return R.layout.act_cartoon_reading_h5;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getStatusBarColor(){
        return Color.parseColor("#191919");
    }

    @Override
    protected boolean keepPortrait() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cover panel's alpha is the darkness, and the seek bar position is its inverse
        // mapping: a stored lightness of 0.3 gives (0.5 - 0.3) / 0.005 = progress 40.
        float lightness = AppPreferences.getReaderPageLightness();
        coverPanel.setAlpha(lightness);
        lightSeekBar.setProgress((int)((0.5f - lightness)/0.005f));
        initViews();
        initWebView();
        portraitMode=AppPreferences.isCartoonReaderScreenOrientation();
        applyOrientation();
        initDrawer();
        // The book must be read before the menu fragment, read record and chapter list steps
        // below, because each of them uses it.
        book = (Book) getIntent().getSerializableExtra("book");
        findMenuFragment();
        bindMenuFragment();
        // loadReadRecord leaves readRecord non-null, and the chapter task is handed that same
        // object, so its changes to the record are seen by every later save.
        loadReadRecord();
        loadChapterList(readRecord);
        titleView.setText(book.getBookTitle());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The record is written on each pause, not only on destroy, using the pageIndex last
        // reported by the page.
        saveReadRecord();
    }

    @Override
    protected void onDestroy() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        // Gets -1 when the activity was started without an index, as with createIntent.
        int bookIndex = getIntent().getIntExtra("book_index", -1);
        BookShelfFragment.sendReadRecordEvent(book.getBookID(), bookIndex, this);
        if(coverPanel!=null){
            AppPreferences.setReaderPageLightness(coverPanel.getAlpha());
        }
        super.onDestroy();
        // This runs after super.onDestroy(): the WebView is detached from its parent and its
        // children are cleared before destroy() releases it.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * 显示隐藏阅读栏
     */
    private void toggleToolBar(){
        // Network mode and clock are refreshed on every toggle rather than on a timer, so they are
        // current whenever the bar appears.
        updateStatusInfo();
        View topNav = find(R.id.cartoon_reading_content_top_nav);
        toggleVisibility(topNav);
        // Portrait flips the bottom bar and landscape flips the left float buttons. In both cases
        // the light panel is hidden and the chapter controls follow the bar's new visibility.
        if (portraitMode) {
            View bottomNav = find(R.id.cartoon_reading_content_bottom_nav);
            toggleVisibility(bottomNav);
            if (bottomNav.getVisibility() == View.VISIBLE) {
                changeLightButton.setVisibility(View.GONE);
                changeChapterView.setVisibility(View.VISIBLE);
                progressChapterLayout.setVisibility(View.VISIBLE);
            } else {
                changeLightButton.setVisibility(View.GONE);
                changeChapterView.setVisibility(View.GONE);
                progressChapterLayout.setVisibility(View.GONE);
            }
        } else {
            View leftNav = find(R.id.cartoon_reading_content_left_floatButton);
            toggleVisibility(leftNav);
            if (leftNav.getVisibility() == View.VISIBLE) {
                changeLightButton.setVisibility(View.GONE);
                changeChapterView.setVisibility(View.VISIBLE);
                progressChapterLayout.setVisibility(View.VISIBLE);
            } else {
                changeLightButton.setVisibility(View.GONE);
                changeChapterView.setVisibility(View.GONE);
                progressChapterLayout.setVisibility(View.GONE);
            }
        }
        updateNightButton();
        // True when the top bar has just been hidden: the status bar is then hidden and the
        // immersive flags are reapplied. When the bar is shown, the status bar comes back with it.
        boolean visibility = topNav.getVisibility() != View.VISIBLE;
        try {
            if (visibility) {
                hideStatusBar();
                applyFullscreenFlags();
            } else {
                showStatusBar();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void applyFullscreenFlags()
    {
        try{
            // Below API 16 the value stays 0, so on API 11 to 15 the call below clears any earlier
            // system UI flags.
            int systemUiVisibility = 0;
            // API 19 and above hide both system bars in immersive mode, with content laid out
            // behind them; API 16 to 18 can only hide the navigation bar.
            if (Build.VERSION.SDK_INT >= 19)
            {
                systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE                //设置沉浸式
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE             //保持一个稳定不受系统控件变化情况的布局
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION    //将内容延伸到虚拟按键的位置
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION           //隐藏虚拟按键
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;        //将内容延伸到状态栏的位置
            }
            else if (Build.VERSION.SDK_INT >= 16)
            {
                systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;        //隐藏虚拟按键
            }
            if (Build.VERSION.SDK_INT >= 11)
            {
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Flips between VISIBLE and GONE; a view that is INVISIBLE becomes VISIBLE.
    private void toggleVisibility(View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void closeMenu() {
        drawer.closeMenu();
    }

    private void initViews() {
        // Read once so the drawer menu and the top bar can be pushed down below the status bar
        // area, which the full-screen content otherwise covers.
        int statusBarHeight = getStatusBarHeight();
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        hideStatusBar();
        applyFullscreenFlags();
        // post defers a second application of the flags until the view's message queue runs, after
        // the first layout pass.
        nextChapterAltButton.post(new Runnable(){
            @Override
            public void run(){
                applyFullscreenFlags();
            }
        });

        this.drawer.getMenuContainer().getChildAt(0).setPadding(0, statusBarHeight, 0, 0);
        ((RelativeLayout.LayoutParams) find(R.id.cartoon_reading_content_top_nav).getLayoutParams())
                .setMargins(0, statusBarHeight, 0, 0);

        backButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        plusLightButton.setOnClickListener(this);
        prevChapterAltButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        nextChapterAltButton.setOnClickListener(this);
        reduceLightButton.setOnClickListener(this);
        dirButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        readModeButton.setOnClickListener(this);
        prevChapterButton.setOnClickListener(this);
        nextChapterButton.setOnClickListener(this);
        orientationButton.setOnClickListener(this);
        chapterSeekBar.setOnSeekBarChangeListener(this);
        // State 8 is the only one acted on: the menu highlights the current chapter and hides its
        // retry button, and all other states are ignored.
        drawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                switch (newState) {
                    case 8:
                        if (menuFragment != null) {
                            menuFragment.highlightChapter(getCurrentChapterIndex());
                            menuFragment.hideRetryButton();
                        }
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });
        //隐藏留言按钮
        commentButton.setVisibility(View.GONE);
        lightSeekBar.setOnSeekBarChangeListener(this);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once; onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, filter);
    }

    private float downY, lastY;

    private int touchSlop;

    private boolean handleTouch(View v, MotionEvent event) {
        boolean isHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (centerArea == null) {
                    centerArea = createCenterArea(v.getWidth(), v.getHeight());
                }
                downY = event.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_UP:
                lastY = event.getY();
                if (downY >= centerArea.top && downY <= centerArea.bottom && (Math.abs(lastY - downY) < touchSlop)) {
                    toggleToolBar();
                    isHandled = true;
                }
                break;
        }
        return isHandled;
    }

    private RectF createCenterArea(int width, int height) {
        RectF area = new RectF();
        area.top = (height / 2) - (height / 8);
        area.bottom = (height / 2) + (height / 8);
        area.left = (width / 2) - (width / 8);
        area.right = (width / 2) + (width / 8);
        return area;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Uses the application context rather than the activity. Index 0 places the WebView
        // beneath the container's other children, such as the progress bar, which draw on top of
        // it.
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // HTTP caching is off, JavaScript and DOM storage are on and file access is off, so each
        // chapter page is fetched fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(new ReaderWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // Exposes ComicJsBridge to page scripts as window.comic, through which the injected script
        // reports pages and asks for chapter changes.
        webView.addJavascriptInterface(new ComicJsBridge(), "comic");
    }

    private void applyOrientation() {
        // A request is made only when the current one differs. For example, portraitMode true with
        // a landscape request switches to portrait, while an equal request is left alone.
        int screenOrientation = getRequestedOrientation();
        if (portraitMode) {
            if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    private void initDrawer() {
        DisplayMetrics dm = new DisplayMetrics();
        ScreenUtil.getDisplay(this).getMetrics(dm);
        int screenWidth = dm.widthPixels;
        drawer.setTouchMode(1);
        drawer.setTouchBezelSize(1);
        // The menu width equals the full screen width in pixels, so the open drawer covers the
        // whole reader.
        drawer.setMenuSize(screenWidth);
    }

    private void findMenuFragment() {
        try {
            // A lookup or cast failure is only logged and leaves menuFragment null, which every
            // later use checks for.
            if (menuFragment == null) {
                menuFragment = (CartoonMenuFragment) getSupportFragmentManager().findFragmentById(R.id.mdMenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindMenuFragment() {
        if (menuFragment != null) {
            menuFragment.setBook(book);
            menuFragment.setHideToggleBar(true);
        }
    }

    private void loadReadRecord() {
        try {
            // A DAO exception is only logged. Whether the DAO throws or returns null, the finally
            // block falls back to a fresh record for this book at chapter 0, page 0.
            readRecord = recordDao.getLastReadRecord(book.getBookID());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (readRecord == null) {
                readRecord = new ReadRecord();
                readRecord.setBookID(book.getBookID());
                readRecord.setChapterIndex(0);
                readRecord.setPageIndex(0);
            }
        }
        // pageIndex starts from the saved page, so a pause before the page reports any progress
        // writes the old value back.
        this.pageIndex = readRecord.getPageIndex();
    }

    // Empty and without a call to super, so nothing is written to outState for this activity or
    // its fragments.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == dirButton) {
            drawer.openMenu();
        } else if (v == lightButton) {
            // The light button swaps the bottom area between the brightness panel and the chapter
            // controls, then recolors the night icon to match.
            boolean isShow = changeLightButton.getVisibility() == View.VISIBLE;
            if (isShow) {
                changeLightButton.setVisibility(View.GONE);
                changeChapterView.setVisibility(View.VISIBLE);
                progressChapterLayout.setVisibility(View.VISIBLE);
            } else {
                changeLightButton.setVisibility(View.VISIBLE);
                changeChapterView.setVisibility(View.GONE);
                progressChapterLayout.setVisibility(View.GONE);
            }
            updateNightButton();
        } else if (v == readModeButton) {
        } else if (v == orientationButton) {
            // Flips the mode, applies it, then stores it so the next onCreate opens in the same
            // orientation.
            this.portraitMode = !this.portraitMode;
            applyOrientation();
            AppPreferences.setCartoonReaderScreenOrientation(this.portraitMode);
        } else if (v == commentButton) {
        } else if (v == moreButton) {
            // Passes this activity's simple class name as the source.
            startActivity(BookDetailsActivity.newIntentFromSource(this, book, this.getClass().getSimpleName()));
        } else if (v == reduceLightButton || v == plusLightButton) {

        } else if (v == prevChapterButton) {
            // The previous chapter is the current index minus one; at chapter 0 that is -1, so a
            // toast is shown instead. Nothing happens before the chapter list has arrived.
            if (readRecord != null && chapters != null && chapters.size() != 0) {
                int index = readRecord.getChapterIndex() - 1;
                if (index < 0) {
                    ToastUtil.show(this, "暂无上一章节!");
                } else {
                    loadChapter(chapters.get(index).getOnLineChapterInfo().getId());
                }
            }
        } else if (v == nextChapterButton) {
            if (readRecord != null && chapters != null && chapters.size() != 0) {
                // With 10 chapters and a current index of 9, the new index 10 is past the last
                // position 9, so the end toast is shown.
                int index = readRecord.getChapterIndex() + 1;
                if (index > chapters.size() - 1) {
                    ToastUtil.show(this, "已无下一章节!");
                } else {
                    loadChapter(chapters.get(index).getOnLineChapterInfo().getId());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle;
        // Back closes an open chapter drawer instead of leaving the activity. Repeated back events
        // and all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && drawer.isMenuVisible()) {
            closeMenu();
            isHandle = true;
        } else {
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    private int getCurrentChapterIndex() {
        return readRecord.getChapterIndex();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here; otherwise the bridge's own setProgress calls would echo back
        // as page jumps. Brightness maps progress p to alpha 0.5 - 0.005 p, so 40 gives 0.3.
        if (seekBar == lightSeekBar && fromUser) {
            float result = 0.5f - (seekBar.getProgress() * 0.005f);
            coverPanel.setAlpha(result);
        }else if(seekBar == chapterSeekBar && fromUser){
            // The page index goes straight to the page's setCurrentPage function as a javascript:
            // URL.
            setWebPage(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Lightness is persisted when the drag ends, not on each step.
        if (seekBar == lightSeekBar) {
            AppPreferences.setReaderPageLightness(coverPanel.getAlpha());
        }
    }

    private void loadChapterList(final ReadRecord record) {
        // run returns loadChapters(), which first records this book as the last one read when it
        // is in the primary category and has a non-empty id; onSuccess then hands the list to
        // handleChapters.
        new ChapterListTask(this, book, false) {
            @Override
            protected void onSuccess(ArrayList<ChapterInfo> o) throws Exception {
                handleChapters(o);
            }

            @Override
            public ArrayList<ChapterInfo> run() throws Exception {
                return loadChapters();
            }

            @Override
            public ArrayList<ChapterInfo> loadChapters() throws Exception {
                if (isPrimaryCategory() && StringUtil.isNotEmpty(getBookId())){
                    AppPreferences.setLastReadBookId(getBookId());
                }
                return super.loadChapters();
            }

            protected void handleChapters(ArrayList<ChapterInfo> chapters) throws Exception {
                // Because handleChapters belongs to the anonymous task, super here is the base
                // task's onSuccess, and it runs before anything else.
                super.onSuccess(chapters);
                // A null or empty list stops here, so chapters stays null and the chapter buttons
                // stay inactive.
                if (chapters == null || chapters.size() == 0) {
                    return;
                }
                // Starts from the URL of the recorded chapter; record is the same object as
                // readRecord.
                String url = chapters.get(record.getChapterIndex()).getOnLineChapterInfo().getUrl();
                String chapterId=getIntent().getStringExtra("startChapterId");
                // A requested start chapter overrides the saved one. For example, a saved index of
                // 2 with the requested id at index 5 sets index 5 and page 1; if the id is the
                // saved chapter, the saved page is kept.
                if(StringUtil.isNotEmpty(chapterId)){
                    for (int i=0; i<chapters.size(); i++){
                        if(chapters.get(i).getOnLineChapterInfo().getId().equalsIgnoreCase(chapterId)){
                            if (readRecord.getChapterIndex() != i){
                                readRecord.setChapterIndex(i);
                                readRecord.setPageIndex(1);
                            }
                            url=chapters.get(i).getOnLineChapterInfo().getUrl();
                            break;
                        }
                    }
                }
                webView.loadUrl(url);
                // Chapter numbers are shown one-based, so index 0 reads as 第1话.
                currChapterView.setText(String.format("第%d话", readRecord.getChapterIndex()+1));
                // Stored last, so chapter navigation and the bridge see the list only after the
                // first URL has been requested.
                CartoonReadingH5Activity.this.chapters = chapters;
            }
        }.execute();
    }

    private void fetchScript(String bookId) {
        // Fetches the script URL string for this book. An empty result leaves scriptUrl empty, so
        // the next finished page asks again.
        new BookStringTask(this, bookId) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleValue((String) o);
            }

            protected void handleValue(String v) throws Exception {
                super.onSuccess(v);
                if (StringUtil.isNotEmpty(v)) {
                    // Cached so later page loads inject the script directly without another fetch.
                    scriptUrl = v;
                    injectScript();
                }
            }
        }.execute();
    }

    @Override
    protected void onRetryButtonClick() {
        super.onRetryButtonClick();
        // retryUrl is set only by a main-frame load error, and the same URL is reloaded.
        if (StringUtil.isNotEmpty(retryUrl)) {
            webView.loadUrl(retryUrl);
        }
    }

    // Keeps navigation inside this WebView, turns main-frame failures into the retry view, stops
    // loads with SSL errors and injects the reader script after each page.
    private class ReaderWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // Any earlier error view is removed before the new URL loads. Returning true stops the
            // WebView from handling the URL itself, so a blank URL loads nothing.
            removeRetryView();
            if (url != null && url.trim().length() != 0) {
                view.loadUrl(url.trim());
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of sub-resources, such as single images, are ignored; only a failed page
            // load shows the retry view.
            if (!request.isForMainFrame()) return;
            retryUrl = view.getUrl();
            addRetryView(webContainer, new Exception(error.toString()));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // cancel() stops the load, so a page with a certificate error is not shown.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The first finished page triggers a fetch of the script URL; once it is known, each
            // later page gets the script injected directly.
            if (StringUtil.isEmpty(scriptUrl)) {
                fetchScript(book.getBookID());
            } else {
                injectScript();
            }
        }
    }

    private void selectChapterById(String chapterId) {
        // Scans every chapter, matching ids case-insensitively, and does not stop at the first
        // match. It requires chapters to be loaded.
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getOnLineChapterInfo().getId().equalsIgnoreCase(chapterId)) {
                // pageIndex resets to 0, so a pause during the switch saves the start of the new
                // chapter.
                pageIndex = 0;
                readRecord.setChapterIndex(i);
                String url = chapters.get(i).getOnLineChapterInfo().getUrl();
                webView.loadUrl(url);
            }
        }
    }

    private void setWebPage(int index){
        webView.loadUrl(String.format("javascript:setCurrentPage(%d)", index));
    }

    private void saveReadRecord() {
        try {
            // The page last stored in pageIndex and a formatted timestamp are written onto the
            // record before the DAO saves it; failures are only logged.
            readRecord.setPageIndex(pageIndex);
            readRecord.setLastReadDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            recordDao.saveReadRecord(readRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void injectScript() {
        // scriptTemplate wraps the URL in a javascript: snippet that appends a script element with
        // that src to the page body.
        String scriptString = String.format(scriptTemplate, scriptUrl);
        webView.loadUrl(scriptString);
    }

    // Public entry point that switches chapters by online chapter id.
    public void loadChapter(String chapterId){
        selectChapterById(chapterId);
    }

    // False until the first progress callback, which restores the saved page; later callbacks only
    // mirror the page's position.
    private boolean pageInfoReady;

    // Page script calls these methods on a WebView thread, not the UI thread, so each method posts
    // its work through postRunOnUi before touching views.
    private class ComicJsBridge {
        @JavascriptInterface
        @TargetApi(17)
        public void cartoonReadProgress(final int pageIndex, final int pageCount) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // The seek bar range follows the page count reported for the current chapter,
                    // so 30 pages gives a max of 30.
                    if (chapterSeekBar.getMax() != pageCount) {
                        chapterSeekBar.setMax(pageCount);
                    }
                    chapterSeekBar.setProgress(pageIndex);
                    if (!pageInfoReady) {
                        // First report: the page is asked to jump to the saved page, and
                        // "saved/total" is appended to the chapter label, for example 第3话, a tab,
                        // then 12/30.
                        webView.loadUrl(String.format("javascript:setCurrentPage(%d)", readRecord.getPageIndex()));
                        pageInfoText = currChapterView.getText().toString() + "\t" + readRecord.getPageIndex() + "/" + pageCount;
                        currChapterView.setText(pageInfoText);
                        indexText.setText(readRecord.getPageIndex() + "/" + pageCount);
                        pageInfoReady = true;
                    } else {
                        if (chapters != null && chapters.size() != 0) {
                            // %1d and %2d are minimum widths, not argument positions. Chapter
                            // index 2 with page 5 of 30 gives 第3话, a tab, then 5 / 30.
                            pageInfoText = String.format("第%d话\t%1d / %2d", readRecord.getChapterIndex()+1, pageIndex, pageCount);
                        } else {
                            pageInfoText = pageIndex + "/" + pageCount;
                        }
                        currChapterView.setText(pageInfoText);
                        indexText.setText(pageIndex + "/" + pageCount);
                        // Later reports store the page in pageIndex, which saveReadRecord writes
                        // on pause.
                        CartoonReadingH5Activity.this.pageIndex = pageIndex;
                    }
                }
            });
        }

        @JavascriptInterface
        @TargetApi(17)
        public void showCartoonToolBar() {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // Both the show and the hide request toggle, so each one flips whatever state
                    // the toolbar is in.
                    toggleToolBar();
                }
            });
        }

        @JavascriptInterface
        @TargetApi(17)
        public void hideCartoonToolBar() {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    toggleToolBar();
                }
            });
        }

        @JavascriptInterface
        @TargetApi(17)
        public void loadPreChapter() {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // performClick reuses the bounds checks and toasts of onClick.
                    prevChapterButton.performClick();
                }
            });
        }

        @JavascriptInterface
        @TargetApi(17)
        public void loadNextChapter() {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    nextChapterButton.performClick();
                }
            });
        }
    }

    private void updateNightButton() {
        boolean isNP = changeLightButton.getVisibility() == View.VISIBLE;
        // The night icon is tinted -1 while the brightness panel is shown, and with the col_529bff
        // color otherwise.
        nightIcon.setColorFilter(isNP ? (-1) : getResources().getColor(R.color.col_529bff));
    }

    private void updateStatusInfo() {
        if (NetworkUtil.isAvailable(this)) {
            // Any available network that is not Wi-Fi is labelled GPRS.
            netModeText.setText(NetworkUtil.isWifi(this) ? "WIFI" : "GPRS");
        } else {
            netModeText.setText("网络不通");
        }
        currTimeView.setText(DateUtil.formatDate(System.currentTimeMillis(), "HH:mm"));
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is shown for every value below 100 and hidden once loading reaches 100.
            if (newProgress == 100) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private BatteryReceiver batteryReceiver;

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

    // Set once in onCreate from the intent extra; every use of the book id here assumes it is
    // non-null.
    volatile Book book = null;

    // Non-null after loadReadRecord; its chapter index is the current chapter for navigation,
    // display and the drawer highlight.
    private ReadRecord readRecord = null;

    private CartoonMenuFragment menuFragment;

    // Current page within the chapter: seeded from the record, updated by the bridge, reset to 0
    // on a chapter switch and saved on pause.
    private int pageIndex;

    private String pageInfoText;

    private RectF centerArea = null;

    // URL of the page whose main-frame load failed; the retry button reloads it.
    private volatile String retryUrl = null;

    // Null until the chapter task returns a non-empty list.
    private ArrayList<ChapterInfo> chapters = null;

    private final String scriptTemplate = "javascript:(function(){var s=document.createElement('script');s.src=\"%s\";document.body.appendChild(s);})()";

    // Empty until fetched; while it is empty, each finished page starts a fetch.
    private String scriptUrl = "";
}
