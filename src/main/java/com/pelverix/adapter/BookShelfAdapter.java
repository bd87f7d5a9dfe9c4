/*
 * Recycler adapter for the book shelf that shows Book and BookGroup entries in a grain or a normal
 * layout, chosen from the skin mode. Each created holder gets a uuid from a shared counter, and
 * each bind caches the item view by position for getHolderView. Exposure reporting is off until
 * enableExposureReport is called; reportExposure then writes one view stat record per newly
 * visible book id, plus a platform event when the book has a discount label. onDestroy clears the
 * view cache and the reported ids.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.divider.BaseRecyclerAdapter;
import com.pelverix.divider.WrapRecyclerView;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.holder.BookShelfHolder;
import com.pelverix.holder.BookShelfViewHolder;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.PromotionTask;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BookShelfAdapter extends BaseRecyclerAdapter<BaseItemHolder> {

    private int imageWidth = 0;

    private final String tag = "BookShelfAdapterNew";

    /**
     * Incremented once per created holder, so uuids run 1, 2, 3 in creation order for this adapter
     * instance.
     */
    private final AtomicInteger uuidCounter = new AtomicInteger(0);

    /**
     * Book ids already reported; only the presence of the key matters and the value is just a
     * marker. Cleared by onDestroy, after which the same books are reported again.
     */
    private Map<String, String> reportedBookIds = new ConcurrentHashMap<>();

    /**
     * Holds the view most recently bound at each position; a rebind overwrites the entry, and only
     * onDestroy empties it.
     */
    private SparseArray<View> holderViews = new SparseArray<>();

    private final AtomicBoolean reportEnabled = new AtomicBoolean(false);

    public View getHolderView(int pos) {
        return holderViews.get(pos);
    }

    public BookShelfAdapter(Context context, int imageWidth) {
        super(context);
        this.imageWidth = imageWidth;
    }


    @Override
    protected void initViewTypes() {
        addViewType(BookGroup.class, R.layout.item_bs_normal);
        addViewType(BookGroup.class, R.layout.item_bs_grain);
        addViewType(Book.class, R.layout.item_bs_normal);
        addViewType(Book.class, R.layout.item_bs_grain);
    }

    @Override
    protected BaseItemHolder onCreateItemHolder(View convertView, Context context, int viewType) {
        // Converted with getLayoutId before being compared with the R.layout ids; a result that
        // matches neither layout leaves holder null.
        viewType = getLayoutId(viewType);
        BaseItemHolder holder = null;
        if (viewType == R.layout.item_bs_grain)
            holder = new BookShelfHolder(convertView, context, imageWidth).setUuid(uuidCounter.incrementAndGet() + "");
        if (viewType == R.layout.item_bs_normal)
            holder = new BookShelfViewHolder(convertView, context, imageWidth).setUuid(uuidCounter.incrementAndGet() + "");
        return holder;
    }

    @Override
    protected void onBindItemHolder(BaseItemHolder holder, int position) {
        holderViews.put(position, holder.getItemView());
        if (AppContast.isDebugModel()) {
            LogUtil.e(tag, "pos=" + position + ",holder.uuid=" + holder.getUuid());
        }
    }

    @Override
    protected void onDestroy() {
        holderViews.clear();
        reportedBookIds.clear();
    }

    @Override
    protected int getLayoutIdByData(Object data, Set<Integer> layoutSets) {
        // Example: skin mode 1 gives a Book or BookGroup item_bs_grain, mode 0 gives
        // item_bs_normal, and any other data gets item_bs_normal; the grain default is overwritten
        // in every branch.
        int layoutId = R.layout.item_bs_grain;
        if (data instanceof BookGroup) {
            if (SkinColors.getSkinMode() > 0) {
                layoutId = R.layout.item_bs_grain;
            } else {
                layoutId = R.layout.item_bs_normal;
            }
        } else if (data instanceof Book) {
            if (SkinColors.getSkinMode() > 0) {
                layoutId = R.layout.item_bs_grain;
            } else {
                layoutId = R.layout.item_bs_normal;
            }
        } else {
            layoutId = R.layout.item_bs_normal;
        }
        return layoutId;
    }

    /**
     * Records the action on the shelf page with no parent page or page params; non-null
     * actionParams are stored as Gson JSON, and null leaves them unset.
     */
    private StatRecord buildStatRecord(StatActionType actionType, Object actionParams, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.shu_jia.name());
        record.setParentPage(null);
        record.setPageParams(null);
        record.setAction(actionType.name());
        if (actionParams != null) {
            record.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        record.setTarget(target);
        return record;
    }

    public void reportExposure(RecyclerView recyclerView) {
        if (!reportEnabled.get()) {
            return;
        }
        // Requires a WrapRecyclerView with a LinearLayoutManager; a failed cast or any other
        // exception is caught and printed, which ends the call.
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // The list's positions count its header views, this adapter's items start after them.
            int headers = ((WrapRecyclerView) recyclerView).getHeaderViewCount();
            // Example: with 2 headers and list positions 1 to 6 fully visible, first = max(1-2, 0)
            // = 0 and last = min(6-2, getItemCount()-1), which is 2 when there are 3 items.
            int first = Math.max(layoutManager.findFirstCompletelyVisibleItemPosition() - headers, 0);
            int last = Math.min(layoutManager.findLastCompletelyVisibleItemPosition() - headers, getItemCount() - 1);

            LogUtil.e(tag, "first_last=" + first + "_" + last);

            // The upper bound is inclusive, so the item at last is included.
            for (int pos = first; pos <= last; pos++) {
                Object data = getItem(pos).getData();
                if (data instanceof Book == false)
                    continue;
                Book b = (Book) data;
                String bookID = b.getBookID();
                // Skips books already reported, so each id yields at most one record until
                // onDestroy.
                if (reportedBookIds.containsKey(bookID)) {
                    continue;
                } else {
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, BookShelfFragment.buildStatParams(b), "书籍_item"));
                    String label = PromotionTask.getDiscountLabel(bookID);
                    if (StringUtil.isNotEmpty(label)) {
                        PlatformUtil.onEventWithParam("Shelf_Discounts_PV", label + "《" + b.getBookTitle() + "》");
                    }
                    // Added only after the record and the event succeed; if either throws, the
                    // catch ends the loop and this book is retried on the next call.
                    reportedBookIds.put(bookID, "-");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableExposureReport() {
        this.reportEnabled.set(true);
    }

}
