/*
 * Shows an author's profile header and a paged list of their books inside one ListView. A header
 * view holds the author info and animated waves, and a footer serves as the loading indicator.
 * onCreate wires the header, footer, theme colour and adapter, then loadPage fetches page 1. The
 * scroll listener asks for the next page when the footer comes into view, and it fades the top bar
 * in as the header scrolls away. Page views, book views and book clicks are written as stat
 * records and platform events, each tagged with the author name.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.BooleanFlags;
import com.pelverix.model.BookAuthorResult;
import com.pelverix.model.KeyWordSearchAuthor;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.AuthorBooksTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.ExpandableSpanTextView;
import com.pelverix.widget.wave.WaveLayer;
import com.pelverix.widget.wave.WaveView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class AuthorHomePageActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Builds the launch intent. onCreate reads the author name back from the same "authorName"
     * extra, and the name serves both as the query for AuthorBooksTask and as the stat keyword.
     */
    public static Intent newIntent(Context context, String authorName) {
        Intent intent = new Intent(context, AuthorHomePageActivity.class);
        intent.putExtra("authorName", authorName);
        return intent;
    }

    @InjectView(R.id.author_home_page_list)
    ListView listView;

    @InjectView(R.id.author_home_page_bar_layout)
    RelativeLayout barLayout;

    @InjectView(R.id.author_home_page_back_iv)
    ImageView backImage;

    @InjectView(R.id.author_home_page_title_tv)
    TextView titleView;

    private BookListAdapter adapter;

    /**
     * A ListView position, counting header and footer rows, that is set in onScroll and equals
     * adapter.getCount() exactly when the footer row is on screen.
     */
    private int lastVisibleIndex;

    private String authorName;

    /**
     * RGB channels of the theme colour, filled by initThemeColors and recombined with a varying
     * alpha to tint the top bar.
     */
    private int red;
    private int blue;
    private int green;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // With one header and one footer, 20 books occupy positions 0 to 21. When the footer
            // is visible, first + visible is 22, so lastVisibleIndex is 20 and matches getCount().
            // The next page then loads once scrolling stops, unless the last result marked the
            // list as ended.
            if (lastVisibleIndex == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
                // 最后一条可见
                if (!loadEnd) {
                    loadPage(page + 1, false);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            visibleEnd = firstVisibleItem + visibleItemCount;
            // Each scroll callback passes the visible range, from first to last position; repeats
            // are filtered inside reportVisibleBooks.
            reportVisibleBooks(firstVisibleItem, visibleEnd - 1);
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;


            // Once the header has scrolled fully off screen, the bar is opaque and shows the
            // title. The status bar keeps whatever colour it was last given while the header was
            // visible.
            if (listView.getFirstVisiblePosition() > 0) {
                // 如果滚动到中间位置进行顶栏颜色处理
                int alpha = 255;
                int bgColor = Color.argb(alpha, red, green, blue);
                barLayout.setBackgroundColor(bgColor);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                View firstVisibleView = listView.getChildAt(0);
                if (firstVisibleView != null) {
                    // 如果在顶部,根据滚动距离,控制背景颜色透明度
                    float rate = Math.abs(firstVisibleView.getTop()) / (headerHeight * 1.0f);
                    int alpha = (int) (rate * 255);
                    int bgColor = Color.argb(alpha, red, green, blue);
                    barLayout.setBackgroundColor(bgColor);
                    if (PlatformUtil.isAtLeastLollipop()) {
                        getWindow().setStatusBarColor(bgColor);
                    }
                }
            }

        }
    };

    /**
     * Book view de-duplication state. visibleEnd is the exclusive end of the latest visible range,
     * positions between reportedFrom and reportedTo are skipped, and the keys of reportedBookIds
     * are the book ids already reported; its values are always empty strings.
     */
    private int visibleEnd = -1;
    private int reportedFrom = -1, reportedTo = -1;
    private Map<String, String> reportedBookIds = new HashMap<>();

    /**
     * Master book id taken from the latest result that carried one. It is sent back to
     * AuthorBooksTask on later pages and used to flag the matching row.
     */
    private String masterBookId;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_author_home_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorName = getIntent().getStringExtra("authorName");
        // The page view record is built after authorName is read, because buildStatRecord puts the
        // name into the page params.
        SFHelper.addToDB(buildStatRecord(StatActionType.view, StatPageType.page_self.name(), null));
        PlatformUtil.onEventWithParam("Search_Author_PV", authorName);

        // On Lollipop and later the window is full screen with a transparent status bar, so the
        // bar is pushed down by the status bar height.
        if (PlatformUtil.isAtLeastLollipop()) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();
            rp.topMargin = statusBarHeight;
            barLayout.setLayoutParams(rp);
        }

        backImage.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        // Header and footer are added before setAdapter. addHeader must run before the waveView
        // calls below, because it is what assigns waveView.
        addHeader();
        addFooter();

        initThemeColors();

        waveView.setOrientation(WaveView.Orientation.UP);
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);

        // Three layered waves span the screen width, each with its own height, colour, alpha and
        // two integer settings passed to WaveLayer.
        int color = Color.parseColor("#ffffff");
        // 根据屏幕宽度,动态计算生成 波形
        WaveLayer waveLayer1 = new WaveLayer(SupperApplication.getScreenWidth(), ScreenUtil.dip2px(this, 26f), 15, 10, color);
        WaveLayer waveLayer2 = new WaveLayer(SupperApplication.getScreenWidth(), ScreenUtil.dip2px(this, 13f), 13, 30, Color.parseColor("#30ffffff"));
        WaveLayer waveLayer3 = new WaveLayer(SupperApplication.getScreenWidth(), ScreenUtil.dip2px(this, 26f), 10, 50, Color.parseColor("#50ffffff"));

        waveView.addWave(waveLayer1);
        waveView.addWave(waveLayer2);
        waveView.addWave(waveLayer3);

        // Only the first page shows a progress dialog. The scroll listener is attached after the
        // adapter exists, because both of its callbacks read the adapter.
        loadPage(page, true);
        listView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks arrive as ListView positions. Subtracting the header count gives the adapter
        // index, and the header (negative) and the footer (index getCount()) are ignored.
        position = position - listView.getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        BookItem bi = (BookItem) adapter.getWrapper(position).getData();
        SFHelper.addToDB(buildStatRecord(StatActionType.click, "书籍_item", bi.buildParamsMap()));
        PlatformUtil.onEventWithParam("Search_Author_Book_Click", bi.getTitle());
        startActivity(BookDetailsActivity.newIntentById(this, bi.getId(), bi.getTitle(), getClass().getSimpleName()));
    }

    private void initThemeColors() {
        // The channels are split once so the scroll handler can rebuild this colour with any
        // alpha.
        int themeColor = Color.parseColor("#529bff");
        red = Color.red(themeColor);
        blue = Color.blue(themeColor);
        green = Color.green(themeColor);
    }

    private CircleImageView authorIcon;
    private TextView authorNameView;
    private ExpandableSpanTextView descView;
    private WaveView waveView;
    private TextView booksNumView;
    private LinearLayout rootLayout;

    /**
     * Inflates the author header and keeps its child views for showAuthorInfo. It registers
     * preDrawListener so that headerHeight tracks the laid-out height; onDestroy removes that
     * listener.
     */
    private void addHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.header_author_home_page, null);
        authorIcon = (CircleImageView) header.findViewById(R.id.header_author_hp_icon);
        authorNameView = (TextView) header.findViewById(R.id.header_author_hp_name);
        descView = (ExpandableSpanTextView) header.findViewById(R.id.header_author_hp_desc);
        descView.setLineSpace(ScreenUtil.dip2px(this, 10f));
        waveView = (WaveView) header.findViewById(R.id.header_author_hp_wave);
        booksNumView = (TextView) header.findViewById(R.id.header_author_hp_books_num);
        rootLayout = (LinearLayout) header.findViewById(R.id.header_author_hp_root_layout);

        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(preDrawListener);
        listView.addHeaderView(header);
    }

    /**
     * Stays 0 until the first pre-draw pass; onScroll divides the header's offset by it.
     */
    protected int headerHeight = 0;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            headerHeight = rootLayout.getHeight();
            return true;
        }
    };

    View footerView = null;
    int footerHeight = 0;

    /**
     * Creates the footer once and measures it while detached to learn its height. A negative
     * bottom padding of that height hides it, and it is added as not selectable.
     */
    private void addFooter() {
        if (inflater == null) {
            loadInflater();
        }
        if (this.footerView == null) {
            this.footerView = inflater.inflate(R.layout.refresh_footer_2, null);
            measureView(this.footerView);
        }
        footerHeight = this.footerView.getMeasuredHeight();
        this.footerView.setPadding(0, 0, 0, footerHeight * -1);
        this.footerView.invalidate();

        listView.addFooterView(this.footerView, null, false);
    }

    /**
     * Measures a detached view with unconstrained width. Height is exact when the layout params
     * give a positive size and unconstrained otherwise, so wrap_content resolves to the natural
     * height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private static final int STATE_FOOTER_LOADING = 2;
    private static final int STATE_FOOTER_IDLE = 3;

    /**
     * LOADING clears the negative padding to reveal the footer; IDLE restores the padding to hide
     * it again.
     */
    private void updateFooterState(int state) {
        if (state==STATE_FOOTER_LOADING) {
            footerView.setPadding(0, 0, 0, 0);

            try {
                // offSet is 0 or more once the last visible position reaches the last book row.
                // For example, 1 header, 20 books and last visible 21 give 21 - 1 - 19 = 1, so the
                // list jumps to position 21, which is the footer.
                int offSet = listView.getLastVisiblePosition() - listView.getHeaderViewsCount() - (adapter.getCount() - 1);
                if (offSet >= 0) {
                    int lastResultPos = listView.getHeaderViewsCount() + adapter.getCount() + listView.getFooterViewsCount() - 1;
                    listView.setSelection(lastResultPos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (state==STATE_FOOTER_IDLE) {
            footerView.setPadding(0, 0, 0, footerHeight * -1);
        }
    }

    private boolean loading;

    /**
     * Fetches page p of the author's books. The loading flag drops calls made while a request is
     * in flight, and onFinally clears it.
     */
    private void loadPage(final int p, final boolean showProgress) {
        if (loading) {
            return;
        }
        loading = true;
        new AuthorBooksTask(this, authorName, p, masterBookId) {
            @Override
            protected void onSuccess(final BookAuthorResult bookAuthorResult) throws Exception {
                handleResult(bookAuthorResult);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress) {
                    AuthorHomePageActivity.this.showProgressDialog("请稍后...");
                }
                // Every page except the first uses the footer indicator; the first page relies on
                // the optional dialog instead.
                if (getPageNum() != 1) {
                    AuthorHomePageActivity.this.updateFooterState(STATE_FOOTER_LOADING);
                }
            }

            // Page 1 also fills the header. The page counter and loadEnd change only here, so a
            // failed request leaves page unchanged and the next scroll asks for the same page
            // again.
            protected void handleResult(BookAuthorResult bookAuthorResult) throws Exception {
                super.onSuccess(bookAuthorResult);
                if (bookAuthorResult != null) {
                    if (getPageNum() == 1) {
                        AuthorHomePageActivity.this.showAuthorInfo(bookAuthorResult.getTotalBooks(), bookAuthorResult.getAuthor());
                    }
                    if (StringUtil.isNotEmpty(bookAuthorResult.getMasterBookId())) {
                        AuthorHomePageActivity.this.masterBookId = bookAuthorResult.getMasterBookId();
                    }
                    List<BookItem> books = bookAuthorResult.getBooks();
                    for (int i = 0; i < books.size(); i++) {
                        BookItem bi = books.get(i);
                        // A book is flagged true when its id equals masterBookId, which may have
                        // just been updated from this same result.
                        AuthorHomePageActivity.this.adapter.addItem(bi, new BooleanFlags(bi.getId().equals(AuthorHomePageActivity.this.masterBookId)));
                    }
                    AuthorHomePageActivity.this.adapter.notifyDataSetChanged();
                    AuthorHomePageActivity.this.page = getPageNum();
                    AuthorHomePageActivity.this.loadEnd = bookAuthorResult.isEnd();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (showProgress) {
                    AuthorHomePageActivity.this.closeProgressDialog();
                }
                if (getPageNum() != 1) {
                    AuthorHomePageActivity.this.updateFooterState(STATE_FOOTER_IDLE);
                }
                AuthorHomePageActivity.this.loading = false;
            }
        }.execute();
    }

    private boolean loadEnd;

    /**
     * Fills the header texts, the bar title and the icon from the author record; nothing changes
     * when the record is null. booksNum is the result's total count, not the number of loaded
     * rows.
     */
    private void showAuthorInfo(int booksNum, KeyWordSearchAuthor kwsa) {
        if (kwsa == null) {
            return;
        }
        authorNameView.setText(kwsa.getAuthor());
        descView.setText(kwsa.getIntro());
        booksNumView.setText(String.format("全部作品(%d)", booksNum));
        titleView.setText(kwsa.getAuthor());
        ImageLoaderUtil.displayPubImage(kwsa.getIcon(), authorIcon, R.drawable.ic_user_default_author);
    }

    private int page = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destroy();
        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        // Detaches the pre-draw listener that addHeader registered on the same view tree.
        vto.removeOnPreDrawListener(preDrawListener);
    }

    /**
     * start and end are ListView positions that include the header. Positions inside
     * reportedFrom..reportedTo are skipped, and with both at -1 every non-negative position
     * passes. Header and footer positions fall outside the adapter range and are skipped. Each
     * book id is reported once per activity instance through reportedBookIds.
     */
    private void reportVisibleBooks(int start, int end) {
        if (reportedFrom == start && reportedTo == end) {
            return;
        }
        if (adapter.getCount() == 0) {
            return;
        }

        for (int i = start; i <= end; i++) {
            if (i < reportedFrom || i > reportedTo) {
                int position = i - listView.getHeaderViewsCount();
                if (position >= adapter.getCount() || position < 0) {
                    continue;
                }

                try {
                    BookItem bi = (BookItem) adapter.getWrapper(position).getData();
                    if (!reportedBookIds.containsKey(bi.getId())) {
                        PlatformUtil.onEventWithParam("Search_Author_Book_PV", bi.getTitle());
                        SFHelper.addToDB(buildStatRecord(StatActionType.view, "书籍_item", bi.buildParamsMap()));
                        reportedBookIds.put(bi.getId(), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Every record uses the author page type and the parent page, with the author name as the
     * keyword in the JSON page params. Action params are serialized with Gson only when they are
     * given.
     */
    public StatRecord buildStatRecord(StatActionType at, String target, Object actionParams) {
        StatRecord sr = StatRecord.getNewInstance();
        sr.setPage(StatPageType.zuo_zhe_zhu_ye.name());
        sr.setParentPage(getParentPage());
        sr.setAction(at.name());
        if (actionParams != null) {
            sr.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        Map<String, String> pageParams = new HashMap<>();
        pageParams.put("keyword", authorName);
        sr.setPageParams(GsonUtil.getGson().toJson(pageParams));
        sr.setTarget(target);
        return sr;
    }
}
