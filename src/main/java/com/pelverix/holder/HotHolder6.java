/*
 * Binds a book row with cover, title, author, first description segment, first tag and category,
 * without a read button. bindText and bindImage read the Book from getData() and the views that
 * initView looked up, so initView must run first.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class HotHolder6 extends HotHolderBase<Book> {

    ImageView iv;
    TextView tvTitle, tvAuthor, tvDesc, firstTag, categoryName;

    /**
     * When false, bindText hides the category label whatever the book holds.
     */
    boolean showCategoryName = true;

    @Override
    public void initView(View view) {
        iv = (ImageView) view.findViewById(R.id.item_hot_6_iv);
        tvTitle = (TextView) view.findViewById(R.id.item_hot_6_title);
        tvAuthor = (TextView) view.findViewById(R.id.item_hot_6_author);
        tvDesc = (TextView) view.findViewById(R.id.item_hot_6_desc);
        firstTag = (TextView) view.findViewById(R.id.item_book_list_tag_first);
        categoryName = (TextView) view.findViewById(R.id.item_book_list_category_name);
    }



    @Override
    public void bindImage() {
        Book book = this.getData();

        // The placeholder is set first, so a reused row shows the default cover until a non-blank
        // URL loads; if getGenericBookCoverURL throws, null goes to the loader.
        iv.setImageResource(R.drawable.ic_book_default);

        if (!(book.getBookCoverURL() == null || book.getBookCoverURL().trim().length() == 0)) {
            String url = null;
            try {
                url = book.getGenericBookCoverURL();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageLoaderUtil.displayBookImage(url,book,iv);
        }
    }


    @Override
    public void bindText() {
        Book book = this.getData();

        tvTitle.setText(book.getBookTitle());

        tvAuthor.setText(book.getBookAuthor());

        // Only the first segment of splitBookDesc is shown; with no segments tvDesc keeps its
        // previous text.
        String[] split = book.splitBookDesc();
        if (split != null && split.length > 0) {
            tvDesc.setText(split[0]);
        }
        String tag = book.getFirstTagFromTags();
        // An empty tag or category hides its label with GONE so it takes no space; visibility is
        // written only when it must change to VISIBLE.
        if (StringUtil.isNotEmpty(tag)) {
            firstTag.setText(tag);
            if (firstTag.getVisibility() != View.VISIBLE) {
                firstTag.setVisibility(View.VISIBLE);
            }
        } else {
            firstTag.setVisibility(View.GONE);
        }

        if (showCategoryName) {
            String categoryNameStr = book.getCategoryName();
            if (StringUtil.isNotEmpty(categoryNameStr)) {
                categoryName.setText(categoryNameStr);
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
}
