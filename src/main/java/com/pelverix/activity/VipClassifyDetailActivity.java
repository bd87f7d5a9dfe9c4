/*
 * Drives the VIP book library screen. Categories are fetched first and turned into a tag row, and
 * only then are books for the chosen filters loaded page by page into a list adapter.
 * loadSmallCategories builds the category options and inserts or replaces the tag rows in
 * tagContainer. It then starts loadBooks at page 1. Book loads are gated by the inherited loading
 * flag, and category loads by that flag and loadingCategories; each early return calls
 * releaseTagLock. Page 1 clears and fully refreshes the adapter, while later pages notify only the
 * inserted range.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.adapter.AbstractHolderAdapter;
import com.pelverix.adapter.BookItemListAdapter;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.task.LoadSmallCategoriesTask;
import com.pelverix.task.LoadBookListTask;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 书库分类详情页面
 */
public class VipClassifyDetailActivity extends BaseClassifyActivity {

    /**
     * Set once the four tag rows exist, so a later category load only swaps the row at index 1.
     */
    private boolean tabsAdded = false;
    /**
     * Category tags with a leading "全部" entry that has an empty id. Stays null until a non-empty
     * list arrives, and keeps the earlier array if a later load comes back empty.
     */
    private TagItem2[] categoryOptions;
    /**
     * Blocks overlapping category requests, separately from the inherited loading flag used for
     * book pages.
     */
    private boolean loadingCategories=false;

    @Override
    protected AbstractHolderAdapter createAdapter() {
        return createBookAdapter();
    }

    /**
     * 获取intent
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, VipClassifyDetailActivity.class);
        return intent;
    }

    @Override
    protected void prepareData() {
        setTitle("VIP书库");
        // Default sort with id 1. Its id goes into every book request and is stamped on each
        // loaded item.
        sortOption = new SortOption(1, "按热门");
    }

    /**
     * 创建适配器
     */
    protected BookItemListAdapter createBookAdapter() {
        return new BookItemListAdapter(this);
    }

    @Override
    protected void onNoCategory(boolean showProgress) {
        // With no category yet, categories load first; their onFinally then starts the book load
        // itself.
        loadSmallCategories(showProgress);
    }

    @Override
    protected void loadData(boolean showProgress) {
        loadBooks(showProgress, 1);
    }

    @Override
    protected void onLoadMoreData() {
        // Asks for the page after the last one received. pageNo is set from the task's page in
        // handleBooks, so a dropped request doesn't advance it.
        loadBooks(false, pageNo + 1);
    }

    @Override
    protected void onRightClick() {
        startActivity(VIPZoneSearchActivity.createIntent(this));
        PlatformUtil.onEvent(this, "VIP_Search");
    }

    /**
     * 加载书籍子类列表
     */
    private void loadSmallCategories(boolean showProgress) {
        // Skips while books or categories are loading, but releases the tag lock so the tapped tag
        // isn't left locked.
        if (loading || loadingCategories) {
            releaseTagLock();
            return;
        }

        loadingCategories = true;
        if (showProgress) {
            showProgressDialog("");
        }
        new LoadSmallCategoriesTask(this, hobbyType.getValue()) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                List<SmallCategory> cas = (List<SmallCategory>) o;
                handleCategories(cas);
            }

