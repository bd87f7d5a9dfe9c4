/*
 * Binds a book row with cover, title, author, description, first tag and category, plus a read
 * button that opens the book. initView looks up the views and wires the button; bindText and
 * bindImage read the Book from getData() and the views from initView, so initView must come first.
 * onClick reads getData() at click time, so it acts on the book bound last.
 */
package com.pelverix.holder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class HotHolder4 extends HotHolderBase<Book> implements View.OnClickListener {

    ImageView iv;
    TextView tvTitle, tvAuthor, tvDesc, tvRead, firstTag,categoryName;

    boolean showCategoryName=true;

    @Override
    public void initView(View view) {
        iv = (ImageView) view.findViewById(R.id.item_hot_4_iv);
        tvTitle = (TextView) view.findViewById(R.id.item_hot_4_title);
        tvAuthor = (TextView) view.findViewById(R.id.item_hot_4_author);
        tvDesc = (TextView) view.findViewById(R.id.item_hot_4_desc);
        firstTag = (TextView) view.findViewById(R.id.item_book_list_tag_first);
        categoryName = (TextView) view.findViewById(R.id.item_book_list_category_name);
        tvRead = (TextView) view.findViewById(R.id.item_cell_common_to_read_tv);
        // The read button may be absent from the layout; it is made visible only when hosted
        // inside MainActivity, otherwise it keeps its layout visibility.
        if (tvRead != null) {
            tvRead.setOnClickListener(this);
            Activity activity = getActivityFromView(tvRead);
            if (activity instanceof MainActivity) {
                tvRead.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity; returns
     * null when the chain ends without one, e.g. for an application context.
     */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }


    @Override
    public void bindImage() {
        Book book = this.getData();

        // The default cover is set first so a reused row never keeps a previous book's cover while
        // loading or when this book has none.
        iv.setImageResource(R.drawable.ic_book_default);

        // Loading is tried only for a non-null, non-blank cover URL; if getGenericBookCoverURL
        // throws, null is passed to the loader.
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
    public void onClick(View v) {
        if (tvRead == v) {
            Book book = this.getData();
            if (book != null) {
                // Online books open the reader directly; others open the details screen, tagged
                // with this class's simple name as the source.
                if (book.isOnLineBook()) {
                    tvRead.getContext().startActivity(BookReadingActivityNew.createReadIntent(tvRead.getContext(), book.getBookID()));
                } else {
                    tvRead.getContext().startActivity(BookDetailsActivity.newIntentById(tvRead.getContext(), book.getBookID(), book.getBookTitle(), HotHolder4.class.getSimpleName()));
                }
            }

        }
    }

    @Override
    public void bindText() {
        Book book = this.getData();

        tvTitle.setText(book.getBookTitle());

        tvAuthor.setText(book.getBookAuthor());


        String introStr= book.getBookIntre();

        // The intro is preferred; otherwise the first segment of splitBookDesc is used, and when
        // both are empty tvDesc keeps its previous text.
        if(StringUtil.isNotEmpty(introStr))
        {
            tvDesc.setText(introStr);
        }
        else {
            String[] split = book.splitBookDesc();
            if (split != null && split.length > 0) {
                tvDesc.setText(split[0]);
            }
        }
        String tag = book.getFirstTagFromTags();
        if (StringUtil.isNotEmpty(tag)) {
            firstTag.setText(tag);
            if (firstTag.getVisibility() != View.VISIBLE) {
                firstTag.setVisibility(View.VISIBLE);
            }
        } else {
            firstTag.setVisibility(View.GONE);
        }

        // With showCategoryName false the category label is hidden whatever the book holds; empty
        // tags or categories are set GONE so they take no space.
        if(showCategoryName){
            String categoryNameStr= book.getCategoryName();
            if (StringUtil.isNotEmpty(categoryNameStr)) {
                categoryName.setText(categoryNameStr);
                if (categoryName.getVisibility() != View.VISIBLE) {
                    categoryName.setVisibility(View.VISIBLE);
                }
            } else {
                categoryName.setVisibility(View.GONE);
            }
        }else {
            categoryName.setVisibility(View.GONE);
        }


    }
}
