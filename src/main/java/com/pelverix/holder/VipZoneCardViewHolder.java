/*
 * Renders a VIP zone card with a name, an optional countdown, a More link, and a block of books
 * whose form depends on the card's layout number. Each bind or refresh runs loadCard, which clears
 * the content container and inflates a fresh list or grid with new adapters. It registers this
 * holder as their item-click listener. Book clicks from any of those adapters open the book's
 * detail page; both book clicks and More clicks are reported through trackEvent. The card loaded
 * last is kept in a field for the More listener.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.adapter.BookListAdapter3;
import com.pelverix.adapter.HotBookAdapter;
import com.pelverix.adapter.HotBookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.VipCard;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.TextTimer;

import java.util.HashMap;
import java.util.List;

import ui.ListDividerDrawable;

public class VipZoneCardViewHolder extends AbstractBookItemHolder implements AdapterView.OnItemClickListener {

    private TextTimer timerView;

    private TextView hobbyView, moreView;

    private FrameLayout contentContainer;

    private Context context = null;

    private LayoutInflater inflater = null;

    /**
     * Set by loadCard and read by the More listener, so a More click before the first bind would
     * find it null.
     */
    private VipCard card = null;

    private String cardName;

    /**
     * Horizontal gap between the three grid columns, computed once per holder from the screen
     * width.
     */
    private final int spacing;

    public VipZoneCardViewHolder(View rootView, Context context) {
        super(rootView, context);
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ScreenUtil.getDisplay(context);
        display.getMetrics(outMetrics);
        int marginLeft = ScreenUtil.dip2px(context, 9);
        int heightWidth = ScreenUtil.dip2px(context, 96);
        // The width left after two 9dp side margins and three 96dp cells is split between the two
        // gaps; for a 1080px screen where those come to 27px and 288px, (1080 - 54 - 864) / 2 =
        // 81px.
        spacing = (outMetrics.widthPixels - marginLeft * 2 - heightWidth * 3) / 2;
    }

    @Override
    protected void onInitViews(View view) {
        hobbyView = find(R.id.item_vip_zone_card1_hobby);
        moreView = find(R.id.item_vip_zone_card1_more);
        timerView = find(R.id.item_vip_zone_timer);
        contentContainer = find(R.id.item_vip_zone_card1_content_container);
        moreView.setOnClickListener(moreClickListener);
    }

    @Override
    protected void onBindItem() {
        // Any exception from loadCard is caught and dropped, so a failed card stays partly filled
        // instead of ending the bind.
        try {
            loadCard();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onRefreshView() {
        try {
            loadCard();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
    }

    private void loadCard() {
        // The data must be a VipCard; another type throws ClassCastException, which the caller
        // catches.
        card = (VipCard) getItem().getData();
        cardName = card.getName();
        // A page view is recorded on every load, refreshes included.
        VIPZoneActivity.addPageView(cardName);
        hobbyView.setText(card.getName());
        long residualTime = card.getResidualTime();
        // A residual time of zero or less hides the timer with INVISIBLE, which keeps its space.
        if (residualTime > 0) {
            timerView.setVisibility(View.VISIBLE);
            timerView.setRealDuration(residualTime);
        } else {
            timerView.setVisibility(View.INVISIBLE);
        }
        // Clearing first stops repeated loads from stacking layouts; a card with no books leaves
        // the container empty.
        contentContainer.removeAllViews();
        if (card.getBooks() != null && card.getBooks().size() > 0) {
            View layout;
            int layoutId = card.getLayout();
            // Layout 8 puts all books in a single vertical list with dividers; every other layout
            // number uses the grid layout.
            if (layoutId == 8) {
                layout = inflater.inflate(R.layout.layout_vip_card_type, null);
                ScrollbarListView list = (ScrollbarListView) layout;
                int dividerLeft = ScreenUtil.dip2px(context, 15);
                int dividerDay = ScreenUtil.dip2px(context, 3);
                int dividerNight = ScreenUtil.dip2px(context, 2);
                int dividerColor = 0xffe5e5e5;
                ListDividerDrawable drawable = new ListDividerDrawable(dividerDay, dividerNight, dividerColor, dividerLeft, 0, dividerLeft, 0);
                int dividerHeight = ScreenUtil.dip2px(context, 1);
                drawable.setDividerHeight(dividerHeight);
                list.setDivider(drawable);
                list.setOnItemClickListener(this);
                BookListAdapter3 bookListAdapter = new BookListAdapter3(context);
                for (BookItem item : card.getBooks()) {
                    bookListAdapter.addItem(item, null);
                }
                list.setAdapter(bookListAdapter);
            } else {
                layout = inflater.inflate(R.layout.layout_vip_card_type2, null);
                List<BookItem> books = card.getBooks();
                int size = books.size();
                if (size > 0) {
                    ScrollbarGridView gridView = (ScrollbarGridView) layout
                            .findViewById(R.id.layout_vip_card_type2_gridView);
                    gridView.setOnItemClickListener(this);
                    gridView.setHorizontalSpacing(spacing);
                    gridView.setNumColumns(3);
                    HotBookListAdapter adapter = new HotBookListAdapter(context, 3);

                    // Layout 9 shows up to nine books in the grid, which is three full rows of
                    // three, hides the divider and leaves the secondary list empty.
                    if (layoutId == 9) {
                        View divider = layout
                                .findViewById(R.id.layout_vip_card_type2_divider);
                        divider.setVisibility(View.INVISIBLE);
                        int temp = size > 9 ? 9 : size;
                        for (int i = 0; i < temp; i++) {
                            adapter.addItem(books.get(i), null);
                        }
                        gridView.setAdapter(adapter);

                    } else {
                        // With more than three books, layout 6 puts every book in the grid and
                        // other layouts take the first three; with three or fewer, all of them go
                        // in. For example, 7 books give 7 grid items in layout 6 and 3 in layout
                        // 5.
                        int maxCount = 3;
                        if (size > 3) {
                            maxCount = layoutId == 6
                                    ? size : 3;
                        } else {
                            maxCount = size;
                        }
                        boolean isSpecialS = false;
                        // 布局6且超过3本时全部放入网格
                        if (layoutId == 6 && maxCount > 3) {
                            isSpecialS = true;
                        }

                        for (int i = 0; i < maxCount; i++) {
                            adapter.addItem(books.get(i), null);
                        }
                        gridView.setAdapter(adapter);
                        // 分割线
                        if (!isSpecialS
                                && layoutId != 7 && size > 3) {
                            if (size > 3) {
                                // Reaching here means books remain after the first three and the
                                // layout is neither 7 nor layout 6; those leftover books go into a
                                // list below a visible divider.
                                View divider = layout
                                        .findViewById(R.id.layout_vip_card_type2_divider);
                                divider.setVisibility(View.VISIBLE);
                                ScrollbarListView list = (ScrollbarListView) layout
                                        .findViewById(R.id.layout_vip_card_type2_listView);
                                HotBookAdapter bookAdapter = new HotBookAdapter(
                                        context);
                                list.setOnItemClickListener(this);

                                // 布局5最多显示到第5本
                                for (int i = 3; i < size && (layoutId != 5 || i < 5); i++) {
                                    // Indexes start at 3, just after the grid; layout 5 stops
                                    // after index 4, so with 10 books it lists only the 4th and
                                    // 5th books, while other layouts list all seven.
                                    bookAdapter.addItem(books.get(i), null);
                                }
                                list.setAdapter(bookAdapter);
                            }
                        } else {
                            // This branch covers layout 7, layout 6 with more than three books,
                            // and cards of three or fewer books: the divider is hidden and the
                            // list gets no adapter.
                            View divider = layout
                                    .findViewById(R.id.layout_vip_card_type2_divider);
                            divider.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            }
            // The inflated layout is added only when the card has books.
            contentContainer.addView(layout);
        }
    }


    // 把最长的title提到最前面
    private void promoteLongestTitle(List<BookItem> data, int offset) {
        // Only a window of up to three items, starting at offset, is scanned.
        int length = offset + 3;
        int size = data.size();
        if (size > length) {
            size = length;
        }
        String longest = "";
        int index = 0;
        for (int i = offset; i < size; i++) {
            String title = data.get(i).getTitle();
            // Only a strictly longer title replaces the current one, so on a tie the earlier item
            // wins; for example, offset 0 and title lengths 4, 9 and 6 move the second item to
            // index 0.
            if (longest.length() < title.length()) {
                index = i;
                longest = title;
            }
        }
        BookItem item = data.get(index);
        // If every title in the window is empty, index stays 0 and nothing moves; otherwise the
        // longest item is taken out and put back at offset.
        if (index > 0 && item != null) {
            data.remove(item);
            data.add(offset, item);
        }
    }

    // 普通图书点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves the type-8 list, the grid and the secondary list, so the adapter's
        // class tells which was tapped; BookListAdapter3 items are read through getWrappedItem.
        Adapter adapter = parent.getAdapter();
        BookItem book = null;
        if (adapter instanceof HotBookListAdapter) {
            book = ((HotBookListAdapter) adapter).getItem(position).getData();
        } else if (adapter instanceof HotBookAdapter) {
            book = ((HotBookAdapter) adapter).getItem(position).getData();
        } else if (adapter instanceof BookListAdapter3) {
            book = (BookItem) ((BookListAdapter3) adapter).getWrappedItem(position).getData();
        }
        // A click from any other adapter type leaves book null and does nothing.
        if (book != null) {
            String bookName = book.getTitle();
            Intent intent = BookDetailsActivity.newIntentById(context,
                    book.getId(), bookName, VipZoneCardViewHolder.class
                            .getSimpleName());
            // An SF built from a fixed code is attached to the intent before it is started.
            SupperActivity.putSfToIntent(SF.create("018"), intent);
            context.startActivity(intent);
            // The label joins the card name and the book title, so card Hot and book Dune give
            // Hot《Dune》.
            trackEvent("VIP_Card_Clicked", cardName + "《" + bookName + "》");
        }
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view check means the listener acts only for moreView.
            if (v == moreView) {
                String cardName = card.getName();
                int type = card.getTagType();
                // Tag type 1 opens the tag book list; any other value opens the VIP channel list,
                // both keyed by the card's id and name.
                if (type == 1) {
                    context.startActivity(NewBookListActivity.createBookTagIntent(context,
                            card.getId(), cardName));
                } else {
                    context.startActivity(NewBookListActivity.createVipChannelMoreIntent(context,
                            card.getId(), cardName));
                }
                trackEvent("VIP_More_Clicked", cardName);
            }
        }
    };

    /**
     * The event key is also the only parameter name, so params holds a single entry mapping the
     * key to the label.
     */
    private void trackEvent(String key, String label) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, label);
        PlatformUtil.onEventWithMap(getMyContext(), key, params);
    }

}
