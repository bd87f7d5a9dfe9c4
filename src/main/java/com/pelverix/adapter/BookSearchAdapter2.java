/*
 * Search-results adapter that mixes recommendation, author, tag, banner, divider and book rows in
 * one list. onInitViewType registers one layout per model class, but four layouts for BookItem.
 * getItemLayoutId picks among those four for each book, and createViewHolder picks the holder
 * class from the item's runtime type. A new row kind therefore needs a layout registered here, a
 * branch in createViewHolder and, if it shares a class with others, a rule in getItemLayoutId.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BaseItemViewHolder;
import com.pelverix.holder.BlankViewHolder;
import com.pelverix.holder.BookSearchResultHolder;
import com.pelverix.holder.PlaceholderViewHolder;
import com.pelverix.holder.SearchAuthorHolder;
import com.pelverix.holder.SearchBannerHolder;
import com.pelverix.holder.SearchRecommendHolder;
import com.pelverix.holder.SearchTagHolder;
import com.pelverix.model.BookSearchRecommendItem;
import com.pelverix.model.Divider_B;
import com.pelverix.model.Divider_S;
import com.pelverix.model.KeyWordSearchAuthor;
import com.pelverix.model.KeyWordSearchQuery;
import com.pelverix.model.KeyWordSearchTagRst;
import com.pelverix.model.bookdetail.BookItem;

import java.util.Set;

public class BookSearchAdapter2 extends ItemBaseAdapter {
    public BookSearchAdapter2(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {

        // Registration order does not decide which layout an item gets; getItemLayoutId below does
        // that for each item.
        addViewType(BookSearchRecommendItem.class, R.layout.item_book_search_recommend);
        addViewType(KeyWordSearchAuthor.class, R.layout.item_book_search_author);
        addViewType(KeyWordSearchTagRst.class, R.layout.item_book_search_category_tag);
        addViewType(KeyWordSearchQuery.class, R.layout.item_book_search_banner);
        addViewType(Divider_B.class, R.layout.item_hot_5);
        addViewType(Divider_S.class, R.layout.item_hot_7);
        // BookItem is registered once per layout variant so that each of the four book layouts
        // becomes its own view type.
        addViewType(BookItem.class, R.layout.item_book_list_search);
        addViewType(BookItem.class, R.layout.item_book_list_search_vip);
        addViewType(BookItem.class, R.layout.item_book_list_search_cartoon);
        addViewType(BookItem.class, R.layout.item_book_list_search_vip_cartoon);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View root, Context context, int itemType, Object item) {

        // Checks run from the most specific model class down. Divider_B rows get a
        // PlaceholderViewHolder and Divider_S rows a BlankViewHolder. Every class not matched
        // earlier, BookItem included, falls through to BookSearchResultHolder, whichever of the
        // four book layouts the row uses.
        return item instanceof BookSearchRecommendItem ? new SearchRecommendHolder(root, context)
                : (item instanceof KeyWordSearchAuthor ? new SearchAuthorHolder(root, context)
                : (item instanceof KeyWordSearchTagRst ? new SearchTagHolder(root, context)
                : (item instanceof KeyWordSearchQuery ? new SearchBannerHolder(root, context)
                : (item instanceof Divider_B ? new PlaceholderViewHolder(root, context)
                : (item instanceof Divider_S ? new BlankViewHolder(root, context)
                : new BookSearchResultHolder(root, context))))));

    }

    @Override
    protected void onDestory() {

    }

    /**
     * Chooses the book layout from two flags. For example, a cartoon book with subscript 200 gets
     * item_book_list_search_vip_cartoon. A cartoon book with any other subscript gets
     * item_book_list_search_cartoon, and a non-cartoon book with 200 gets
     * item_book_list_search_vip. Every other item, including non-BookItem rows, gets
     * item_book_list_search. The layouts set is not consulted.
     */
    @Override
    protected int getItemLayoutId(Object item, Set<Integer> layouts) {

        int rs = R.layout.item_book_list_search;

        if (item instanceof BookItem) {

            BookItem hotModel = (BookItem) item;

            // The combined test must come first, because the plain isCartoonBook branch below
            // would otherwise catch cartoon books with subscript 200.
            if(hotModel.isCartoonBook()&&hotModel.getSubscript()==200){
                return R.layout.item_book_list_search_vip_cartoon;
            }else if(hotModel.isCartoonBook()){
                return R.layout.item_book_list_search_cartoon;
            }else if (hotModel.getSubscript() == 200) {
                return R.layout.item_book_list_search_vip;
            }

        }

        // Reached for plain books and for every non-BookItem row.
        return rs;
    }
}
