/*
 * Shows a category's books in a pull-to-refresh list, with a header grid of tags above them. When
 * the view is created with a category argument, it maps the "search_type" argument to a search
 * type and starts two background tasks: a page-1 book search and a tag list for the category. Book
 * results replace the list on page 1 and are appended on later pages. The shared loading flag lets
 * only one book search run at a time and is cleared in onFinally. The header shows up to six tags
 * chosen at random and is removed when no tags end up in it.
 */
package com.pelverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.adapter.BookListAdapter4;
import com.pelverix.adapter.BookTagAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.BooleanFlags;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.Category;
import com.pelverix.task.BookSearchTask;
import com.pelverix.task.BookTagListTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import roboguice.inject.InjectView;

/**
 * 分类图书列表
 * Fragment
 *
 */
public class BookListFragment extends SuperFragment implements AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener {
	@InjectView(R.id.fg_book_list_only_lv_2)
	PullToRefreshListView listView;
    ScrollbarGridView categoryGridView;
    BookTagAdapter categoryAdapter;
	private Category category;
	BookListAdapter4 bookAdapter = null;
	/**
	 * Chosen once in onViewCreated and passed to every search; it stays null when there is no
	 * category argument.
	 */
	private BookSearchTask.BOOK_SEARCH_TYPE searchType = null;
	/**
	 * Last page that returned books; bottom refresh asks for the page after it.
	 */
	private int currentPage = 1;
	/**
	 * Set before a search starts and reset in onFinally, so overlapping refresh requests are
	 * dropped rather than queued.
	 */
	volatile boolean loading = false;
	View headerView = null;