            protected void handleCategories(List<SmallCategory> cas) throws Exception {
                super.onSuccess(cas);
                if (cas == null || cas.size() <= 0) {
                    return;
                }
                int len = cas.size();
                // One extra slot so index 0 holds "全部". For example, 3 categories give an array of
                // 4, with categories at indexes 1 to 3.
                TagItem2[] titems = new TagItem2[len + 1];
                titems[0] = TagItem2.create("全部", "", true);
                for (int i = 0; i < len; i++) {
                    SmallCategory ca = cas.get(i);
                    TagItem2 ti = TagItem2.create(ca.getName(), ca.getId(), false);
                    titems[i + 1] = ti;
                }
                categoryOptions = titems;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showError(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                loadingCategories = false;
                // Can also pass with options from an earlier load even if this request failed.
                if (categoryOptions != null && categoryOptions.length != 0) {
                    // The else branch adds hobby, category, writing status and order rows in that
                    // order, so index 1 is the category row that gets replaced here.
                    if (tabsAdded) {
                        tagContainer.removeViewAt(1);
                        tagContainer.addView(createTagLayout(categoryOptions), 1);
                    } else {
                        tagContainer.addView(createTagLayout(getHobbyTags()));
                        tagContainer.addView(createTagLayout(categoryOptions));
                        tagContainer.addView(createTagLayout(getWritingStatusTags()));
                        tagContainer.addView(createTagLayout(getOrderTags()));
                        tabsAdded = true;
                    }
                    // Books load only after the tags are in place; a view record for the VIP
                    // library page is then stored.
                    loadBooks(false, 1);
                    SFHelper.addToDB(createStatRecord(StatActionType.view, StatPageType.vip_shu_ku.name(), StatPageType.page_self.name(), null));

                } else {
                    // No book load follows on this path, so the refresh state and progress dialog
                    // are cleared here.
                    releaseTagLock();
                    setRefreshing(false);
                    showError(new Exception("数据获取失败，请重试"));
                    closeProgressDialog();
                }

            }
        }.execute();
    }

    /**
     * 加载指定分类下的书籍
     */
    private void loadBooks(boolean showProgress, int pageNo) {
        // Only one book request runs at a time. A load-more or tag change during a request is
        // dropped.
        if (loading) {
            releaseTagLock();
            return;
        }
        loading = true;
        if (showProgress) {
            showProgressDialog("");
        }
        new LoadBookListTask(this, selectedLabel, writingStatus.value, sortOption.getId(), hobbyType.getValue(),
                pageNo) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                BookItemResult bir = (BookItemResult) o;
                handleBooks(bir);
            }

            protected void handleBooks(BookItemResult bir) throws Exception {

                super.onSuccess(bir);
                // A null result skips all list updates; onFinally still resets the busy state.
                if (bir == null) return;

                List<BookItem> items = bir.getBooks();

                if (items != null && items.size() != 0) {
                    finished = bir.isEnd();
                    updateHeaderHeight(false);
                    VipClassifyDetailActivity.this.pageNo = getPage();
                    // Page 1 means a new filter or refresh, so the list scrolls to the top and old
                    // items are cleared.
                    if (VipClassifyDetailActivity.this.pageNo == 1) {
                        recyclerView.smoothScrollToPosition(0);
                        ((BookItemListAdapter) adapter).clearItems();
                    }

                    int addCount = items.size();
                    // Count before adding, used as the insert start. With 20 items present and 10
                    // added, positions 20–29 are notified.
                    int curItemCount = Math.max(0, ((BookItemListAdapter) adapter).getItemCount());
                    for (BookItem bi : items) {
                        bi.setCurrOrder(sortOption.getId());
                        ((BookItemListAdapter) adapter).addItem(bi, null);
                    }
                    if (VipClassifyDetailActivity.this.pageNo <= 1) {
                        ((BookItemListAdapter) adapter).notifyDataSetChanged();
                    } else {
                        // Falls back to a full refresh if the range notification throws.
                        try {
                            ((BookItemListAdapter) adapter).notifyItemRangeInserted(curItemCount, addCount);
                        } catch (Exception e) {
                            ((BookItemListAdapter) adapter).notifyDataSetChanged();
                        }
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Category_Request", VipClassifyDetailActivity.this.pageNo + "");
                    PlatformUtil.onEventWithMap(VipClassifyDetailActivity.this, "Category_Request", params);
                } else if (getPage() == 1) {
                    scrollY = 0;
                    showError(null);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showError(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Clears every busy indicator and the loading flag so the next request can start.
                super.onFinally();
                releaseTagLock();
                closeProgressDialog();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                recyclerView.refreshBootomComplete();

                setRefreshing(false);
                loading = false;
            }
        }.execute();
    }


}
