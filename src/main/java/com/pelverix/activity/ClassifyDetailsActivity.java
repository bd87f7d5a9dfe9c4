/*
 * Shows a paged list of books for one category, with rows of filter tags above it. The intent
 * carries the category and an optional tag id; prepareData sets the default sort (id 1) and the
 * preselected tag. loadData loads page 1 and onLoadMoreData loads pageNo + 1, both through
 * loadBooks, which runs CategoryBooksTask2 with the current category, tag, recharge, writing
 * status and sort. The first-page response builds the tag rows once, guarded by tagsLoaded. Each
 * page either replaces (page 1) or appends to the adapter. The loading flag and the
 * pull-to-refresh state allow only one request at a time, and releaseTagLock runs both when a call
 * is skipped and after every request.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.adapter.AbstractHolderAdapter;
import com.pelverix.adapter.BookItemListAdapter;
import com.pelverix.model.CategoryBooks;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.TagItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.task.CategoryBooksTask2;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyDetailsActivity extends BaseClassifyActivity {


    @Override
    protected AbstractHolderAdapter createAdapter() {
        // Delegates to createBookAdapter, which is protected, so overriding that method changes
        // the adapter used here.
        return createBookAdapter();
    }

    public static Intent newIntent(Context context, SmallCategory category) {
        // An empty tag id fails the isNotEmpty check in prepareData, so selectedLabel keeps its
        // inherited value.
        return newIntentWithTag(context, category, "");
    }
    public static Intent newIntentWithTag(Context context, SmallCategory category, String tagId) {
        Intent intent = new Intent(context, ClassifyDetailsActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("tagId", tagId);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The statistic is written only when a category is present, and any exception is swallowed
        // so a failure in it cannot stop the screen from opening.
        if(category!=null){
            try {
                SFHelper.addToDB(buildStatRecord(StatActionType.view,StatPageType.fen_lei.name(),StatPageType.page_self.name(),category));
            }catch (Exception e){

            }
        }
    }

    @Override
    public String getCurPageParams() {
        // Serialises the category id as JSON; an id of "12" gives {"id":"12"}. Returns null
        // without a category.
        if (category == null) {
            return null;
        }
        HashMap<String,String> params=new HashMap<>();
        params.put("id",category.getId());
        return GsonUtil.getGson().toJson(params);
    }

    @Override
    protected void prepareData() {
        // Sort id 1 is the default; the same id goes to the task and is stamped on every book that
        // is added.
        this.sortOption = new SortOption(1, "按热门");
        String tagId = getIntent().getStringExtra("tagId");
        if (StringUtil.isNotEmpty(tagId)) {
            this.selectedLabel = tagId;
        }
    }
    /**
     * Set after the first non-null page-1 response, whether or not it had tags, so later page-1
     * reloads never add the tag rows a second time.
     */
    private boolean tagsLoaded = false;

    @Override
    protected void loadData(boolean isShowDialog) {
        loadBooks(isShowDialog, 1);
    }

    @Override
    protected void onLoadMoreData() {
        // pageNo advances only when a page actually returns books, so an empty load-more asks for
        // the same page again next time.
        loadBooks(false, pageNo + 1);
    }

    protected BookItemListAdapter createBookAdapter() {
        return new BookItemListAdapter(this);
    }

    @Override
    protected void onRightClick() {
        startActivity(BookSearchActivity.newIntent(this));
    }

    /**
     * With no server tags, the writing-status and order rows are added. Otherwise the
     * writing-status, recharge and order rows follow the server tag row, in that order.
     */
    private void addHeaderViews(boolean isSmall) {
        if (isSmall) {
            this.tagContainer.addView(createTagLayout(getWritingStatusTags()));
            this.tagContainer.addView(createTagLayout(getOrderTags()));
        } else {
            this.tagContainer.addView(createTagLayout(getWritingStatusTags()));
            this.tagContainer.addView(createTagLayout(getRechargeTags()));
            this.tagContainer.addView(createTagLayout(getOrderTags()));
        }
    }

    private void loadBooks(boolean isShowDialog, int pageIndex) {
        // Skipped while a request is running or a pull-to-refresh is active; the skip path still
        // releases the tag lock at the end.
        if ((!loading) && (!this.refreshLayout.isRefreshing())) {
            this.loading = true;
            if (isShowDialog) {
                showProgressDialog("");
            }
            // Requires a non-null category, because its id is read unconditionally.
            new CategoryBooksTask2(this, category.getId(), selectedLabel, rechargeType, writingStatus, sortOption.getId(), pageIndex) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    CategoryBooks categoryBooks = (CategoryBooks) data;
                    renderBooks(categoryBooks);
                }

                protected void renderBooks(CategoryBooks categoryBooks) throws Exception {
                    super.onSuccess(categoryBooks);
                    if (categoryBooks != null) {
                        // Tag rows are built only from a first-page response.
                        if (getPageIndex() == 1) {
                            List<TagItem> tags = categoryBooks.getTags();
                            if (tags != null && tags.size() > 0) {
                                if (!tagsLoaded) {
                                    // The leading "全部" tag has an empty id and starts checked. If
                                    // selectedLabel is "7" and the server tags have ids 3 and 7,
                                    // tag 7 is checked and "全部" is unchecked. If no server tag
                                    // matches, "全部" stays checked.
                                    TagLayout tagLayout = createTagLayout((TagItem2[]) null);
                                    TagItem2 firstItem=TagItem2.create("全部", "", true);
                                    tagLayout.addTag(firstItem);

                                    boolean hasSelected=false;
                                    for (TagItem tagItem : tags) {
                                        String tagId = tagItem.getId();
                                        boolean selected = selectedLabel.equals(tagId);
                                        tagLayout.addTag(TagItem2.create(tagItem.getName(), tagItem.getId(), selected));
                                        // Latches to true after the first matching tag, so a later
                                        // non-match cannot reset it.
                                        if(!hasSelected){
                                            hasSelected=selected;
                                        }
                                    }
                                    if(hasSelected){
                                        firstItem.setChecked(false);
                                    }
                                    tagLayout.drawTagViews();

                                    tagContainer.addView(tagLayout);
                                    addHeaderViews(false);
                                }
                            } else {
                                if (!tagsLoaded) {
                                    addHeaderViews(true);
                                }
                            }
                            tagsLoaded = true;
                        }
                        List<BookItem> books = categoryBooks.getBooks();
                        // An empty first page resets the scroll and shows the error view. An empty
                        // later page just stops, leaving pageNo and finished unchanged.
                        if (books == null || books.size() == 0) {
                            if (getPageIndex() == 1) {
                                scrollY = 0;
                                showError(null);
                            }
                            return;
                        }

                        // Stores whether the server marked this page as the last one.
                        finished = categoryBooks.isEnd();
                        updateHeaderHeight(false);
                        ClassifyDetailsActivity.this.pageNo = getPageIndex();

                        // Page 1 scrolls to the top and clears the old data, so a refresh or a
                        // filter change replaces the list rather than extending it.
                        if (ClassifyDetailsActivity.this.pageNo == 1) {
                            recyclerView.smoothScrollToPosition(0);
                            ((BookItemListAdapter) adapter).clearData();
                        }
                        int appendSize = books.size();
                        // Measured before appending, so it equals the old item count. With 20
                        // items and 10 new ones, the range inserted is (20, 10).
                        int insertPosition = Math.max(0, adapter.getItemCount());
                        //记录order并添加
                        for (BookItem book : books) {
                            // Each book records the sort it was loaded under.
                            book.setCurrOrder(sortOption.getId());
                            ((BookItemListAdapter) adapter).addData(book, null);
                        }

                        // Page 1 needs a full refresh because the data was cleared. Later pages
                        // notify only the inserted range and fall back to a full refresh if that
                        // call throws.
                        if(ClassifyDetailsActivity.this.pageNo<=1){
                            adapter.notifyDataSetChanged();
                        }else{
                            try {
                                adapter.notifyItemRangeInserted(insertPosition, appendSize);
                            } catch (Exception e) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        HashMap<String, String> resultMap = new HashMap<String, String>();
                        // The page number is sent as a string, so page 3 is sent as "3".
                        resultMap.put("Category_Request", "" + ClassifyDetailsActivity.this.pageNo);
                        PlatformUtil.onEventWithMap(ClassifyDetailsActivity.this,"Category_Request",resultMap);
                        return;
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    e.printStackTrace();
                    showError(e);
                }

                @Override
                protected void onFinally() throws RuntimeException {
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
            return;
        }
        releaseTagLock();
    }

}