	@Override
	protected int getContentView() {
		return R.layout.fg_book_list_only_2;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		currentPage = 1;
		bookAdapter = new BookListAdapter4(getActivity());
		initHeaderView();
		listView.setAdapter(bookAdapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setHeaderDividersEnabled(false);
		// A missing "data" argument leaves category null, and then nothing is loaded.
		category = (Category) getArguments().getSerializable("data");

		if (category != null) {
			boolean isAll = getArguments().getBoolean("isAll");
			bookAdapter.setShowCheckBox(isAll);
			int type = getArguments().getInt("search_type");
			// A missing key reads as 0, so it maps to _free like any unknown value; type 2 depends
			// on isAll, giving _paid or _realfree.
			if (type == 0) {
				searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
			} else if (type == 1) {
				searchType = BookSearchTask.BOOK_SEARCH_TYPE._new;
			} else if (type == 2) {
				if (isAll) {
					searchType = BookSearchTask.BOOK_SEARCH_TYPE._paid;
				} else {
					searchType = BookSearchTask.BOOK_SEARCH_TYPE._realfree;
				}
			} else if (type == 3) {
				searchType = BookSearchTask.BOOK_SEARCH_TYPE._comments;
			} else if (type == 4) {
				searchType = BookSearchTask.BOOK_SEARCH_TYPE._recommended;
			} else {
				searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
			}
			// First load may show the progress dialog and keeps any cached result.
			loadBooks(true, 1, false);
            loadTags(String.valueOf(category.getId()));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onTopRefresh() {
		// Pull-down reloads page 1 with the cache cleared and no dialog.
		loadBooks(false, 1, true);
	}

	@Override
	public boolean onBottomRefresh() {
		// currentPage only advances when the requested page returns books; with currentPage 2 this
		// asks for page 3, and if that is empty the next pull asks for page 3 again.
		loadBooks(false, currentPage + 1, false);
		return true;
	}

	@Override
	protected void onRetry() {
		loadBooks(false, 1, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
        // The same listener serves the tag grid and the book list; grid positions index its
        // adapter directly.
        if(parent == categoryGridView){
            BookTag data = (BookTag) categoryAdapter.getItem(position).getData();
            Intent i = BookListActivity.createBookTagIntent(getActivity(), data);
            startActivity(i);
            return;
        }

        // List positions count header views; with the tag header attached, position 1 becomes
        // index 0.
        int index = position - listView.getHeaderViewsCount();
		if (index >=0&&bookAdapter.getCount() != 0 && index<bookAdapter.getCount()) {
			AdapterEntity obj = (AdapterEntity) bookAdapter.getItem(index).getData();
			if (obj instanceof Book) {
				Book book = (Book) obj;
				Intent intent = BookDetailsActivity.newIntentFromSource(getActivity(),book,BookListActivity.class.getSimpleName());
				startActivity(intent);
			}
		}
	}

	protected void loadBooks(boolean showProgress, final int page, boolean clearCache) {
		if (loading == false) {
			loading = true;
			if (showProgress) {
				if (BookListFragment.this.getUserVisibleHint()) {
					showProgressDialog("加载中...");
				}

			}
			// Without a category the search uses id 0.
			int categoryId = category != null ? category.getId() : 0;
			BookSearchTask bookSearchTask = new BookSearchTask(getActivity(),
					categoryId, searchType, page) {
				@Override
				protected void onSuccess(Object obj) throws Exception {
					handleBooks((List<Book>) obj);
				}

				@SuppressWarnings("unchecked")
				protected void handleBooks(List<Book> list) throws Exception {
					removeErrorView();
					if (bookAdapter != null) {
						if (list != null && list.size() != 0) {
							// Page 1 replaces the list; later pages append.
							if (getPage() == 1)
								bookAdapter.clearItems();
							currentPage = getPage();
							for (Book book : list) {
								bookAdapter.addItem(book, new BooleanFlags(false,false));
							}
							bookAdapter.notifyDataSetChanged();
						} else {
							// An empty later page only ends paging; the empty view is reserved for
							// page 1.
							if (getPage() == 1) {
								// 只有满足第一页时才显示相关文案
								fillEmptyView("抱歉o(╯□╰)o", "还没有相关内容哟");
								showEmptyViewOnGlobal();
							}
						}
					}
				}

				@Override
				protected void onException(Exception e) throws RuntimeException {
					super.onException(e);
					// Failures on later pages keep the books already shown.
					if (getPage() == 1) {
						showErrorOnGlobalView(e);
					}
				}

				@Override
				protected void onFinally() throws RuntimeException {
					// Runs after success or failure, so both refresh indicators and the dialog are
					// always released.
					loading = false;
					closeProgressDialog();
					listView.setBottomRefreshComplete();
					listView.setTopRefreshComplete();
				}

			};
			bookSearchTask.setClearCache(clearCache);
			bookSearchTask.execute();
		}
	}

	private void initHeaderView() {
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_header, null);
		categoryGridView = (ScrollbarGridView) headerView.findViewById(R.id.layout_category_header_gv);
		categoryAdapter = new BookTagAdapter(getActivity());
		categoryGridView.setAdapter(categoryAdapter);
		categoryGridView.setOnItemClickListener(this);
		listView.addHeaderView(headerView);
	}

	/**
	 * Returns null for a null or empty list, the list itself when it has six or fewer tags, and
	 * otherwise six distinct tags. They are drawn by retrying random indices until six different
	 * ones are seen; with 10 tags, a repeated index is skipped and drawing continues.
	 */
	private List<BookTag> pickRandomTags(List<BookTag> srcTags){
		if(srcTags == null || srcTags.size() == 0)
			return  null;

		int pickMaxLength = 6;

		if(srcTags.size() > pickMaxLength){
			Map<String,Object> pickedMap = new HashMap<>();
			Random r = new Random();

			List<BookTag> resultTags = new ArrayList<>();

			while (true){
				int n = r.nextInt(srcTags.size());
				String ns = String.valueOf(n);
				if(pickedMap.containsKey(ns)){
					continue;
				}
				BookTag t = srcTags.get(n);
				pickedMap.put(ns,null);
				resultTags.add(t);
				if(pickedMap.size()>=pickMaxLength){
					return  resultTags;
				}
			}
		}

		return  srcTags;
	}


	private void loadTags(String id){
		new BookTagListTask(getActivity(),null,id){
			@Override
			protected void onSuccess(Object obj) throws Exception {
				handleTags((List<BookTag> )obj);

			}

			@SuppressWarnings("unchecked")
			protected void handleTags(List<BookTag> tags) throws Exception {
				super.onSuccess(tags);
				// An empty result leaves the adapter empty, so onFinally removes the header.
				if(tags==null||tags.size()==0){
					return;
				}
				categoryAdapter.clearItems();

				List<BookTag> randomTags = pickRandomTags(tags);
				for (BookTag tag:randomTags){
					categoryAdapter.addItem(tag,null);
				}

				categoryAdapter.notifyDataSetChanged();

			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// This also covers a failed request, so the header is hidden unless at least one
				// tag was added.
				if(categoryAdapter==null||categoryAdapter.getCount()==0){
					if(headerView!=null){
						listView.removeHeaderView(headerView);
					}
				}
			}
		}.execute();
	}

}
