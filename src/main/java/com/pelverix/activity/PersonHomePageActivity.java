/*
 * Shows one user's profile page. The header holds the nickname, intro, VIP and gender icons and
 * the avatar, and a blurred copy of the avatar fills the background. Below it is a paged grid of
 * that user's books. onCreate sizes the grid cells, builds the header and wires the grid and
 * scroll listener, then loads the profile only when a user id was passed; books are requested only
 * after that profile task finishes. As the grid scrolls, the scroll listener fades in the top bar
 * and asks for the next page, sharing pageNumber, loading, scrollOffset and scrollThreshold with
 * the load callbacks.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.PersonHomeAdapter;
import com.pelverix.recycler.OnItemClickListener;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.PersonHomePageUserInfo;
import com.pelverix.task.PersonHomePageTask2;
import com.pelverix.task.UserBookListTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.BitmapBlur;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.SkinColors;

import java.util.List;

import roboguice.inject.InjectView;

public class PersonHomePageActivity extends SupperActivity implements View.OnClickListener, OnItemClickListener {
    /**
     * Static, so once onCreate sets it to 4 on a tablet it stays 4 for every later instance in the
     * process; nothing sets it back to 3.
     */
    private static int spanCount = 3;

    /**
     * The "userID" extra key must match the one onCreate reads.
     */
    public static Intent createIntent(Context context, String userId) {
        Intent intent = new Intent(context, PersonHomePageActivity.class);
        intent.putExtra("userID", userId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_person_hp;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
    @InjectView(R.id.person_hp_rv)
    RecyclerView bookRecycler;
    PersonHomeAdapter adapter;
    private String userId; // 用户id
    private String userIconUrl;
    private LinearLayout headerRootLayout;
    @InjectView(R.id.act_person_hp_back)
    ImageView backButton;
    @InjectView(R.id.act_person_hp_experience)
    ImageView experienceButton;
    private Bitmap blurredBitmap;// 模糊图片
    @InjectView(R.id.act_person_hp_bg)
    ImageView backgroundImage;
    private ImageView sexIcon;
    private TextView descView;
    private ImageView userIconView;
    private TextView nickNameView;
    private ImageView vipIcon;
    @InjectView(R.id.act_person_hp_title)
    TextView titleView;
    /**
     * Set in onCreate to 312/1080 of the screen width, so a 1080-px-wide screen gives 312. It is
     * used both to narrow the grid cells and to size the header spacers.
     */
    private int headerHeight = 0;
    /*整体区域滑动距离总和*/
    private int scrollOffset;
    @InjectView(R.id.act_person_occlusion)
    View occlusionView;
    @InjectView(R.id.act_person_hp_bar_layout)
    RelativeLayout barLayout;
    /**
     * RGB parts of the action-bar background, filled by initTheme. The scroll listener pairs them
     * with a changing alpha. They stay 0 when no user id was given.
     */
    private int themeRed;
    private int themeBlue;
    private int themeGreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In full-screen mode the bar layout would sit under the status bar, so on Lollipop and
        // later it is padded down by the status bar height.
        if (PlatformUtil.isAtLeastLollipop()){
            int statusBarHeight = getStatusBarHeight();
            getWindow().setStatusBarColor(PlatformUtil.resolveStatusBarColor(true));
            barLayout.setPadding(0,statusBarHeight,0,0);
        }

        userId = getIntent().getStringExtra("userID");

        backButton.setOnClickListener(this);
        experienceButton.setOnClickListener(this);

        // Must run before the item width and the GridLayoutManager read spanCount.
        if (SupperApplication.isTablet(SupperApplication.getInstance())) {
            spanCount = 4;
        }
        int width = ScreenUtil.getDisplay(this).getWidth();

        // Example: with a 1080-px screen, headerHeight is 312 and a phone's itemWidth is (1080 -
        // 312 - 0) / 3 = 256. The spacing term is multiplied by zero and adds nothing.
        headerHeight = Math.round((312 * SupperApplication.getScreenWidth() / 1080.0F));
        int itemWidth = (width - headerHeight - 0 * (spanCount - 1)) / spanCount;
        adapter = new PersonHomeAdapter(this, itemWidth);

        // Needs the adapter created first, since it calls addHeaderView. It also needs
        // headerHeight set, because the spacer width is derived from it.
        initHeader();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        // Header positions take the whole row; every book takes one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean b = adapter != null && adapter.isHeaderPosition(position);
                return b ? spanCount : 1;
            }
        });
        bookRecycler.setLayoutManager(gridLayoutManager);

        adapter.setOnItemClickListener(this);

        bookRecycler.setAdapter(adapter);

        bookRecycler.addOnScrollListener(scrollListener);
        // The experience button shows only when this config value is exactly 1.
        if (AppPreferences.getUmengConfig().getA7() == 1) {
            experienceButton.setVisibility(View.VISIBLE);
        } else {
            experienceButton.setVisibility(View.GONE);
        }

        // With an empty id nothing is loaded and initTheme is skipped, so the theme colour fields
        // keep their default of 0.
        if (!StringUtil.isEmpty(userId)) {
            loadUserInfo();
            initTheme();
        }

    }

    /**
     * Page last loaded with at least one book; an empty result leaves it unchanged, so the next
     * scroll-triggered load asks for the same page again.
     */
    private int pageNumber=1;

    /**
     * Set in onPreExecute and cleared at the end of onFinally, so a second loadBooks call made
     * while a request is running returns at once.
     */
    private boolean loading = false;

    private void loadBooks(String userId, int pageNumber, final boolean showDialog) {
        if (loading) return;
        new UserBookListTask(PersonHomePageActivity.this, pageNumber, userId) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onBooks((List<Book>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loading = true;
                if (showDialog) {
                    PersonHomePageActivity.this.showProgressDialog("正在拉取书籍...");
                }
            }

            // getType() is used here as the requested page: page 1 replaces the grid's data, later
            // pages append. An empty or null list returns before pageNumber is updated.
            protected void onBooks(List<Book> items) throws Exception {
                super.onSuccess(items);
                if (items == null || items.size() == 0) {
                    return;
                }
                if (getType() == 1) {
                    adapter.clearData();
                }
                for (Book book : items) {
                    adapter.addItem(book, null);
                }
                PersonHomePageActivity.this.pageNumber = getType();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (showDialog) {
                    PersonHomePageActivity.this.closeProgressDialog();
                }
                // Book count before this page, assuming 15 per page. Example: on page 3 this is
                // 30; if the adapter now holds 42 books, 12 inserts are announced from position 30
                // plus the header count. When nothing was added the count is not larger and no
                // notification is sent.
                int lastItemSize = (getType() - 1) * 15;
                if (adapter != null) {
                    int oldBookCount = adapter.getDataCount();
                    if (getType() == 1) {  // 第一页
                        // Page 1 may have replaced all rows, so the whole set is refreshed instead
                        // of a range.
                        adapter.notifyDataSetChanged();
                    } else {
                        if (oldBookCount > lastItemSize) {
                            adapter.notifyItemRangeInserted(lastItemSize + adapter.getHeaderCount(), oldBookCount - lastItemSize);
                        }
                    }
                }
                loading = false;
            }
        }.execute();
    }

    /**
     * Books are requested from onFinally, so they load whether or not the profile request
     * succeeded, always starting again at page 1 with a progress dialog.
     */
    private void loadUserInfo() {
        new PersonHomePageTask2(this, userId) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onUserInfo((PersonHomePageUserInfo) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                PersonHomePageActivity.this.showProgressDialog("正在加载...");
            }

            protected void onUserInfo(PersonHomePageUserInfo items) throws Exception {
                super.onSuccess(items);
                if (items != null) {
                    userIconUrl = items.getUserIconURL();
                    showUserInfo(items);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                PersonHomePageActivity.this.closeProgressDialog();
                pageNumber = 1;
                loadBooks(userId, pageNumber, true);
            }
        }.execute();
    }

    /**
     * An empty intro falls back to fixed text. A non-VIP hides the VIP icon. Gender "1" picks the
     * man icon, an empty gender hides the icon, and any other value picks the woman icon.
     */
    private void showUserInfo(PersonHomePageUserInfo info) {
        if (info != null) {
            nickNameView.setText(info.getNickName());
            if (StringUtil.isEmpty(info.getIntro())) {
                descView.setText("为乐趣而阅");
            } else {
                descView.setText(info.getIntro());
            }

            if (info.isVip()) {
                vipIcon.setImageResource(R.drawable.user_vip_high);
            } else {
                vipIcon.setVisibility(View.GONE);
            }

            if ("1".equals(info.getGender())) {
                sexIcon.setImageResource(R.drawable.icon_user_hp_man);
            } else if (StringUtil.isEmpty(info.getGender())) {
                sexIcon.setVisibility(View.GONE);
            } else {
                sexIcon.setImageResource(R.drawable.icon_user_hp_woman);
            }

            String userIconURL = info.getUserIconURL();
            if (StringUtil.isNotEmpty(userIconURL)) {
                loadUserIcon(userIconURL);
            }
        }
    }

    /**
     * The cache file name comes from the MD5 of the URL, so the same URL always maps to the same
     * file under the conf directory.
     */
    private void loadUserIcon(String userIconURL) {
        String userIconURLMd5 = MD5Util.toMd5(userIconURL);
        String userIconFile = PathUtil.confDir + "user_" + userIconURLMd5 + ".jpgx";
        ImageLoadTask task = new ImageLoadTask(this, userIconURL, userIconFile) {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                super.onSuccess(bitmap);
                if (bitmap != null) {
                    // Kept in a field, not a local, so onDestroy can recycle it.
                    blurredBitmap = BitmapBlur.blur(PersonHomePageActivity.this, 25.0f, bitmap);
                    userIconView.setImageBitmap(bitmap);
                    backgroundImage.setImageBitmap(blurredBitmap);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Clearing the bitmap first makes the default resource replace anything shown
                // before.
                userIconView.setImageBitmap(null);
                userIconView.setImageResource(R.drawable.ic_user_default);
            }
        };

        task.execute();
    }

    /**
     * Skips a bitmap that is already recycled and nulls the field, so a second call does nothing.
     */
    private void recycleBlurBitmap() {
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
        }
        blurredBitmap = null;
    }

    /**
     * Builds the grid's header row and keeps its child views in fields that showUserInfo fills
     * later.
     */
    private void initHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_person_home_page, null);
        sexIcon = (ImageView) headerView.findViewById(R.id.iv_user_hp_sex);
        descView = (TextView) headerView.findViewById(R.id.tv_person_hp_desc);

        userIconView = (ImageView) headerView.findViewById(R.id.act_person_hp_user_icon);
        vipIcon = (ImageView) headerView.findViewById(R.id.act_person_hp_iv_vip);
        vipIcon.setOnClickListener(this);

        nickNameView = (TextView) headerView.findViewById(R.id.tv_user_hp_nick_name);

        TextView leftView = (TextView) headerView.findViewById(R.id.tv_person_hp_cut_left);
        TextView rightView = (TextView) headerView.findViewById(R.id.tv_person_hp_cut_right);
        headerRootLayout = (LinearLayout) headerView.findViewById(R.id.header_person_hp_root_layout);

        if (PlatformUtil.isAtLeastLollipop()){
            // The header starts below the 50dp bar plus the status bar, because the bar overlays
            // the top of the list.
            int padding = ScreenUtil.dip2px(this,50) + getStatusBarHeight();
            headerRootLayout.setPadding(0,padding,0,0);
        }


        // Spacer views are headerHeight/6 wide and 1 px high; with headerHeight 312 each is 52 px.
        int itemWidth = headerHeight / 6;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, 1);
        leftView.setLayoutParams(lp);
        rightView.setLayoutParams(lp);

        adapter.addHeaderView(headerView);

        // Height is known only after layout, so this listener runs before the first draw and then
        // removes itself. scrollThreshold is the header height less 40dp, and the occlusion view
        // gets the same height. Until then the threshold is 0.
        headerRootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int top = ScreenUtil.dip2px(PersonHomePageActivity.this, 40);
                headerRootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                scrollThreshold = headerRootLayout.getHeight() - top;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) occlusionView.getLayoutParams();
                params.height=scrollThreshold;
                occlusionView.setLayoutParams(params);

                return true;
            }
        });

    }

    /**
     * position counts the header rows too, so it is shifted by getHeaderCount() to index the book
     * data; clicks on the header give a negative value and are ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null) {
            return;
        }
        int fixBookPosition = position - adapter.getHeaderCount();
        if(fixBookPosition<0){
            return;
        }
        Book item = (Book) adapter.getItem(fixBookPosition).getData();
        String bookID = item.getBookID();
        String bookName = item.getBookTitle();
        if (StringUtil.isEmpty(bookID)) {
            ToastUtil.show(this, "data is error");
            return;
        }
        // The activity's simple class name is passed on as the source screen.
        Intent intent = BookDetailsActivity.newIntentById(this, bookID, bookName,getClass().getSimpleName());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clear();
        }
        recycleBlurBitmap();
    }

    /**
     * The experience screen gets whatever nickname the header shows now, which is empty if the
     * profile has not loaded yet.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == experienceButton) {
            String toUserName = nickNameView.getText().toString();
            startActivity(UserExperienceActivityNew.newIntentForUser(this, userId, userIconUrl, toUserName));
        } else if (v == vipIcon) {
            Intent intent = VIPZoneActivity.createIntent(this);
            startActivity(intent);
        }

    }

    /**
     * lastTextColor remembers the tint last applied, so updateTitleBar re-tints only when the
     * colour changes. It starts at 0.
     */
    private int titleColor;
    private int transparentColor;
    private int lastTextColor;

    private void initTheme() {
        int colorInt = SkinColors.getActionBarBg();
        titleColor = SkinColors.getActionBarTitleColor();
        // Opaque white, used for the title and icons while the bar is still fading in.
        transparentColor = Color.parseColor("#FFFFFF");
        themeRed = Color.red(colorInt);
        themeBlue = Color.blue(colorInt);
        themeGreen = Color.green(colorInt);
    }

    /**
     * Visibility is set on every scroll event, but the text and icon tint change only when
     * textColor differs from the last one applied.
     */
    private void updateTitleBar(int textColor, boolean isShowTitle) {
        if (isShowTitle) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (textColor != lastTextColor) {
            titleView.setTextColor(textColor);
            backButton.setColorFilter(textColor);
            experienceButton.setColorFilter(textColor);
            lastTextColor = textColor;
        }
    }

    private int scrollThreshold = 0;


    /**
     * Adds each dy to scrollOffset and divides by scrollThreshold. Example: with a threshold of
     * 500, an offset of 250 gives progress 0.5 and alpha 127, with the title hidden and white
     * icons. Past 1.0 the bar is fully opaque and the title shows in the theme title colour.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollOffset += dy;
            float progress=scrollOffset / (scrollThreshold * 1.0F);
            int alpha;
            if (progress > 1.0f) {
                alpha = 255;
                updateTitleBar(titleColor, true);
            } else {
                alpha = (int) (255.0f * progress);
                updateTitleBar(transparentColor, false);
            }
            // Color.argb takes red, green, blue in that order, so green and blue are passed as
            // shown.
            int   color= Color.argb(alpha,themeRed,themeGreen,themeBlue);
            barLayout.setBackgroundColor(color);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Despite its name this is the total item count, including header rows, so the check
            // below means the very last row is visible.
            int visibleItemCount = gridLayoutManager.getItemCount();
            // 滑到底部且当前页已满（每页15本）时加载下一页
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && gridLayoutManager.findLastVisibleItemPosition() == visibleItemCount - 1) {
                if(!loading){
                    int last = adapter.getDataCount();
                    // A new page is requested only when the book count is a multiple of 15,
                    // meaning the last page was full. Example: 30 books requests pageNumber+1, but
                    // 37 stops there. With 0 books, 0 % 15 is 0, so pageNumber+1 is still
                    // requested.
                    if(last%15==0){
                        loadBooks(userId,pageNumber+1,false);
                    }
                }
            }
        }
    };
}
