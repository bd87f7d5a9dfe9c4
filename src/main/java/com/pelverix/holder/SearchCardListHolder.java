/*
 * Binds a search-page section: a title, an optional description and a horizontal strip of Found
 * cards in a nested list with its own FoundCardAdapter. Binding rebuilds the adapter from the
 * section's images, tags each card with its place in the strip, and restores the scroll position
 * saved in the section's data. A scroll listener writes the position back when scrolling stops and
 * reports the visible card range to the CardListener passed to the constructor, which also
 * receives card clicks. Recycling removes the listener and destroys the adapter.
 */
package com.pelverix.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.FoundCardAdapter;
import com.pelverix.model.Found;
import com.pelverix.model.SearchFragmentConfigCardInfo;

import java.util.List;

public class SearchCardListHolder extends AbstractBookItemHolder implements FamiliarRecyclerView.OnItemClickListener {

    private TextView titleView;
    private TextView descView;
    private FamiliarRecyclerView cardListView;
    private FoundCardAdapter cardAdapter;
    private CardListener listener;

    public SearchCardListHolder(View view, Context context,CardListener listener) {
        super(view, context);
        // The listener may be null; both callbacks check for it before use.
        this.listener = listener;
    }


    @Override
    protected void onInitViews(View view) {
        titleView = (TextView) findView(R.id.item_search_fg_title_tv);
        descView = (TextView) findView(R.id.item_search_fg_desc_tv);
        cardListView = (FamiliarRecyclerView) findView(R.id.item_search_fg_card_view);
        cardListView.setOnItemClickListener(this);
        cardListView.addOnScrollListener(scrollListener);
    }

    /**
     * Scroll state is kept in the bound SearchFragmentConfigCardInfo rather than in the holder, so
     * it survives the holder being reused for another section.
     */
    private RecyclerView.OnScrollListener scrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(getItem()==null
                    ||getItem().getData()==null
                    ||!(getItem().getData() instanceof SearchFragmentConfigCardInfo)){
                return;
            }
            SearchFragmentConfigCardInfo cardInfo= (SearchFragmentConfigCardInfo) getItem().getData();
            // When scrolling settles, the first visible position and the negated left edge of its
            // view are saved, e.g. position 3 with left -40 saves 3 and 40; the position is saved
            // even when that view cannot be found.
            if(newState== RecyclerView.SCROLL_STATE_IDLE){
                LinearLayoutManager layoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPostion=layoutManager.findFirstVisibleItemPosition();
                cardInfo.setScrollCount(firstPostion);
                View firstView=layoutManager.findViewByPosition(firstPostion);
                if(firstView==null){
                    return;
                }
                int xOffsetValue=firstView.getLeft();
                cardInfo.setxOffsetValue(-xOffsetValue);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Range reports are skipped until the adapter holds cards.
            if(cardAdapter==null||cardAdapter.getItemCount()==0){
                return;
            }

            if(getItem()==null
                    ||getItem().getData()==null
                    ||!(getItem().getData() instanceof SearchFragmentConfigCardInfo)){
                return;
            }
            SearchFragmentConfigCardInfo cardInfo= (SearchFragmentConfigCardInfo) getItem().getData();
            LinearLayoutManager layoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstIndex=layoutManager.findFirstVisibleItemPosition();
            int lastIndex=layoutManager.findLastVisibleItemPosition();
            if(listener!=null){
                listener.onVisibleRangeChanged(firstIndex,lastIndex,cardInfo);
            }
        }
    };

    @Override
    protected void onBindItem() {
        if (getItem().getData() instanceof SearchFragmentConfigCardInfo) {
            SearchFragmentConfigCardInfo configCardInfo = (SearchFragmentConfigCardInfo) getItem().getData();
            // Removing before adding keeps exactly one copy registered, since RecyclerView adds
            // the same listener again on each call.
            cardListView.removeOnScrollListener(scrollListener);
            cardListView.addOnScrollListener(scrollListener);
            titleView.setText(configCardInfo.getTitle());
            if (StringUtil.isEmpty(configCardInfo.getDesc())) {
                // INVISIBLE keeps the description's space in the layout when the description is
                // empty.
                descView.setVisibility(View.INVISIBLE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(configCardInfo.getDesc());
            }
            List<Found> cardDatas = configCardInfo.getImgs();
            if (cardDatas == null || cardDatas.size() == 0) {
                // An empty list installs an empty adapter, so no previous cards stay in place.
                cardAdapter = new FoundCardAdapter(getContext());
                cardListView.setAdapter(cardAdapter);
                return;
            }
            cardAdapter = new FoundCardAdapter(getContext());
            cardListView.setAdapter(cardAdapter);

            for (int i = 0; i < cardDatas.size(); i++) {
                Found found = cardDatas.get(i);
                // The first card gets index 0, the last gets 2 and the rest get 1, which
                // FoundCardHolder uses to pick a divider; a single card gets 0 because the first
                // test wins, and two cards get 0 and 2.
                if (i == 0) {
                    found.setIndex(0);
                } else if (i == cardDatas.size() - 1) {
                    found.setIndex(2);
                } else {
                    found.setIndex(1);
                }
                cardAdapter.addItem(found, null);
            }
            cardAdapter.notifyDataSetChanged();

            // A scroll count of -1 means nothing is saved; otherwise the list jumps to the saved
            // position and then scrolls by the saved offset, e.g. 3 and 40 restores card 3 with
            // its left edge at -40.
            if(configCardInfo.getScrollCount()!=-1){
                cardListView.scrollToPosition(configCardInfo.getScrollCount());
                cardListView.scrollBy(configCardInfo.getxOffsetValue(),0);
            }
        }
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        if (getItem().getData() instanceof SearchFragmentConfigCardInfo&&cardAdapter!=null) {
            SearchFragmentConfigCardInfo configCardInfo = (SearchFragmentConfigCardInfo) getItem().getData();
            if(configCardInfo.getImgs()!=null&&listener!=null){
                Found found=(Found) cardAdapter.getItem(position).getData();
                // The section title is passed as the first argument, which the interface names
                // cardIndex.
                listener.onFoundClick(configCardInfo.getTitle(),found);
            }
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {
        // Both checks allow recycling a holder whose views or adapter were never set.
        if(cardListView!=null){
            cardListView.removeOnScrollListener(scrollListener);
        }
        if(cardAdapter!=null){
            cardAdapter.destroy();
        }
    }

    public interface CardListener{
        void onVisibleRangeChanged(int firstIndex,int lastIndex,SearchFragmentConfigCardInfo cardInfo);
        void onFoundClick(String cardIndex, Found found);
    }
}
