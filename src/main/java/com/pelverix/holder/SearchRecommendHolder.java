/*
 * Shows a card of recommended books in a grid inside the search results. Each bind restyles the
 * card background and title line, then builds a new BookSearchRecommendAdapter filled in the order
 * of the item's book list; a refresh repeats the whole bind. A grid tap looks up the book at the
 * same position in that list, opens its details page and reports the click. The most recent
 * adapter is destroyed with the item.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.adapter.BookSearchRecommendAdapter;
import com.pelverix.model.BookSearchRecommendItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.PlatformUtil;

import java.util.List;

public class SearchRecommendHolder extends BaseItemViewHolder implements AdapterView.OnItemClickListener {


    ScrollbarGridView gridView;

    BookSearchRecommendAdapter adapter;

    LinearLayout gridLayout;

    TextView titleLineView;

    public SearchRecommendHolder(View parentView, Context context) {
        super(parentView, context);
    }


    @Override
    protected void initViews(View rootView) {
        gridLayout = findView(R.id.item_book_search_recommend_grid_layout);
        titleLineView = findView(R.id.item_book_search_recommend_title_line);
        gridView = findView(R.id.item_book_search_recommend_grid);
        gridView.setOnItemClickListener(this);

    }

    @Override
    protected void onBindItem() {
        if (getItem().getData() instanceof BookSearchRecommendItem) {

            // The drawable loaded from resources is cast to GradientDrawable and given the blue
            // fill before it becomes the grid's background.
            GradientDrawable gradientDrawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.sh_card_title_left);
            gradientDrawable.setColor(Color.parseColor("#529bff"));
            gridLayout.setBackgroundDrawable(gradientDrawable);

            // White at alpha 50 of 255, about 20% opacity, is used for both the stroke and the
            // fill of the title line.
            int color = Color.argb(50,255,255,255);
            GradientDrawable gradientDrawableTitleLine = new GradientDrawable();
            gradientDrawableTitleLine.setCornerRadius(5);
            gradientDrawableTitleLine.setStroke(1,color);
            gradientDrawableTitleLine.setColor(color);
            titleLineView.setBackgroundDrawable(gradientDrawableTitleLine);

            BookSearchRecommendItem obj = (BookSearchRecommendItem) getItem().getData();
            List<BookItem> bookItemList = obj.getBookItemList();
            // A new adapter is built only for a non-empty list.
            if (bookItemList != null && bookItemList.size() > 0) {
                adapter = new BookSearchRecommendAdapter(getContext());
                gridView.setAdapter(adapter);
                for (int i = 0; i < bookItemList.size(); i++) {
                    // Books are added in list order, so grid position i matches
                    // getBookItemList().get(i) in onItemClick.
                    adapter.addItem(bookItemList.get(i), null);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getItem().getData() instanceof BookSearchRecommendItem) {
            BookItem removeBook = (BookItem) ((BookSearchRecommendItem) getItem().getData()).getBookItemList().get(position);
            String subEntry = removeBook.getTitle();
            // The holder's simple class name is passed to the details page as the source tag.
            Intent intent = BookDetailsActivity.newIntentById(getContext(), removeBook.getId(), removeBook.getTitle(), SearchRecommendHolder.class.getSimpleName());
            getContext().startActivity(intent);
            PlatformUtil.onEventWithParam("Search_Result_Per_Click", subEntry);

            // The click is reported to the search activity only when that activity hosts this row.
            if (getContext() instanceof BookSearchActivity) {
                BookSearchActivity bookSearchActivity = (BookSearchActivity) getContext();
                bookSearchActivity.reportBookItemClick(removeBook.buildParamsMap());
            }
        }
    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroyItem() {
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
