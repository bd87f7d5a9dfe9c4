/*
 * Shows one book in a list: cover, title, author, description, first tag, optionally the first
 * category, one ranking figure chosen by the book's current sort order, and a read button.
 * onInitViews finds the views and hides the checkbox and rating bar. onBindItem fills the text,
 * which ends by filling the ranking figure, and then loads the cover. onRefreshView redoes only
 * the ranking figure. Binding and clicks act only when the item's data is a BookItem.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

import api.ApiClient;

import java.util.List;

/**
 * 书相关条目显示ViewHolder
 */
public class BookItemViewHolder extends BaseTimeViewHolder implements View.OnClickListener {

    ImageView icon;
    TextView title,author,desc,tagFirst,categoryName,categoryOrder;

    /**
     * This flag is read only in bindTitleAndText, so a change shows on the next onBindItem.
     * onRefreshView does not re-evaluate the category.
     */
    private boolean showCategory=false;

    private int coverWidth=0;

    public BookItemViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        icon = find(R.id.item_book_list_iv);
        title = find(R.id.item_book_list_title);
        author = find(R.id.item_book_list_author);
        desc = find(R.id.item_book_list_desc);
        tagFirst = find(R.id.item_book_list_tag_first);
        categoryName = find(R.id.item_book_list_category_name);
        categoryOrder = find(R.id.item_book_list_category_order);
        find(R.id.item_book_list_cb).setVisibility(View.GONE);
        find(R.id.item_book_list_rating_bar).setVisibility(View.GONE);
        // Some layouts may lack the read button, so it is null-checked. When present, it is always
        // made visible and routed to onClick.
        toReadButton  = find(R.id.item_cell_common_to_read_tv);
        if (toReadButton != null) {
            toReadButton.setVisibility(View.VISIBLE);
            toReadButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onBindItem() {
        bindTitleAndText();
        loadCover();
    }

    TextView toReadButton;

    /**
     * Online books open the reader directly. Any other book opens its detail page, passing the
     * inherited sourceTag along with its id and title.
     */
    @Override
    public void onClick(View v) {
        if (v == toReadButton) {
            Object bookO = getItem().getData();
            if (bookO instanceof BookItem) {
                BookItem bookItem = (BookItem) bookO;
                if (bookItem.isOnLineBook()) {
                    toReadButton.getContext().startActivity(BookReadingActivityNew.createReadIntent(toReadButton.getContext(), bookItem.getId()));
                } else {
                    toReadButton.getContext().startActivity(BookDetailsActivity.newIntentById(toReadButton.getContext(), bookItem.getId(), bookItem.getTitle(), this.sourceTag));
                }
            }
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindCountText();
    }

    @Override
    protected void onRecycleItem() {

    }

    /**
     * 如果传入的参数为true,此条目在显示的时候,会从book对象中取第一个分类,然后显示到条目中
     */
    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    /**
     * The author falls back to an empty string when it is null or blank, so a recycled row never
     * keeps the previous book's author.
     */
    private void bindTitleAndText(){
        Object bookO = getItem().getData();
        if (bookO instanceof BookItem){
            BookItem book = (BookItem) bookO;
            title.setText(book.getTitle());

            String theAuthor = "";

            if (book.getAuthor() != null && book.getAuthor().trim().length() > 0) {
                theAuthor += book.getAuthor() + "";
            }


            author.setText(theAuthor);
            desc.setText(book.getDesc());

            // Only the first entry of getTags() is shown. A null list, an empty list or an empty
            // first tag hides the tag view.
            String firstTag = "";
            List<String> subTags = book.getTags();
            if (subTags != null && subTags.size() > 0) {
                firstTag = subTags.get(0);
            }

            if (StringUtil.isNotEmpty(firstTag)) {
                tagFirst.setText(firstTag);
                if (tagFirst.getVisibility() != View.VISIBLE) {
                    tagFirst.setVisibility(View.VISIBLE);
                }
            } else {
                tagFirst.setVisibility(View.GONE);
            }

            // The category view is visible only when showCategory is true and the first category
            // is non-empty. Both other paths hide it, so recycled rows never carry over a
            // category.
            if (showCategory) {
                String firstCategory = "";
                List<String> subCategory = book.getCategories();
                if (subCategory != null && subCategory.size() > 0) {
                    firstCategory = subCategory.get(0);
                }
                if (StringUtil.isNotEmpty(firstCategory)) {
                    categoryName.setText(firstCategory);
                    if (categoryName.getVisibility() != View.VISIBLE) {
                        categoryName.setVisibility(View.VISIBLE);
                    }
                } else {
                    categoryName.setVisibility(View.GONE);
                }
            } else {
                categoryName.setVisibility(View.GONE);
            }
        }

        // This call sits outside the BookItem check because bindCountText repeats that check
        // itself.
        bindCountText();

    }

    /**
     * A null or blank image path shows the default cover. Otherwise the CDN-adjusted URL is handed
     * to ImageLoaderUtil together with the book. Any exception falls back to the default cover.
     */
    private void loadCover(){
        Object bookO = getItem().getData();
        if (bookO instanceof BookItem){
            BookItem book = (BookItem) bookO;
            if (coverWidth==0){
                coverWidth= ScreenUtil.dip2px(getContext(),80);
            }
            if (book.getImg()==null||book.getImg().trim().length()==0){
                icon.setImageResource(R.drawable.ic_book_default);
            }else{
                try {
                    ImageLoaderUtil.displayBookItemImage(ApiClient.appendUrlForCDN(book.getImg()), book, icon);
                }catch (Exception e){
                    icon.setImageResource(R.drawable.ic_book_default);
                }
            }
        }
    }

    /**
     * 绑定文本信息
     */
    private void bindCountText() {
        Object bookO = getItem().getData();
        if (bookO instanceof BookItem){
            BookItem book = (BookItem) bookO;
            String countStr = null;
            // getCurrOrder() picks which figure is shown. Any path that produces no text leaves
            // countStr null, and the view is then hidden below.
            switch (book.getCurrOrder()) {
                case 1://下载数量排序
                    int downloadCount = book.getDownloadCount();
                    // Counts of 10000 or more are shown in units of 10000 with one truncated
                    // decimal. For example, 123456 gives 12 and 3, so "12.3万人气", while 120000 has
                    // a zero decimal and gives just "12万人气". Counts from 1 to 999 are shown as
                    // they are. Counts from 1000 to 9999, and counts of 0 or less, produce no
                    // text.
                    if (downloadCount >= 10000) {
                        int dw = downloadCount / 10000;
                        int dwRight = (downloadCount % 10000) / 1000;
                        String dwRightStr = dwRight <= 0 ? "" : "." + dwRight;
                        countStr = dw + dwRightStr + "万人气";

                    } else if (downloadCount < 1000 && downloadCount > 0) {
                        countStr = downloadCount + "人气";
                    }
                    break;
                case 2:
                    // Order 2 parses the active time with the yyyy-MM-dd HH:mm:ss pattern and
                    // formats it with formatShelfDate. An empty value or a parse failure leaves no
                    // text.
                    String activeTime = book.getActiveTime();
                    if (StringUtil.isEmpty(activeTime)) {

                    } else {
                        try {
                            long activeTimeInMills = DateUtil.getMillonsByDateStr(activeTime, "yyyy-MM-dd HH:mm:ss");
                            countStr = formatShelfDate(activeTimeInMills);
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 3://评分排序
                    // The score is truncated to an int, so 8.7 shows as 8评分 and any score below 1
                    // shows nothing.
                    int s = (int) book.getScore();
                    if (s > 0) {
                        countStr = s + "评分";
                    }
                    break;

                case 5://收藏排序
                    int favouriteCount = book.getFavouriteCount();
                    if (favouriteCount > 0) {
                        countStr = favouriteCount + "人收藏";

                    }
                    break;
                // Order 4 and any unlisted order never set text, so the view ends up hidden.
                case 4:
                default:


            }
            if (StringUtil.isEmpty(countStr)) {
                categoryOrder.setVisibility(View.GONE);
            } else {
                categoryOrder.setText(countStr);
                categoryOrder.setVisibility(View.VISIBLE);
            }
        }
    }


}
