/*
 * Lists book lists in a recycler view with a label filter row and a sort order row, on top of
 * BaseClassifyActivity. When the base reports no category, loadTags fetches labels, builds the
 * label row with "全部" first and the order row, then calls loadBooks for page 1. Later loads come
 * from loadData and onLoadMoreData. The inherited loading flag and the local loadingTags flag keep
 * tag and book requests from overlapping, and releaseTagLock is called when a request is skipped
 * or finishes. The selected order id and label feed BookSeriesLoadTask.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.pelverix.R;
import com.pelverix.adapter.BookSpecialAdapter;
import com.pelverix.model.BookSeries;
import com.pelverix.model.Special;
import com.pelverix.model.TagItem;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.task.BookSeriesLoadTask;
import com.pelverix.task.TagListTask;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 全部书单Activity
 */
public class SpecialBookListActivity extends BaseClassifyActivity {

	private TagItem2[] filters;
	/**
	 * Set once the order row has been added, which the first finished tag load does even if labels
	 * failed; labelsAdded tells whether a label row sits at index 0.
	 */
	private boolean filtersAdded = false;
	private boolean loadingTags = false;
	private boolean labelsAdded = false;


	@Override
	protected com.pelverix.adapter.AbstractHolderAdapter createAdapter() {
		// Subclasses can override createSpecialAdapter to supply another adapter.
		return createSpecialAdapter();
	}
	
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, SpecialBookListActivity.class);
		return intent;
	}

	protected BookSpecialAdapter createSpecialAdapter() {
		return new BookSpecialAdapter(this);
	}

	@Override
	protected void prepareData() {
		setTitleText("书单");
		// Order id 0 matches the first entry of getOrderTags, which is the one marked selected.
		selectedOrder = new SortOption(0, "按热门");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		barRight.setImageResource(R.drawable.ic_add_cross);
		umengPvTj("BookList_PV", "-");
	}
	
	@Override
	protected void onNoCategory(final boolean showProgress) {
		loadTags(showProgress);
	}

	@Override
	protected void loadData(boolean showProgress) {
		loadBooks(showProgress, 1);
	}

	@Override
	protected void onLoadMoreData() {
		loadBooks(false, pageNo + 1);
	}

	@Override
	protected void onRightClick() {
		// Temporary users are sent to login instead of the create-list screen, and no click event
		// is logged for them.
		if(isTempUser()){
			startActivity(LoginActivityNew.createLoginIntent(this));
		}else{
			startActivity(SpecialBookNewActivity.newIntent(this));
			HashMap<String, String> map = new HashMap<String, String>();
			String name = "BookList_Found_Click";
			map.put(name, "书单列表");
			PlatformUtil.onEventWithMap(this, name, map);
		}
	}

	@Override
	public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
		// Ignores positions outside the adapter's items, such as a stale or negative position.
		if (position < 0 || position >= ((BookSpecialAdapter) adapter).getItemCount())
			return;
		// Items hold either a BookRelatedSeries or a Special, each opening details through its own
		// factory; any other data is ignored.
		Object t = ((BookSpecialAdapter) adapter).getAdapterItem(position).getData();
        if (t instanceof BookRelatedSeries) {
			BookRelatedSeries book = (BookRelatedSeries) t;
			startActivity(SpecialBookDetailsActivity.createIntentForRelatedSeries(this, book, -1));
		} else if (t instanceof Special) {
			Special s = (Special) t;
			startActivity(SpecialBookDetailsActivity.createIntentForSpecial(this, s));
		}

	}

	@Override
	protected TagItem2[] getOrderTags() {
		// The row order differs from the ids sent to the server: hot 0, newest 3, favorites 1,
		// rewards 2.
		return new TagItem2[] { TagItem2.create("按热门", new SortOption(0, "按热门"), true),
				TagItem2.create("按最新", new SortOption(3, "按最新"), false),
				TagItem2.create("按收藏", new SortOption(1, "按收藏"), false),
				TagItem2.create("按打赏", new SortOption(2, "按打赏"), false) };
	}

	@Override
	protected void onLabelChanged() {
		umengClickTj("BookList_Filter_Label", labelText);
	}

	@Override
	protected void onOrderChanged() {
		umengClickTj("BookList_Filter_Order", orderText);
	}

	@Override
	protected void onFilterChanged(HashMap filterHashMap) {
		filterHashMap.put("BookList_Tab", "书单");
	}

	@Override
	protected String getEmptyText() {
		return "该标签没有书单哟，换个试试吧";
	}

	private void loadTags(boolean showProgress) {
		// A request already in flight makes this call a no-op that still releases the tag lock.
		if (loading || loadingTags) {
			releaseTagLock();
			return;
		}
		loadingTags = true;

		if (showProgress) {
			showProgressDialog("");
		}
		TagListTask tlTask = new TagListTask(this) {

			@Override
			protected void onSuccess(List<TagItem> t) throws Exception {
				super.onSuccess(t);
				if (t != null && t.size() > 0) {
					// One extra slot: index 0 is "全部" with an empty id and selected, and tag i
					// goes to slot i+1, so 3 tags give 4 entries. A null or empty result leaves
					// filters as it was.
					TagItem2[] filters2 = new TagItem2[t.size() + 1];
					filters2[0] = TagItem2.create("全部", "", true);
					for (int i = 0, j = filters2.length - 1; i < j; i++) {
						TagItem tagItem = t.get(i);
						filters2[i + 1] = TagItem2.create(tagItem.getName(), tagItem.getId(), false);
					}
					filters = filters2;
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				showError(e);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				loadingTags = false;
				// Runs after success or failure, so a failed first load still adds the order row.
				boolean hasFilters = filters != null && filters.length > 0;
				if (filtersAdded) { // 已经load过 filter
					if (hasFilters) { // filter不为空，重置数据
						// The label row, when present, is at index 0; it is swapped or inserted there
						// while the order row stays after it.
						if (labelsAdded) {
							tagContainer.removeViewAt(0);
						}
						tagContainer.addView(createTagLayout(filters), 0);
						labelsAdded = true;
					}
				} else { // 还未load过fitler，进行加入。
					if (hasFilters) {
						tagContainer.addView(createTagLayout(filters));
						labelsAdded = true;
					}
					tagContainer.addView(createTagLayout(getOrderTags()));
					filtersAdded = true;
				}
				// Books for page 1 are requested after every tag load; loadBooks skips it if a
				// book load is still running.
				loadBooks(false, 1);
			}
		};

		tlTask.execute();
	}

	private void loadBooks(final boolean showProgress, final int pageNo) {
		if (loading) {
			releaseTagLock();
			return;
		}
		loading = true;

		if (showProgress) {
			showProgressDialog("");
		}

		BookSeriesLoadTask bookSeriesLoadTask = new BookSeriesLoadTask(this, selectedOrder.getId(),
				selectedLabel, pageNo) {

			@Override
			protected void onSuccess(BookSeries t) throws Exception {
				super.onSuccess(t);
				if (t != null) {
					List<BookRelatedSeries> seriess = t.getSeriess();
					// An empty page 1 resets the scroll and shows the empty state through
					// showError(null); an empty later page changes nothing, not even finished.
					if (seriess == null || seriess.size() == 0) {
						if (getPageNo() == 1) {
							scrollY = 0;
                            showError(null);
						}
						return;
					}
					finished = t.isEnd();
					updateHeaderHeight(false);
					SpecialBookListActivity.this.pageNo = getPageNo();
					if (SpecialBookListActivity.this.pageNo == 1) {
                        recyclerView.smoothScrollToPosition(0);
						((BookSpecialAdapter) adapter).clearItems();
					}
					// lastPosition is read before adding, so 20 new items onto 40 notify an insert
					// from 40 for 20; if that throws, a full refresh is used instead.
					int toInsertPosition = seriess.size();
					int lastPosition = Math.max(0, ((BookSpecialAdapter) adapter).getItemCount());
					for (BookRelatedSeries b : seriess) {
						// Each item records the order id it was loaded under.
						b.setOrder(selectedOrder.getId());
						((BookSpecialAdapter) adapter).addItem(b, null);
					}
					if (SpecialBookListActivity.this.pageNo <= 1) {
						((BookSpecialAdapter) adapter).notifyDataSetChanged();
					} else {
						try {
							((BookSpecialAdapter) adapter).notifyItemRangeInserted(lastPosition, toInsertPosition);
						} catch (Exception e) {
							((BookSpecialAdapter) adapter).notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				umengPvTj("BookList_Request", String.valueOf(getPageNo()));
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				showError(e);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// Releases the lock and clears loading whether the request succeeded or failed, so
				// the next load can start.
				releaseTagLock();
				closeProgressDialog();
				if (refreshLayout.isRefreshing()) {
					refreshLayout.refreshComplete();
				}
				recyclerView.refreshBootomComplete();
				setRefreshing(false);
				loading = false;
			}

		};

		bookSeriesLoadTask.execute();
	}

}
