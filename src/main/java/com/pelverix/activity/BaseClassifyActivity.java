package com.pelverix.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.R;
import com.pelverix.adapter.AbstractHolderAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.UserHobbyType;
import com.pelverix.enums.WritingStatus;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import roboguice.inject.InjectView;

/**
 * Base of the classify screens (分类详情, VIP书库, 书单): a top bar, filter rows (TagLayout) over a
 * paged book list with pull-to-refresh and load-more. A tap on a filter reloads page 1; until the
 * subclass's load ends (releaseTagLock) further taps are ignored.
 */
public abstract class BaseClassifyActivity extends SupperActivity implements View.OnClickListener,
        FamiliarRecyclerView.OnItemClickListener, TagLayout.OnTagCheckedListener {

    @InjectView(R.id.act_base_classify_back_iv)
    protected ImageView barLeft;
    @InjectView(R.id.act_base_classify_title_tv)
    protected TextView titleView;
    @InjectView(R.id.act_base_classify_right_iv)
    protected ImageView barRight;
    @InjectView(R.id.act_base_classify_refresh_layout)
    protected PtrFrameLayout refreshLayout;
    @InjectView(R.id.act_base_classify_recycler_view)
    protected FamiliarRecyclerView recyclerView;

    /**
     * Holds the filter rows; it is the list's header.
     */
    protected LinearLayout tagContainer;

    protected AbstractHolderAdapter adapter;

    protected SmallCategory category;

    /**
     * Starts as id 1 ("按热门"), which matches orderText. getOrderTags treats a null sortOption as id
     * 1 as well.
     */
    protected SortOption sortOption = new SortOption(1, "按热门");
    /**
     * Stays null until an order tag is tapped, while sortOption always has a value from the start.
     */
    protected SortOption selectedOrder;
    protected String selectedLabel = "";
    protected WritingStatus writingStatus = WritingStatus.WholeBook;
    protected BookRechargeType rechargeType = BookRechargeType.Default;
    /**
     * Read from preferences when the activity is constructed, so each screen opens on the last
     * stored preference.
     */
    protected UserHobbyType hobbyType = UserHobbyType.intValueOf(AppPreferences.getHobbyLastSendTagId());
    protected String labelText = "全部";
    protected String orderText = "按热门";

    protected int pageNo = 1;
    /**
     * This class only reads it: load-more is skipped while it is true, so it must be set before a
     * page request goes out.
     */
    protected volatile boolean loading = false;
    /**
     * Load-more is skipped while true. A filter tap sets it back to false, so the new filter can
     * page again.
     */
    protected boolean finished = false;
    /**
     * Running sum of the scroll deltas. updateHeaderHeight(true) resets it to 0 together with the
     * scroll position.
     */
    protected int scrollY = 0;

    /**
     * Set by onTagChecked and cleared only by releaseTagLock. If a load never calls that, every
     * later filter tap is ignored.
     */
    private volatile boolean tagLocked = false;
    /**
     * A pull sets it to true; setting it back to false is left to whoever calls setRefreshing.
     */
    private volatile boolean refreshing = false;
    private TextView emptyView;

    protected abstract AbstractHolderAdapter createAdapter();

    /**
     * Sets the initial filters and the title, before the first load.
     */
    protected abstract void prepareData();

    protected abstract void loadData(boolean isShowDialog);

    protected abstract void onLoadMoreData();

    protected abstract void onRightClick();

    /**
     * Opened without a category: the subclass loads its categories (then the books).
     */
    protected void onNoCategory(boolean showProgress) {
        loadData(showProgress);
    }

    protected void onLabelChanged() {
    }

    protected void onOrderChanged() {
    }

    protected void onFilterChanged(HashMap filterHashMap) {
    }

    protected String getEmptyText() {
        return "该分类下没有书籍哟，换个标签试试吧";
    }

    @Override
    protected int getContentView() {
        return R.layout.act_base_classify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = (SmallCategory) getIntent().getSerializableExtra("category");
        if (category != null) {
            setTitleText(category.getName());
        }
        barLeft.setOnClickListener(this);
        barRight.setOnClickListener(this);
        tagContainer = new LinearLayout(this);
        tagContainer.setOrientation(LinearLayout.VERTICAL);
        // The empty text lives in the header, so it shows under the filters even when the list has
        // no rows.
        emptyView = new TextView(this);
        emptyView.setPadding(0, 60, 0, 60);
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        // Added first, so any filter rows added to tagContainer later go below the empty text.
        tagContainer.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addHeaderView(tagContainer);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scrollY += dy;
                // Load more when the last row shows.
                if (dy > 0 && !loading && !finished && !rv.canScrollVertically(1)) {
                    // Each further downward scroll event at the bottom calls this again, unless
                    // loading or finished is true by then.
                    onLoadMoreData();
                }
            }
        });
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setRefreshing(true);
                // false: the pull indicator already shows progress, so no dialog.
                loadData(false);
            }
        });
        // Runs after the adapter exists and before the first load, so the first request uses the
        // filters set here.
        prepareData();
        if (category == null) {
            onNoCategory(true);
        } else {
            loadData(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == barLeft) {
            finish();
        } else if (v == barRight) {
            onRightClick();
        }
    }

    /**
     * A book row opens its book's detail; subclasses with other rows override.
     */
    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        // Assumes every row carries a BookItem; rows with other data throw here unless the
        // subclass overrides.
        BookItem bookItem = (BookItem) adapter.getAdapterItem(position).getData();
        startActivity(BookDetailsActivity.newIntentById(this, bookItem.getId(), bookItem.getTitle(), getClass().getSimpleName()));
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView may still be null when this is called, and the check keeps it from throwing.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Each set marks the item equal to the current field as checked, so rebuilt rows show the
     * active filter.
     */
    protected TagItem2[] getWritingStatusTags() {
        return new TagItem2[]{TagItem2.create("全部", WritingStatus.WholeBook, writingStatus == WritingStatus.WholeBook),
                TagItem2.create("连载", WritingStatus.Writing, writingStatus == WritingStatus.Writing),
                TagItem2.create("完结", WritingStatus.Completed, writingStatus == WritingStatus.Completed)};
    }

    protected TagItem2[] getRechargeTags() {
        return new TagItem2[]{TagItem2.create("全部", BookRechargeType.Default, rechargeType == BookRechargeType.Default),
                TagItem2.create("免费", BookRechargeType.Free, rechargeType == BookRechargeType.Free),
                TagItem2.create("付费", BookRechargeType.Recharge, rechargeType == BookRechargeType.Recharge),
                TagItem2.create("VIP", BookRechargeType.Vip, rechargeType == BookRechargeType.Vip)};
    }

    protected TagItem2[] getOrderTags() {
        int id = sortOption == null ? 1 : sortOption.getId();
        // Fresh SortOption objects each time, so the checked state is decided by id, never by
        // identity.
        return new TagItem2[]{TagItem2.create("按热门", new SortOption(1, "按热门"), id == 1),
                TagItem2.create("按最新", new SortOption(2, "按最新"), id == 2)};
    }

    protected TagItem2[] getHobbyTags() {
        return new TagItem2[]{TagItem2.create("男生", UserHobbyType.man, hobbyType == UserHobbyType.man),
                TagItem2.create("女生", UserHobbyType.woman, hobbyType == UserHobbyType.woman),
                TagItem2.create("出版", UserHobbyType.publish, hobbyType == UserHobbyType.publish)};
    }

    protected TagLayout createTagLayout(TagItem2[] items) {
        TagLayout layout = new TagLayout(this, this);
        // With null items the layout stays empty and no tag views are drawn; drawTagViews runs
        // once after all adds.
        if (items != null) {
            for (TagItem2 item : items) {
                layout.addTag(item);
            }
            layout.drawTagViews();
        }
        return layout;
    }

    /**
     * A filter was chosen: the matching filter takes its value and page 1 is loaded again.
     */
    @Override
    public void onTagChecked(TagLayout layout, TagItem2 item) {
        if (tagLocked) {
            return;
        }
        // Locked before any callback or load, so a second tap during the reload is dropped.
        tagLocked = true;
        Object value = item.getValue();
        HashMap<String, String> filter = new HashMap<String, String>();
        if (value instanceof SortOption) {
            sortOption = (SortOption) value;
            selectedOrder = sortOption;
            orderText = item.getName();
            filter.put("order", orderText);
            onOrderChanged();
        } else if (value instanceof WritingStatus) {
            writingStatus = (WritingStatus) value;
            filter.put("writing_status", item.getName());
        } else if (value instanceof BookRechargeType) {
            rechargeType = (BookRechargeType) value;
            filter.put("recharge_type", item.getName());
        } else if (value instanceof UserHobbyType) {
            hobbyType = (UserHobbyType) value;
            filter.put("hobby", item.getName());
            onFilterChanged(filter);
            PlatformUtil.onEventWithMap(this, "Category_Filter", filter);
            onNoCategory(true);
            return;
        } else {
            selectedLabel = value == null ? "" : value.toString();
            labelText = item.getName();
            filter.put("label", labelText);
            onLabelChanged();
        }
        onFilterChanged(filter);
        PlatformUtil.onEventWithMap(this, "Category_Filter", filter);
        // Cleared so the new filter's results can page past page 1.
        finished = false;
        loadData(true);
    }

    /**
     * Called by the subclass when a load has ended, so filters can be tapped again.
     */
    protected void releaseTagLock() {
        tagLocked = false;
    }

    protected void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * After a page with books: the empty text goes away (reset also scrolls back to the top).
     */
    protected void updateHeaderHeight(boolean reset) {
        emptyView.setVisibility(View.GONE);
        if (reset) {
            scrollY = 0;
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Page 1 brought nothing (e null): the list is emptied and the empty text shown; a failed load shows the error.
     */
    protected void showError(Exception e) {
        // Only an empty result clears the list. After a failed load the earlier rows stay, with
        // the error text above them.
        if (e == null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        emptyView.setText(e == null ? getEmptyText() : "加载失败,下拉刷新重试");
        emptyView.setVisibility(View.VISIBLE);
    }

    public StatRecord buildStatRecord(StatActionType actionType, String page, String target, Object params) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(page);
        record.setParentPage(getParentPage());
        record.setPageParams(getCurPageParams());
        // The params are sent as Gson JSON only when present; otherwise no action params are set.
        if (params != null) {
            record.setActionParams(GsonUtil.getGson().toJson(params));
        }
        record.setAction(actionType.name());
        record.setTarget(target);
        return record;
    }

    /**
     * The hook subclasses override; by default it just builds the record.
     */
    protected StatRecord createStatRecord(StatActionType actionType, String page, String target, Object params) {
        return buildStatRecord(actionType, page, target, params);
    }
}
