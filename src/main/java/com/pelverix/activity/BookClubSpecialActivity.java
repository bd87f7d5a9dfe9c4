/*
 * Shows a book's club page in one of two modes, chosen by the launching intent's action: a seek
 * mode that lists posts for a search title, and a comment mode that lists comments for a given
 * BookClub. The static factories build those intents. onActionBarCreate reads them into bookId,
 * bookTitle and bookCoverUrl, and onCreate, the bottom button, loadCoverBitmap and sharing then
 * act on those fields, so the action bar must be created before they are used. A two-tab ViewPager
 * holds comment fragments whose sort orders depend on the mode, and EVENT_REFRESH_COMMENTS makes
 * every fragment reload from the top. Non-cartoon books in comment mode get a share item that
 * shares the cover loaded in the background, or the app icon as a fallback.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.FragmentBookClubSpecialAdapterNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.CommentOrderType;
import com.pelverix.enums.PostOrderType;
import com.pelverix.fragment.BookClubCommentFragment;
import com.pelverix.model.BookClub;
import com.pelverix.util.PathUtil;
import com.pelverix.widget.ViewPagerIndicator;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

public class BookClubSpecialActivity extends SupperActivity
{

    /**
     * Event code handled in executeEvent; when it arrives, every fragment held by the pager
     * adapter reloads from the top.
     */
    public static final int EVENT_REFRESH_COMMENTS = 101;

    @InjectView(R.id.act_act_book_club_special_indicator)
    ViewPagerIndicator indicator;

    @InjectView(R.id.act_book_club_special_viewPager)
    ViewPager viewPager;

    @InjectView(R.id.act_book_club_special_bottom_layout)
    View bottomLayout;

    @InjectView(R.id.act_book_club_special_llLayout)
    TextView bottomText;

    /**
     * Intent actions that pick the mode. An intent with neither action gets the comment-mode tabs
     * in setupViewPager but sets none of the book fields in onActionBarCreate.
     */
    private static final String ACTION_SEEK = "seek";

    private static final String ACTION_COMMENT = "comment";

    /**
     * 去找书页面Intent
     */
    public static Intent createSeekIntent(Context context, String keywords)
    {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        // Seek mode carries only the search text under "title"; no book id is passed, so bookId
        // ends up null.
        intent.setAction(ACTION_SEEK);
        intent.putExtra("title", keywords);
        return intent;
    }

    /**
     * 评论帖Intent
     */
    public static Intent createCommentIntent(Context context, BookClub book)
    {
        // isCartoon defaults to false, so a comment page opened this way shows the share item.
        return createCommentIntent(context, book, false);
    }

    /**
     * 评论帖Intent
     * 
     * @param isCartoon
     *            是否是动漫书
     * @return intent
     */
    public static Intent createCommentIntent(Context context, BookClub book, boolean isCartoon)
    {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        intent.setAction(ACTION_COMMENT);
        Bundle bundle = new Bundle();
        // The book travels as a Serializable under "data" and is unpacked in onActionBarCreate,
        // where its id, title and cover URL become the page state.
        bundle.putSerializable("data", book);
        bundle.putBoolean("isCartoon", isCartoon);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 当前页面是否是"去找书模式"
     */
    public boolean isSeekMode()
    {
        // Reads the action on every call rather than caching it, so it reflects whatever intent
        // getIntent() returns at that moment.
        return ACTION_SEEK.equals(this.getIntent().getAction());
    }

    /**
     * 获取书Id
     */
    public String getBookId()
    {
        // An empty id becomes null; in seek mode bookId is set to null outright, so this returns
        // null there.
        return (StringUtil.isEmpty(bookId) ? null : bookId);
    }

    /**
     * 获取求书条件
     */
    public String getBookTitle()
    {
        // Holds the search text in seek mode and the book title in comment mode; an empty value
        // becomes null.
        return (StringUtil.isEmpty(bookTitle) ? null : bookTitle);
    }

    private String bookId, bookTitle;

    private String bookCoverUrl;

    /**
     * Created once in onCreate and reused by onActionBarClick for every share.
     */
    private ShareHelper shareHelper;

    @Override
    protected int getContentView()
    {
        return R.layout.act_book_club_special;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The bottom bar is always made visible; its label and its click target depend on the
        // mode.
        bottomLayout.setVisibility(View.VISIBLE);
        setupViewPager();
        if (isSeekMode())
            bottomText.setText("发布书荒");
        else
            bottomText.setText("发表评论");
        bottomLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Temporary users are sent to login whatever the mode. Otherwise seek mode opens
                // the page for posting a request, and comment mode opens the comment editor with
                // this book's id and title.
                if (isTempUser())
                    startActivity(LoginActivityNew.createIntent(BookClubSpecialActivity.this));
                else if (isSeekMode())
                    startActivity(BookClubIssuedSeekBookActivity.newIntent(BookClubSpecialActivity.this));
                else
                    startActivity(CommentsAddActivity.createIntent(BookClubSpecialActivity.this, bookId, bookTitle));
            }
        });

        if (shareHelper == null)
        {
            shareHelper = new ShareHelper(this);
        }
        // Loading runs in the background and fills coverBitmap later, so a share tapped before it
        // finishes uses the fallback icon.
        loadCoverBitmap();
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        boolean isCartoon = false;
        // Besides building the menu, this fills bookId, bookTitle and bookCoverUrl from the
        // intent; other methods read them afterwards.
        if (ACTION_COMMENT.equals(this.getIntent().getAction()))//评论帖
        {
            BookClub book = (BookClub) getIntent().getSerializableExtra("data");
            isCartoon = getIntent().getBooleanExtra("isCartoon", false);
            bookId = book.getBookId();
            bookTitle = book.getBookTitle();
            bookCoverUrl = book.getBookCoverURL();
        }
        else if (ACTION_SEEK.equals(this.getIntent().getAction()))//去找书
        {
            bookId = null;
            bookTitle = getIntent().getStringExtra("title");
        }
        ActionBarMenu abm = new ActionBarMenu(bookTitle);
        // The clickable share view is added only for non-cartoon books in comment mode; seek mode
        // and cartoon books get a title-only bar.
        if (!isSeekMode() && !isCartoon)
        {
            List<ActionBarMenu.ItemView> itemViews = new ArrayList<ActionBarMenu.ItemView>();
            ActionBarMenu.ItemView gvmItem = new ActionBarMenu.ItemView(getTopShareView());
            gvmItem.setClickable(true);
            itemViews.add(gvmItem);
            abm.setItems(itemViews);
        }

        return abm;
    }

    @Override
    public void onActionBarClick(View v)
    {
        super.onActionBarClick(v);
        // When no cover has loaded, a compressed copy of the app icon is stored in coverBitmap, so
        // it is built at most once and recycled in onDestroy.
        if (coverBitmap == null)
            coverBitmap = ImageUtil.compressImage(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_shuxiang), 32);
        String shareTitle = shareHelper.buildShareTitle(bookTitle);
        // The share URL depends on bookId alone; the title is built from bookTitle.
        String shareUrl = ShareHelper.buildShareUrl(bookId);
        shareHelper.setShareContent(shareTitle, shareUrl, coverBitmap);
        shareHelper.setBookId(bookId);
        shareHelper.show();
    }

    @Override
    public void executeEvent(BaseEvent event)
    {
        super.executeEvent(event);
        if (event != null)
        {
            int what = event.getWhat();
            switch (what)
            {
                case EVENT_REFRESH_COMMENTS:
                    // The refresh is posted to the UI thread. Each guard returns quietly when the
                    // pager, its adapter or the fragment list is missing or empty.
                    postRunOnUi(new UITask()
                    {
                        @Override
                        public void run()
                        {
                            if (viewPager == null) return;

                            PagerAdapter pagerAdapter = viewPager.getAdapter();
                            if (pagerAdapter == null) return;

                            if (pagerAdapter instanceof FragmentBookClubSpecialAdapterNew)
                            {
                                List<BookClubCommentFragment> list = ((FragmentBookClubSpecialAdapterNew) pagerAdapter).getFragments();
                                if (list == null || list.size() <= 0) return;

                                for (BookClubCommentFragment bcFragment : list)
                                {
                                    bcFragment.onTopRefresh();
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    private void setupViewPager()
    {
        // titles and orderTypes are matched by index, so the first tab uses the first order type:
        // New then Hot posts in seek mode, Hot then All comments otherwise.
        int[] orderTypes = null;
        List<String> titles;
        if (ACTION_SEEK.equals(this.getIntent().getAction()))
        {
            titles = Arrays.asList("最新", "最热");
            orderTypes = new int[] { PostOrderType.New.getOrder(), PostOrderType.Hot.getOrder() };
        }
        else
        {
            titles = Arrays.asList("热门", "全部");
            orderTypes = new int[] { CommentOrderType.Hot.getOrder(), CommentOrderType.All.getOrder() };
        }
        viewPager.setAdapter(new FragmentBookClubSpecialAdapterNew(this.getSupportFragmentManager(), orderTypes));
        indicator.setTabTitles(titles);
        // Binds the tab indicator to the pager, starting on the first tab.
        indicator.setViewPager(viewPager, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share SDK, so share flows that return through onActivityResult
        // reach it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap coverBitmap;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        recycleCoverBitmap();
    }

    private void recycleCoverBitmap()
    {
        // The isRecycled check means a bitmap is recycled at most once, and the reference is then
        // dropped.
        if (coverBitmap != null && !coverBitmap.isRecycled()) coverBitmap.recycle();
        coverBitmap = null;
    }

    private void loadCoverBitmap()
    {
        String localURL, remoteURL;
        // Nothing is loaded in seek mode, where bookId is null, or when the book has no cover URL.
        if (StringUtil.isEmpty(bookId)) return;

        if (StringUtil.isEmpty(bookCoverUrl)) return;

        // The requested width is 120 dp, converted to pixels for this screen.
        int imageWidth = ScreenUtil.dip2px(this, 120);
        remoteURL = bookCoverUrl;
        // The local file path is derived from bookId, so each book gets its own local file
        // alongside the remote URL.
        localURL = PathUtil.getBookCoverPath(bookId);

        ImageLoadTask task = new ImageLoadTask(this, remoteURL, localURL)
        {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception
            {
                // Only the compressed copy is kept, and it is what onActionBarClick shares.
                coverBitmap = ImageUtil.compressImage(bitmap, 32);
            }
        };
        task.setImageWidth(imageWidth);
        task.execute();
    }

}
