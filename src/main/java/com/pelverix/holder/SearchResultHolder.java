/*
 * Shows one in-book search hit: the matched text, with every occurrence of the search string
 * wrapped in a colored font tag and rendered through Html.fromHtml, plus the chapter name. Bind
 * and refresh run the same routine.
 */
package com.pelverix.holder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.util.ReglexUtil;

public class SearchResultHolder extends BaseViewHolder<ReglexUtil.SearchResult, Void> {

    TextView searchTextView;

    TextView pageView;

    TextView titleView;

    private final String tag = SearchResultHolder.class.getSimpleName();

    public SearchResultHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.searchTextView = find(R.id.item_search_tv);
        this.pageView = find(R.id.item_search_page);
        this.titleView = find(R.id.item_search_title_tv);
    }

    @Override
    protected void onBindItem() {
        bindSearchResult();
    }

    @Override
    protected void onResetViews() {

    }


    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindSearchResult();
    }

    @Override
    protected void onDestroy() {
        this.searchTextView = null;
    }

    private void bindSearchResult() {
        ReglexUtil.SearchResult searchResult = getItem().getData();
        String str = searchResult.getSearchStr();
        String color = "<font color=\"#529BFF\">" + str + "</font>";
        // String.replace matches literally, not as a regex, and replaces every occurrence. For
        // example, the text "a cat and cat" searched for "cat" gets two font tags.
        String html = searchResult.getText().replace(str, color);
        searchTextView.setText(Html.fromHtml(html));
        this.titleView.setText(searchResult.getChapterName());
    }


}
