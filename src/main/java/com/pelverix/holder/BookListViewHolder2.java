/*
 * Binds a book row: title, author, description, first tag, optionally the first category, the
 * cover, and an optional checkbox or marker driven by the item's state. onBindItem binds the text
 * and then loads the cover, while onRefreshView rebinds only the text and leaves the cover as it
 * is. The read button opens the reading screen for online books and the details screen for others.
 * The checkbox writes its value back into the item's BooleanFlags and reports the click through
 * the item, so the selection is held in the item rather than in the view.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

import api.ApiClient;

public class BookListViewHolder2 extends BaseItemViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    ImageView coverView;

    TextView titleView;

    TextView authorView;

    TextView descView;

    TextView tagView;

    TextView categoryView;

    TextView flagView;// 书籍类型标识

    TextView readView;// 去阅读

    private CheckBox checkBox;
    private ImageView dbFlagView;
    /**
     * When false, the category view is hidden even if the book has categories; the owner sets it
     * before binding.
     */
    private boolean showCategory = true;
    /**
     * Applied to the cover flag view only when the book has a non-blank cover URL.
     */
    private boolean showFlag = false;

    /**
     * Zero means not yet computed; loadCover fills it once from 80dp.
     */
    private int coverSize = 0;

    public BookListViewHolder2(View itemView, Context context) {
        super(itemView, context);
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    @Override
    protected void onInitViews(View itemView) {
        coverView = (ImageView) find(R.id.item_book_list_iv);
        flagView = (TextView) find(R.id.item_book_list_iv_flag);
        titleView = (TextView) find(R.id.item_book_list_title);
        authorView = (TextView) find(R.id.item_book_list_author);
        descView = (TextView) find(R.id.item_book_list_desc);
        tagView = (TextView) find(R.id.item_book_list_tag_first);
        categoryView = (TextView) find(R.id.item_book_list_category_name);
        checkBox = (CheckBox) find(R.id.item_book_list_cb);
        // The listener is attached before any bind, so when bindBookInfo's setChecked changes the
        // state it also runs onCheckedChanged, which writes the same value back and notifies the
        // item.
        checkBox.setOnCheckedChangeListener(this);
        dbFlagView = (ImageView) find(R.id.item_book_list_db_iv_flag);
        // The rating bar stays hidden for this row type.
        find(R.id.item_book_list_rating_bar).setVisibility(View.GONE);
        readView = (TextView) find(R.id.item_cell_common_to_read_tv);// 去阅读
        // Some layouts have no read view, hence the null check before attaching the listener.
        if (readView != null) {
            readView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == readView) {
            Object item = getItem().getData();
            // Clicks on rows whose data is not a BookItem do nothing.
            if (item instanceof BookItem) {
                BookItem bookItem = (BookItem) item;
                if (bookItem.isOnLineBook()) {
                    readView.getContext().startActivity(BookReadingActivityNew.createReadIntent(readView.getContext(), bookItem.getId()));// 在线书籍直接进入阅读页面
                } else {
                    readView.getContext().startActivity(BookDetailsActivity.newIntentById(readView.getContext(), bookItem.getId(), bookItem.getTitle(), source));// 跳转到通用电子书详情页面
                }
            }
        }
    }

    @Override
    protected void onBindItem() {
        bindBookInfo();
        loadCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindBookInfo();
    }

    @Override
    protected void onDestroy() {

    }

    private void bindBookInfo() {
        Object ite = getItem().getData();
        if (ite instanceof BookItem) {
            BookItem item = (BookItem) ite;

            titleView.setText(item.getTitle());

            String au = "";
            // A null or blank author shows an empty string.
            if (item.getAuthor() != null && item.getAuthor().trim().length() > 0) {
                au += item.getAuthor();
            }

            authorView.setText(au, TextView.BufferType.EDITABLE);


            descView.setText(item.getDesc());

            String firstTag = "";

            List<String> tags = item.getTags();

            // Only the first tag is shown; a null or empty list, or an empty first tag, hides the
            // tag view.
            if (tags != null && tags.size() > 0) {
                firstTag = tags.get(0);
            }

            if (StringUtil.isNotEmpty(firstTag)) {
                tagView.setText(firstTag);
                if (tagView.getVisibility() != View.VISIBLE) {
                    tagView.setVisibility(View.VISIBLE);
                }
            } else {
                tagView.setVisibility(View.GONE);
            }

            if (showCategory) {
                List<String> categories = item.getCategories();
                String firstCategory = "";// 默认以第一个类型显示

                if (categories != null && categories.size() > 0) {
                    firstCategory = categories.get(0);
                }
                if (StringUtil.isNotEmpty(firstCategory)) {
                    categoryView.setText(firstCategory);
                    if (categoryView.getVisibility() != View.VISIBLE) {
                        categoryView.setVisibility(View.VISIBLE);
                    }
                } else {
                    categoryView.setVisibility(View.GONE);
                }
            } else {
                categoryView.setVisibility(View.GONE);
            }
        }

        // Both views are reset to GONE before the state is read, so a recycled row does not keep
        // the previous item's checkbox or marker.
        checkBox.setVisibility(View.GONE);
        dbFlagView.setVisibility(View.GONE);

        Object it = getItem().getState();
        if (it != null) {
            if (it instanceof BooleanFlags) {
                BooleanFlags bf = (BooleanFlags) it;
                // flagOne shows the checkbox, checked from flagTwo; otherwise flagThree shows the
                // marker. If both are set, only the checkbox appears.
                if (bf.getFlagOne()) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(bf.getFlagTwo());
                } else if (bf.getFlagThree()) {
                    dbFlagView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadCover() {
        Object ite = getItem().getData();
        if (ite instanceof BookItem) {
            BookItem item = (BookItem) ite;
            if (coverSize == 0) {
                coverSize = ScreenUtil.dip2px(getMyContext(), 80);
            }

            // A null or whitespace-only URL shows the default cover, and the flag view's
            // visibility is left as it was.
            if (item.getImg() == null || item.getImg().trim().length() == 0) {
                coverView.setImageResource(R.drawable.ic_book_default);
            } else {
                try {
                    // Any exception from the loader falls back to the default cover.
                    ImageLoaderUtil.loadImage(ApiClient.appendUrlForCDN(item.getImg()), item, coverView);
                } catch (Exception ex) {
                    coverView.setImageResource(R.drawable.ic_book_default);
                }
                if (showFlag) {
                    flagView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the flag's space in the layout.
                    flagView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object itemBf = getItem().getState();
        // Nothing is recorded or reported when the state is not a BooleanFlags.
        if (itemBf instanceof BooleanFlags) {
            ((BooleanFlags) itemBf).setFlagTwo(isChecked);
            getItem().notifyViewClick(buttonView, position);
        }

    }

}
