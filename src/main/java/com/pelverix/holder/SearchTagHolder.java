/*
 * Shows a recommendation block for a category or tag that matched a search: a header, a look-all
 * link, and up to three books with cover and title. A null getCats() marks the result as a
 * category and a non-null one as a tag; that choice sets the header word, the screen the look-all
 * link opens, and the event ids and page labels recorded on clicks. Clicking any of the three
 * covers or titles opens that book's details page. When the host is a BookSearchActivity, each
 * handled click also stores a stat record through SFHelper and sends a platform event. Binding
 * sets titles and covers, while a refresh resets only the titles.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.model.KeyWordSearchTagRst;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;

import java.util.List;

public class SearchTagHolder extends BaseItemViewHolder implements View.OnClickListener {

    private TextView headerTitleView, lookAllView;
    ImageView coverView1, coverView2, coverView3;
    TextView titleView1, titleView2, titleView3;

    public SearchTagHolder(View parentView, Context context) {
        super(parentView, context);
    }

    @Override
    protected void initViews(View rootView) {
        headerTitleView = findView(R.id.item_book_search_ct_title);
        lookAllView = findView(R.id.item_book_search_ct_look_all);
        // Look-all, the three covers and the three titles all share this holder as their click
        // listener, and onClick tells them apart by identity.
        lookAllView.setOnClickListener(this);

        coverView1 = (ImageView) rootView.findViewById(R.id.item_hot_0_iv_1);
        coverView1.setOnClickListener(this);
        coverView2 = (ImageView) rootView.findViewById(R.id.item_hot_0_iv_2);
        coverView2.setOnClickListener(this);
        coverView3 = (ImageView) rootView.findViewById(R.id.item_hot_0_iv_3);
        coverView3.setOnClickListener(this);

        titleView1 = (TextView) rootView.findViewById(R.id.item_hot_0_title_1);
        titleView1.setOnClickListener(this);
        titleView2 = (TextView) rootView.findViewById(R.id.item_hot_0_title_2);
        titleView2.setOnClickListener(this);
        titleView3 = (TextView) rootView.findViewById(R.id.item_hot_0_title_3);
        titleView3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (getItem().getData() instanceof KeyWordSearchTagRst) {
            KeyWordSearchTagRst user = (KeyWordSearchTagRst) getItem().getData();

            if (v == lookAllView) {
                // A category opens its details page from a SmallCategory built from the result's
                // id and name; a tag opens the tag view with its categories and id.
                if (user.getCats() == null) {
                    //进入分类详情页
                    SmallCategory smallCategory = new SmallCategory();
                    smallCategory.setId(user.getId());
                    smallCategory.setName(user.getName());
                    getContext().startActivity(ClassifyDetailsActivity.newIntent(getContext(), smallCategory));
                } else {
                    //进入分类列表页
                    getContext().startActivity(ClassifyDetailsActivity.newIntentWithTag(getContext(), user.getCats(), user.getId()));
                }

                // Stats are written only when the host is BookSearchActivity, and the page label
                // and event id follow the same category-or-tag split.
                if (getContext() instanceof BookSearchActivity) {
                    BookSearchActivity bookSearchActivity = (BookSearchActivity) getContext();
                    String eventId = null;
                    String pageName = null;
                    if (user.getCats() == null) {//分类
                        pageName = "分类_全部_button";
                        eventId = "Search_Result_Type_Click";
                    } else {//标签
                        pageName = "标签_全部_button";
                        eventId = "Search_Result_Label_Click";
                    }
                    SFHelper.addToDB(bookSearchActivity.createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_jie_guo.name(), pageName, user, bookSearchActivity.getKeyWordParams()));

                    // The event parameter is the result name plus _更多, e.g. Fantasy_更多 for a
                    // result named Fantasy.
                    PlatformUtil.onEventWithParam(eventId, user.getName() + "_更多");
                }

            } else {
                int index = -1;
                // Cover n and title n both map to book index n-1, so either view opens the same
                // book.
                if (v == coverView1 || v == titleView1) {
                    index = 0;
                } else if (v == coverView2 || v == titleView2) {
                    index = 1;
                } else if (v == coverView3 || v == titleView3) {
                    index = 2;
                }

                List<BookItem> bookItemList = user.getBooks();

                // The size check keeps index inside the list, so a slot with no book ignores the
                // click; e.g. with two books, slot three (index 2) fails 1 >= 2.
                if (bookItemList != null && bookItemList.size() != 0 && (bookItemList.size() - 1) >= index) {
                    BookItem item = bookItemList.get(index);
                    // The host's simple class name is the source tag passed to the details page.
                    Intent intent = BookDetailsActivity.newIntentById(getContext(), item.getId(), item.getTitle(), getContext().getClass().getSimpleName());
                    getContext().startActivity(intent);

                    if (getContext() instanceof BookSearchActivity) {
                        BookSearchActivity bookSearchActivity = (BookSearchActivity) getContext();
                        String eventId = null;
                        String pageName = null;
                        if (user.getCats() == null) {//分类
                            pageName = "分类_item";
                            eventId = "Search_Result_Type_Click";
                        } else {//标签
                            pageName = "标签_item";
                            eventId = "Search_Result_Label_Click";
                        }
                        // Unlike look-all, this record carries the clicked book's parameter map
                        // instead of the tag result.
                        SFHelper.addToDB(bookSearchActivity.createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_jie_guo.name(), pageName, item.buildParamsMap(), bookSearchActivity.getKeyWordParams()));
                        // The event parameter is the result name and the book title joined by an
                        // underscore.
                        PlatformUtil.onEventWithParam(eventId, user.getName() + "_" + item.getTitle());
                    }
                }
            }
        }

    }

    @Override
    protected void onBindItem() {
        bindTitle();
        loadCovers();
    }

    /**
     * Binds up to three covers; slots beyond the list length show the default image.
     */
    private void loadCovers() {
        if ((getItem().getData() instanceof KeyWordSearchTagRst)) {
            KeyWordSearchTagRst user = (KeyWordSearchTagRst) getItem().getData();
            List<BookItem> bookItemList = user.getBooks();
            String url;
            ImageView imageViewList[] = new ImageView[3];
            imageViewList[0] = coverView1;
            imageViewList[1] = coverView2;
            imageViewList[2] = coverView3;
            // All three covers are reset first, so a reused row shows no cover left from its
            // previous item.
            for (ImageView iv : imageViewList) iv.setImageResource(R.drawable.ic_book_default);

            if (bookItemList != null && bookItemList.size() > 0) {
                // Only indices below the list size load an image, so at most the first three books
                // are used even if the list is longer.
                for (int i = 0; i < 3; i++) {
                    if (i < bookItemList.size()) {
                        BookItem item = bookItemList.get(i);
                        imageViewList[i].setImageResource(R.drawable.ic_book_default);
                        if (StringUtil.isEmpty(item.getImg())) {
                            break;
                        }
                        url = null;
                        try {
                            url = ApiClient.appendUrlForCDN(item.getImg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ImageLoaderUtil.displayBookItemImage(url, item, imageViewList[i]);
                    }
                }
            }
        }
    }

    private void bindTitle() {
        if ((getItem().getData() instanceof KeyWordSearchTagRst)) {
            KeyWordSearchTagRst user = (KeyWordSearchTagRst) getItem().getData();

            String mark = "分类";
            // The header word is 分类 for a category and 标签 for a tag.
            if (user.getCats() == null) {
                mark = "分类";
            } else {
                mark = "标签";
            }

            // %1s and %2s are string fields with a minimum width of one, which here act like plain
            // %s; e.g. a tag named Fantasy gives 根据“Fantasy”标签推荐.
            headerTitleView.setText(String.format("根据“%1s”%2s推荐", user.getName(), mark));


            List<BookItem> bookItemList = user.getBooks();
            TextView[] tv = new TextView[3];
            tv[0] = titleView1;
            tv[1] = titleView2;
            tv[2] = titleView3;
            // Titles are cleared first, so slots without a book show nothing after the row is
            // reused.
            for (TextView t : tv) t.setText("");

            if (bookItemList != null && bookItemList.size() > 0) {
                for (int i = 0; i < 3; i++) {
                    if (i < bookItemList.size()) {
                        BookItem item = bookItemList.get(i);
                        tv[i].setText(item.getTitle());
                    }
                }
            }
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindTitle();
    }

    @Override
    protected void onDestroyItem() {

    }
}
