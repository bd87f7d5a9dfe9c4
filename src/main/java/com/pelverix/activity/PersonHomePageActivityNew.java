/*
 * Shows a user's profile page as one ListView, either the signed-in user's own page or someone
 * else's. A profile header, a card row (own page only) and a recent-books strip are added as list
 * headers, and comment rows come from the adapter below them. onCreate runs in a fixed order:
 * isSelf is set before initHeaderViews decides whether to add the card row, and the colors are
 * parsed before initStatusBar and the scroll listener use them. PersonHomePageTask fills the
 * headers and the adapter. Meanwhile a pre-draw listener records the header height that the scroll
 * listener uses to fade in the top bar's background.
 */
package com.pelverix.activity;

import api.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.PersonHomeAdapter2;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.BookClub;
import com.pelverix.model.PHCommentEmptyItem;
import com.pelverix.model.PHCommentInfo;
import com.pelverix.model.PersonHomePageLookAllItem;
import com.pelverix.model.PersonHomePageResult;
import com.pelverix.model.SettingLineItemB;
import com.pelverix.model.StringItem;
import com.pelverix.model.User;
import com.pelverix.model.UserItem;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.PersonHomePageTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

public class PersonHomePageActivityNew extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Builds the launch intent; the "userId" extra is read back in onCreate and decides whose page
     * is loaded.
     */
    public static Intent createIntent(Context context, String userId) {
        Intent intent = new Intent(context, PersonHomePageActivityNew.class);
        intent.putExtra("userId", userId);
        return intent;
    }

    private static final int REQUEST_CODE_EDIT_PROFILE = 101;

    /**
     * Shared by every instance and starts at 100, so lookAllItemId is fixed once at class load to
     * the counter's first value.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(100);

    /**
     * Id passed to the "look all" comment row that showComments appends when more than three
     * comments exist.
     */
    private static final int lookAllItemId = ID_GENERATOR.getAndIncrement();

    private PersonHomeAdapter2 adapter;

    private String userId;

    /**
     * True when the page being shown belongs to the signed-in user; set once in updateUserState
     * and read by most display and click logic.
     */
    private boolean isSelf;

    private View headView;

    private LinearLayout rootLayout, collectLayout, noteLayout, seriesLayout, experiencesLayout;

    private CircleImageView userIconView;

    private ImageView userIconFlagView;

    private TextView nickNameView, descView, readTimeView, readBookNumView, praiseNumView;

    private LinearLayout bookCommentLayout, lookAllLayout, bookTitleLayout;

    private TextView bookTitleView, dividerView, dividerBottomView;

    /**
     * Header holding three book slots, the section title, the dividers and the "look all" link.
     */
    private View bookListHeader;

    @InjectView(R.id.person_hp_rv_new)
    ListView listView;
    @InjectView(R.id.act_person_hp_bar_layout_new)
    RelativeLayout barLayout;
    @InjectView(R.id.act_person_hp_back_new)
    ImageView backButton;
    @InjectView(R.id.act_person_hp_title_new)
    TextView titleView;
    @InjectView(R.id.act_person_hp_experience_new)
    ImageView experienceButton;
    @InjectView(R.id.act_person_occlusion_new)
    View occlusionView;

    @Override
    protected int getContentView() {
        return R.layout.act_person_hp_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are only bound after super.onCreate, so listeners are attached after
        // it.
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(this);
        experienceButton.setOnClickListener(this);
        userId = getIntent().getStringExtra("userId");
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this);
        // Must run before initHeaderViews, because that method adds the card row only when isSelf
        // is already true.
        updateUserState();
        // Must run before initStatusBar, which builds the status bar color from the fields set
        // here.
        initColors();
        initStatusBar();
        initHeaderViews();
        loadHomePage();
    }

    /**
     * Compares the signed-in user's id with the requested one; with nobody signed in, an empty id
     * is compared, so isSelf ends up false.
     */
    private void updateUserState() {
        User user = AppPreferences.getLoginUser();
        String currentUserId = user == null ? "" : user.getUserID();
        isSelf = currentUserId.equals(userId);
        if (isSelf) {
            experienceButton.setVisibility(View.VISIBLE);
            PlatformUtil.onEventWithParam("Person_Home_PV", "我的主页");
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the bar, so the title layout
            // does not shift between own and other pages.
            experienceButton.setVisibility(View.INVISIBLE);
            PlatformUtil.onEventWithParam("Person_Home_PV", "Ta的主页");
        }
    }

    private void loadHomePage() {
        // A progress dialog is shown before the request and closed in onFinally, so it is
        // dismissed whether the load succeeds or fails.
        new PersonHomePageTask(this, userId, isSelf) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                onResult((PersonHomePageResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载...");
            }

            protected void onResult(PersonHomePageResult result) throws Exception {
                // The base onSuccess is invoked here because the override above forwards to this
                // method instead of calling it.
                super.onSuccess(result);
                // A null result leaves the header views and the comment list untouched.
                if (result != null) {
                    UserItem user = result.getUser();
                    showUserInfo(user, result.isvip());
                    showStatistics(result);
                    showBooks(result.getBooks());
                    showComments(result.getComments());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Tints the VIP flag orange for VIP users and grey otherwise, and falls back to a default
     * intro when the user's intro is empty.
     */
    private void showUserInfo(UserItem userInfo, boolean isVip) {
        if (userInfo != null) {
            if (isVip) {
                userIconFlagView.setColorFilter(0xfff59739);
            } else {
                userIconFlagView.setColorFilter(0xffd1d1d1);
            }
            String newNick = userInfo.getNick();
            nickNameView.setText(newNick);
            String newDesc = StringUtil.isEmpty(userInfo.getIntro()) ? "阅见好书，心有余香" : userInfo.getIntro();
            descView.setText(newDesc);
            loadUserIcon(userInfo.getIcon());
        }
    }

    private void loadUserIcon(String userIconURL) {
        if (StringUtil.isEmpty(userIconURL)) {
            userIconView.setImageResource(R.drawable.ic_user_default);
        } else {
            String iconUrl = ApiClient.generateUrl(userIconURL);
            // The cache file name comes from the MD5 of the full URL, so each distinct icon URL
            // gets its own cache file and a changed icon is fetched anew.
            String fileKey = "user_" + MD5Util.toMd5(iconUrl) + ".jpgx";
            String cacheFileName = PathUtil.getImageCacheDir() + fileKey;
            new ImageLoadTask(this, iconUrl, cacheFileName) {
                @Override
                protected void onSuccess(Bitmap bitmap) throws Exception {
                    super.onSuccess(bitmap);
                    // A failed download leaves whatever image the view already had.
                    if (bitmap != null) {
                        userIconView.setImageBitmap(bitmap);
                    }
                }
            }.execute();
        }
    }

    private void showStatistics(PersonHomePageResult result) {
        // Read time is turned from seconds into whole hours by integer division, so the value is
        // truncated: 5399 seconds shows as 1.
        int hour = result.getReadTimes() / 3600;
        readTimeView.setText(String.format("%d", hour));
        readBookNumView.setText(String.format("%d", result.getReadBooks()));
        praiseNumView.setText(String.format("%d", result.getPraises()));
    }

    private void showBooks(List<BookItem> books) {
        // With no books, the whole book section is hidden, dividers included.
        if (books == null || books.size() == 0) {
            bookCommentLayout.setVisibility(View.GONE);
            lookAllLayout.setVisibility(View.GONE);
            bookTitleLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            dividerBottomView.setVisibility(View.GONE);
        } else {
            // The strip has room for three books, so the "look all" link appears only when there
            // are more; with exactly three it stays hidden.
            if (books.size() > 3) {
                lookAllLayout.setVisibility(View.VISIBLE);
            } else {
                lookAllLayout.setVisibility(View.GONE);
            }
            bookCommentLayout.setVisibility(View.VISIBLE);
            bookTitleLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            dividerBottomView.setVisibility(View.VISIBLE);
            // Own page lists followed book communities and other users' pages list recent reading,
            // so the section title changes to match.
            String titleText = isSelf ? "关注的书评区" : "最近阅读";
            bookTitleView.setText(titleText);
            if (books.size() == 1) {
                // 只有一本书时显示在中间位置
                showBookItem(1, books.get(0));
            } else {
                // Fills slots 0, 1 and 2 in order; with two books only slots 0 and 1 are filled,
                // and the loop stops after the third book.
                for (int i = 0; i < books.size(); i++) {
                    if (i > 2) {
                        break;
                    }
                    showBookItem(i, books.get(i));
                }
            }
        }
    }

    /**
     * Expects bookCommentLayout's child at index to be a RelativeLayout whose first child is the
     * cover image and second is the title. Only the slots that are filled are made visible.
     */
    private void showBookItem(int index, BookItem item) {
        if (bookCommentLayout != null) {
            RelativeLayout bookItemView = (RelativeLayout) bookCommentLayout.getChildAt(index);
            bookItemView.setVisibility(View.VISIBLE);
            ImageView coverView = (ImageView) bookItemView.getChildAt(0);
            TextView titleView = (TextView) bookItemView.getChildAt(1);
            titleView.setText(item.getTitle().trim());
            loadBookCover(item.getImg(), coverView);
            // Captures the book fields for the click handler below so that it does not depend on
            // later changes to the layout.
            final BookClub bookClub = new BookClub();
            bookClub.setBookId(item.getId());
            bookClub.setBookTitle(item.getTitle());
            bookClub.setBookCoverURL(item.getImg());
            bookClub.setCartoon(item.isCartoonBook());
            bookItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // On one's own page a tap opens the book's community page in a web view
                    // through a token-check URL. On someone else's page it opens book details
                    // tagged with a source marker.
                    if (isSelf) {
                        String checkUrl = "http://m.reader.example/client/community/home/";
                        String url = RespURLInfo.makeCheckTokenUrl(checkUrl, bookClub.getBookId());
                        intent = WebViewActivity.newIntent(PersonHomePageActivityNew.this, bookClub.getBookTitle(), url, false);
                    } else {
                        intent = BookDetailsActivity.newIntentById(PersonHomePageActivityNew.this, item.getId(), item.getTitle(), this.getClass().getSimpleName());
                        PersonHomePageActivityNew.putSfToIntent(SF.create("022"), intent);
                    }
                    startActivity(intent);
                }
            });
        }
    }

    private void loadBookCover(String imgURL, ImageView coverView) {
        if (StringUtil.isEmpty(imgURL)) {
            coverView.setImageResource(R.drawable.ic_book_default);
        } else {
            try {
                // The CDN-adjusted URL serves as both the load URL and the cache key. Any
                // exception while loading falls back to the default cover.
                String appendStr = ApiClient.appendUrlForCDN(imgURL);
                ImageLoaderUtil.displayDefaultImage(appendStr, appendStr, coverView, R.drawable.ic_book_default);
            } catch (Exception ex) {
                coverView.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

    private void showComments(List<PHCommentInfo> comments) {
        // A section title row is always appended first. It is followed by either an empty
        // placeholder or up to three comments, plus a "look all" row when there are more than
        // three.
        String titleText = isSelf ? "我的评论" : "TA的评论";
        // Items are appended to the adapter rather than replacing it, so each call adds another
        // set of rows.
        adapter.addItem(new StringItem(titleText), null);
        if (comments == null || comments.size() == 0) {
            adapter.addItem(new PHCommentEmptyItem(), null);
        } else {
            for (int i = 0; i < comments.size(); i++) {
                if (i > 2) {
                    break;
                }
                PHCommentInfo item = comments.get(i);
                adapter.addItem(item, null);
            }
            if (comments.size() > 3) {
                adapter.addItem(new PersonHomePageLookAllItem(lookAllItemId), null);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initHeaderViews() {
        // Header views go in this order: profile header, then the card row (own page only), then
        // the book strip. onItemClick depends on this count when it maps positions to adapter
        // indexes.
        headView = LayoutInflater.from(this).inflate(R.layout.head_ph_new_list, null);
        rootLayout = (LinearLayout) headView.findViewById(R.id.head_ph_new_root_layout);
        userIconView = (CircleImageView) headView.findViewById(R.id.head_ph_new_user_icon);
        userIconFlagView = (ImageView) headView.findViewById(R.id.head_ph_new_user_icon_flag_iv);
        nickNameView = (TextView) headView.findViewById(R.id.head_ph_new_user_nick_name);
        descView = (TextView) headView.findViewById(R.id.head_ph_new_user_desc);
        readTimeView = (TextView) headView.findViewById(R.id.head_ph_new_read_time);
        readBookNumView = (TextView) headView.findViewById(R.id.head_ph_new_read_book_num);
        praiseNumView = (TextView) headView.findViewById(R.id.head_ph_new_praise_num);
        listView.addHeaderView(headView);
        // The listener fires before every draw and keeps headHeight and the occlusion view in step
        // with the header's current height.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        if (isSelf) {
            View cardListView = LayoutInflater.from(this).inflate(R.layout.head_ph_card_list, null);
            collectLayout = (LinearLayout) cardListView.findViewById(R.id.head_ph_card_user_collect);
            collectLayout.setOnClickListener(this);
            noteLayout = (LinearLayout) cardListView.findViewById(R.id.head_ph_card_user_note);
            noteLayout.setOnClickListener(this);
            seriesLayout = (LinearLayout) cardListView.findViewById(R.id.head_ph_card_user_series);
            seriesLayout.setOnClickListener(this);
            experiencesLayout = (LinearLayout) cardListView.findViewById(R.id.head_ph_card_user_experiences);
            experiencesLayout.setOnClickListener(this);
            listView.addHeaderView(cardListView);
        }
        bookListHeader = LayoutInflater.from(this).inflate(R.layout.head_ph_book_list, null);
        dividerView = (TextView) bookListHeader.findViewById(R.id.head_ph_bk_divider_view);
        dividerBottomView = (TextView) bookListHeader.findViewById(R.id.head_ph_bk_divider_bottom_view);
        bookTitleView = (TextView) bookListHeader.findViewById(R.id.head_ph_bk_title_tv);
        bookTitleLayout = (LinearLayout) bookListHeader.findViewById(R.id.head_ph_bk_title_layout);
        bookCommentLayout = (LinearLayout) bookListHeader.findViewById(R.id.head_ph_bk_comment_parent_layout);
        lookAllLayout = (LinearLayout) bookListHeader.findViewById(R.id.head_ph_bk_look_all_layout);
        lookAllLayout.setOnClickListener(this);
        listView.addHeaderView(bookListHeader);
        // The adapter is set after all headers are added so that the list includes them.
        adapter = new PersonHomeAdapter2(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == experienceButton) {
            // The edit screen is started with REQUEST_CODE_EDIT_PROFILE so that onActivityResult
            // can refresh the header when it returns OK.
            startAfterRefresh(UserEditPersonalDataActivity.createIntent(this), REQUEST_CODE_EDIT_PROFILE);
            PlatformUtil.onEvent(this, "Person_Edit");
        } else if (view == collectLayout) {
            Intent intent = NewBookListActivity.createBookCollectedIntent(this, 0, "我的收藏");
            putSfToIntent(SF.create("023"), intent);
            // A request code of -1 tells startAfterRefresh to use startActivity instead of
            // startActivityForResult.
            startAfterRefresh(intent, -1);
            PlatformUtil.onEvent(this, "Person_Collect");
        } else if (view == noteLayout) {
            startAfterRefresh(UserNotesListActivity.newIntent(this), -1);
            PlatformUtil.onEvent(this, "Person_Note");
        } else if (view == seriesLayout) {
            startAfterRefresh(UserOwnBookListActivity.newIntent(this), -1);
            PlatformUtil.onEvent(this, "Person_Booklist");
        } else if (view == experiencesLayout) {
            startAfterRefresh(UserExperienceActivityNew.newIntent(this), -1);
            PlatformUtil.onEvent(this, "Person_Exp");
        } else if (view == lookAllLayout) {
            Intent intent;
            if (isSelf) {
                intent = FollowMoreActivity.createIntent(this);
                PlatformUtil.onEventWithParam("Person_Card_More", "我的书评区");
            } else {
                intent = OtherUserBookShelfActivity.createIntent(this, userId);
                PlatformUtil.onEventWithParam("Person_Card_More", "最近阅读");
            }
            // This link opens its screen at once, with no login check, unlike the card entries
            // above.
            startActivity(intent);
        }
    }

    /**
     * Runs a login check first, then reloads the header from stored user data, then opens the
     * target. The target opens only if the check reports success.
     */
    private void startAfterRefresh(final Intent intent, final int requestCode) {
        new CheckLoginTask(this) {
            @Override
            protected void onSuccess(Void o) throws Exception {
                onResult(o);
            }

            protected void onResult(Void aVoid) throws Exception {
                super.onSuccess(aVoid);
                refreshCurrentUser();
                if (requestCode == -1) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapter != null) {
            // List positions count the header views, so they are subtracted: on one's own page
            // with three headers, position 3 maps to adapter index 0.
            int newIndex = i - listView.getHeaderViewsCount();
            if (newIndex >= 0) {
                Object obj = adapter.getItemWrapper(newIndex).getData();
                // Section titles, separators and the empty placeholder are not clickable. Any
                // other row is either the "look all" row or a comment.
                if (obj != null && !(obj instanceof SettingLineItemB) && !(obj instanceof StringItem) && !(obj instanceof PHCommentEmptyItem)) {
                    if (obj instanceof PersonHomePageLookAllItem) {
                        if (isSelf) {
                            PlatformUtil.onEventWithParam("Person_Card_More", "我的评论");
                        } else {
                            PlatformUtil.onEventWithParam("Person_Card_More", "Ta的评论");
                        }
                        startActivity(PersonHomePageCommentListActivity.createIntent(this, userId));
                    } else {
                        PHCommentInfo info = (PHCommentInfo) obj;
                        openComment(info);
                    }
                }
            }
        }
    }

    /**
     * Chooses the screen by comment type: types 0 and 1 open a web page through a token-check URL,
     * 2 and 3 open the discussion comment view, and any other type opens the special view with its
     * chapter name.
     */
    private void openComment(PHCommentInfo commentInfo) {
        if (commentInfo != null) {
            int commentType = commentInfo.getCommentType();
            String commentId = commentInfo.getId();
            Intent intent;
            String sourceClass = PersonHomePageActivityNew.class.getName();
            if (commentType == 0 || commentType == 1) {
                String checkUrl = "http://m.reader.example/client/community/detail/postId/";
                String url = RespURLInfo.makeCheckTokenUrl(checkUrl, commentId);
                intent = WebViewActivity.newIntent(this, commentInfo.getName(), url, false);
            } else if (commentType == 2 || commentType == 3) {
                intent = DiscussDetailActivity.createCommentIntent(this, commentId, sourceClass);
            } else {
                intent = DiscussDetailActivity.createSpecialIntent(this, commentId, commentInfo.getChapterName(), sourceClass);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pre-draw listener that was added in initHeaderViews, so it no longer runs on
        // this activity's views after destroy.
        rootLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if (adapter != null) {
            adapter.destroy();
        }
    }

    // 计算头部布局高度
    protected int headHeight = 0;

    /**
     * Makes the occlusion view as tall as the header's root layout. Returning true lets the
     * current draw go ahead.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            headHeight = rootLayout.getHeight();
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) occlusionView.getLayoutParams();
            layoutParams.height = headHeight;
            occlusionView.setLayoutParams(layoutParams);
            return true;
        }
    };

    // 颜色值(主题)
    private int colorRed, colorBlue, colorGreen;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            // Once the first header has scrolled out of view, the bar is fully opaque and shows
            // the title.
            if (listView.getFirstVisiblePosition() > 0) {
                int alpha = 255;
                int color = Color.argb(alpha, colorRed, colorGreen, colorBlue);
                barLayout.setBackgroundColor(color);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                View topView = listView.getChildAt(0);
                if (topView != null) {
                    // Alpha grows with how far the first header has scrolled up: with headHeight
                    // 600 and a top of -150, k is 0.25 and alpha is 63.
                    int top = Math.abs(topView.getTop());
                    float k = top / (headHeight * 1.0f);
                    int alpha = (int) (k * 255);
                    int color = Color.argb(alpha, colorRed, colorGreen, colorBlue);
                    barLayout.setBackgroundColor(color);
                }
            }
        }
    };

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void initStatusBar() {
        if (PlatformUtil.isAtLeastJellyBean()) {
            // Because the activity is full screen, the content is padded by the status bar height
            // so it starts below the status bar. On Lollipop and later the bar is also tinted with
            // the theme color.
            int height = getStatusBarHeight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.argb(255, colorRed, colorGreen, colorBlue));
            }
            getGlobalView().setPadding(0, height, 0, 0);
        }
    }

    // 初始化颜色
    private void initColors() {
        // The theme color's channels are stored separately so that the scroll listener can rebuild
        // it with any alpha.
        int color = Color.parseColor("#529bff");
        colorRed = Color.red(color);
        colorBlue = Color.blue(color);
        colorGreen = Color.green(color);
        occlusionView.setBackgroundColor(color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only after a successful return from the profile editor, and only on one's own
        // page.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_PROFILE) {
            if (isSelf) {
                refreshCurrentUser();
            }
        }
    }

    /**
     * Rebuilds the header from locally stored login and VIP data instead of calling the server. A
     * user counts as VIP when the stored VIP free time is above zero.
     */
    private void refreshCurrentUser() {
        User user = AppPreferences.getLoginUser();
        if (user != null) {
            UserItem userItem = new UserItem();
            userItem.setNick(user.getNickName());
            userItem.setId(user.getUserID());
            userItem.setIntro(user.getUserIntro());
            userItem.setIcon(user.getUserIconURL());
            VipInfo vipInfo = AppPreferences.getVipInfo();
            boolean isvip = false;
            if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                isvip = true;
            }
            showUserInfo(userItem, isvip);
        }
    }

}
