/*
 * Shows the books that still await upload, lets the user select, search and upload them, and
 * tracks upload progress by watching upload tasks through TaskService. onViewCreated builds the
 * list, registers this fragment as a watcher and seeds rows from upload tasks already in the poll
 * map; the first time the page becomes visible, loadBooks fills the rest. Tapping the upload bar
 * starts one BookUploadRoboTask per selected row, and the watcher callbacks then update each row
 * by an id that is used both as the task id and as the book id. Search works on the allItems
 * snapshot, which filter and cancel rebuild the adapter from and which a successful upload also
 * shrinks.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.UserUploadActivity;
import com.pelverix.adapter.UploadAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.ListDisplayConfig;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookUploadRoboTask;
import com.pelverix.task.UnsyncedBooksTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PlatformUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.inject.InjectView;

public class UserUploadWaitFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, IWatcherCallback<Object> {

	@InjectView(R.id.act_user_wait_upload_root_layout)
	LinearLayout rootLayout;

	@InjectView(R.id.act_user_wait_upload_list_view)
	ListView listView;

	@InjectView(R.id.act_user_wait_upload_describe_up_layout)
	LinearLayout describeUpLayout;

	@InjectView(R.id.act_user_wait_upload_describe_up)
	TextView describeUpText;

	@InjectView(R.id.act_user_wait_upload_describe_up_tv)
	TextView describeUpTv;

	@InjectView(R.id.act_user_wait_upload_top_search)
	LinearLayout topSearchLayout;

	@InjectView(R.id.act_user_wait_upload_bottom_search)
	LinearLayout bottomSearchLayout;

	@InjectView(R.id.act_user_wait_upload_search_iv)
	ImageView searchIcon;

	@InjectView(R.id.act_user_wait_upload_search_edi)
	EditText searchEdit;

	@InjectView(R.id.act_user_wait_upload_search_cancel)
	ImageView searchCancel;

	/**
	 * Not injected; it is found in the header view that initHeaderView inflates.
	 */
	TextView bookCountText;

	private UploadAdapter adapter;

	private TextView selectAllButton;

	/**
	 * Set in the load task's onFinally even when loading fails, so the list is loaded at most once
	 * and search stays blocked until then.
	 */
	private boolean loaded = false;

	/**
	 * Number of books the load task returned, including any that were skipped as already present;
	 * onSuccess later sets it to the remaining row count.
	 */
	private int bookCount = 0;

	/**
	 * Full row set taken when search opens; filter and cancel both rebuild the adapter from it.
	 */
	private ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>> allItems = new ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>>();

	@Override
	protected int getContentView() {
		return R.layout.act_user_wait_upload;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The hosting activity must be a UserUploadActivity, or this cast throws
		// ClassCastException.
		selectAllButton = ((UserUploadActivity) getActivity()).getSelectAllText();

		searchEdit.setOnEditorActionListener(this);
		selectAllButton.setOnClickListener(this);
		topSearchLayout.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		searchCancel.setOnClickListener(this);
		describeUpLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		initHeaderView();
		adapter = new UploadAdapter(getActivity(),1);
		listView.setAdapter(adapter);
		// The watcher is registered before rows are seeded, so callbacks for the already running
		// tasks below reach this fragment; onDestroyView removes it.
		TaskService.addWatcher(this, this);
		ConcurrentHashMap<String, com.core.sdk.task.Task> taskPollMap = TaskService.getPollTaskMap(TaskType.upload);
		if (taskPollMap != null && taskPollMap.size() > 0) {
			for (com.core.sdk.task.Task task2 : taskPollMap.values()) {
				if (task2.getExtraInfo() instanceof Book) {
					// Books taken from running upload tasks start in medium style and enabled, the
					// same style the upload click and onCreated give to uploading rows.
					adapter.addItem((Book) task2.getExtraInfo(), new ListDisplayConfig(ListDisplayConfig.MODE_MEDIUM, false,true));
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

	private void initHeaderView(){
		View headerView =  LayoutInflater.from(getActivity()).inflate(R.layout.header_user_cloud_bf_layout, null);
		bookCountText = (TextView) headerView.findViewById(R.id.tv_book_num);
		// The header is added before setAdapter, which older ListView versions require; it also
		// shifts every click position by one, as onItemClick accounts for.
		listView.addHeaderView(headerView);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// When the page is shown again, existing rows only bring back the select-all button;
			// the load runs only if there are no rows and no load has finished yet.
			if(adapter!=null && adapter.getCount()>0){
				selectAllButton.setVisibility(View.VISIBLE);
			}else if (!loaded) {
				loadBooks(true);
			}
		} else {
			if (selectAllButton != null) {
				selectAllButton.setVisibility(View.GONE);
				if (searchEdit != null) {
					KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
				}
			}

		}
	}

	/**
	 * showDialog decides only whether a progress dialog wraps the load.
	 */
	private void loadBooks( final boolean showDialog) {
		new UnsyncedBooksTask(getActivity()) {
			@Override
			protected void onSuccess(List<Book> t) throws Exception {
				showBooks((List<Book>) t);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				if (showDialog) {
					showProgressDialog("正在加载...");
				}
			}

			// Runs the base success handling first, then fills rows; the empty case shows an empty
			// view in rootLayout instead.
			protected void showBooks(List<Book> books) throws Exception {
				 super.onSuccess(books);
				bookCountText.setVisibility(View.VISIBLE);
				if (books != null && books.size() != 0) {
					selectAllButton.setVisibility(View.VISIBLE);
					bookCount = books.size();
					bookCountText.setText(String.format("共%d本", bookCount));
					for (int i = 0; i < books.size(); i++) {
						Book book = books.get(i);
						// Books already in the adapter, such as those seeded from running upload
						// tasks, are skipped, so a book never gets two rows.
						if(!adapter.containsId(book.getBookID())){
							int bookSize = book.getBookSize();
							// Books of 50 MB or more, after isSmallEnough rounds up, get a
							// disabled row that cannot be selected or uploaded.
							boolean enable =  isSmallEnough(bookSize);
							ListDisplayConfig config = new ListDisplayConfig(ListDisplayConfig.MODE_SHORT, false, enable);
							// Only the last row gets setVisible(false); every other row keeps the
							// config's default.
							if (i == books.size() - 1) {
								config.setVisible(false);
							}
							adapter.addItem(book, config);
						}
					}
				} else {
					bookCountText.setText("暂无可上传书籍");
					selectAllButton.setVisibility(View.GONE);
					setupEmptyView(R.drawable.without_icon_user_cloud_bf, "", "没有可上传的书籍哦", false);
					addEmptyView(rootLayout);
				}

			}

			@Override
			protected void onFinally() throws RuntimeException {
				 super.onFinally();
				loaded = true;
				if (showDialog) {
					closeProgressDialog();
				}

				// The upload bar shows only when at least one row exists, whether the load
				// succeeded or failed.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
					if(adapter.getCount()<=0){
						describeUpLayout.setVisibility(View.GONE);
					}else{
						describeUpLayout.setVisibility(View.VISIBLE);
					}
				}
			}

		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adapter != null) {
			adapter.destory();
		}
		TaskService.removeWatcher(this);
	}

	@Override
	public void onClick(View v) {
		// Only rows that are both selected and enabled are uploaded; they switch to medium style
		// before their tasks are created, so the list shows them as uploading at once.
		if (v == describeUpLayout) {
			if(adapter!=null && adapter.getCount()>0){
				List<Book> selectedBooks = new ArrayList<Book>();
				for (AdapterItem<AdapterEntity, ListDisplayConfig> item : adapter.getItems()) {
					if (item.getState().isSelected() && item.getState().isEnabled()) {
						item.getState().setStyle(ListDisplayConfig.MODE_MEDIUM);
						selectedBooks.add((Book) item.getData());
					}
				}
				if(selectedBooks.size()<=0){
					ToastUtil.show(getActivity(),"请至少选择一本上传的书籍!");
				}else{
					adapter.notifyDataSetChanged();
					for (int i = 0; i < selectedBooks.size(); i++) {
						// One task per book; the task's progress and result come back through the
						// watcher callbacks below.
						BookUploadRoboTask.createTask(this, null, selectedBooks.get(i));
					}
					selectAllButton.setText("全选");
					PlatformUtil.onEventWithParam("Cloud_Uploading", "上传按钮点击");
				}

			}

		} else if (v == selectAllButton) {
			// The current label decides the direction: the select-all label selects every enabled
			// row, anything else clears them; disabled rows keep their state.
			String text = selectAllButton.getText().toString();
			ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>> itemList = adapter.getItems();
			if(itemList!=null && itemList.size()!=0){
				for (AdapterItem<AdapterEntity, ListDisplayConfig> item : itemList) {
					ListDisplayConfig config = item.getState();
					if(config.isEnabled()){
						if (text.equals("全选")) {
							config.setSelected(true);
						} else {
							config.setSelected(false);
						}
					}
				}
				adapter.notifyDataSetChanged();
				if (text.equals("全选")) {
					selectAllButton.setText("取消");
				} else {
					selectAllButton.setText("全选");
				}
				updateSelectedSize();
			}

		} else if (v == topSearchLayout) {
			PlatformUtil.onEventWithParam("Cloud_Uploading","待上传的搜索");
			if(!loaded){
			    ToastUtil.show(getActivity(),"请稍等,正在处理数据...");
			}else{
				if(adapter!=null && adapter.getCount()>0){
					topSearchLayout.setVisibility(View.GONE);
					bottomSearchLayout.setVisibility(View.VISIBLE);
					searchEdit.setFocusable(true);
					searchEdit.requestFocus();
					KeyBoardManager.getInstance(getActivity()).showSoftInput(searchEdit);
					if(allItems!=null){
					    allItems.clear();
					}
					// allItems now holds a copy of the adapter's list, which is the full set that
					// cancel and filter work from.
					allItems = new ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>>(adapter.getItems());
				}else{
					ToastUtil.show(getActivity(),"暂无上传数据");
				}
			}
		} else if (v == searchCancel) {
			searchEdit.setText("");
			KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
			topSearchLayout.setVisibility(View.VISIBLE);
			bottomSearchLayout.setVisibility(View.GONE);
			selectAllButton.setText("全选");
			describeUpText.setText("(0M)");
			describeUpText.setTextColor(resolveColor(R.color.col_919191));
			describeUpTv.setTextColor(resolveColor(R.color.col_919191));
			// The count comes from the snapshot, not from the filtered rows that were on screen.
			bookCountText.setText(String.format("共%d本", allItems.size()));
			//所有恢复到短款长度
			adapter.clearItems();
			if(allItems!=null){
				for(AdapterItem<AdapterEntity, ListDisplayConfig> item:allItems){
					// Rows in medium style, which are uploading, keep their state; all other rows
					// are cleared and set back to short style.
					if(item.getState().getStyle()==ListDisplayConfig.MODE_MEDIUM){
						adapter.addItem(item);
					}else{
						item.getState().setSelected(false);
						item.getState().setStyle(ListDisplayConfig.MODE_SHORT);
						adapter.addItem(item);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}else if(v == searchIcon){
			String info = searchEdit.getText().toString();
			if(StringUtil.isEmpty(info)){
			    ToastUtil.show(getActivity(),"请输入搜索关键字");
			}else{
			    filterBooks(info);
			}
		}

	}

	private  int resolveColor(int resId){
		return getResources().getColor(resId);
	}

	/**
	 * Matches by case-sensitive substring of the title against the trimmed keyword; with no match
	 * the current list stays and only a toast shows.
	 */
	private void filterBooks(String keyWord){
		if(allItems!=null && allItems.size()!=0){
			ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>> itemArrayList = new ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>>();
			for(AdapterItem<AdapterEntity, ListDisplayConfig>  item:allItems){
				Book book = (Book) item.getData();
				if(book!=null && book.getBookTitle().contains(keyWord.trim())){
					itemArrayList.add(item);
				}
			}
			if(itemArrayList.size()==0){
			    ToastUtil.show(getActivity(),"暂无相关数据");
			}else{
				KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
				bookCountText.setText(String.format("共%d本", itemArrayList.size()));
				selectAllButton.setText("全选");
				describeUpText.setText("(0M)");
				describeUpText.setTextColor(resolveColor( R.color.col_919191));
				describeUpTv.setTextColor(resolveColor( R.color.col_919191));
				// Selection is cleared on every snapshot row, not only the matches, so rows hidden
				// by the filter do not carry a selection that the size total would miss.
				for(AdapterItem<AdapterEntity, ListDisplayConfig> item:allItems){
					if(item.getState().getStyle()!=ListDisplayConfig.MODE_MEDIUM){
						item.getState().setSelected(false);
						item.getState().setStyle(ListDisplayConfig.MODE_SHORT);
					}

				}
				adapter.clearItems();
				for(AdapterItem item:itemArrayList){
					adapter.addItem(item);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int postion, final long id) {
		// Positions count the header view added in initHeaderView, so the header count is
		// subtracted to get the adapter index. Clicks on the header are ignored.
		final int start = listView.getHeaderViewsCount();
		if (postion >= start) {
			 int i = postion-start;
			 AdapterItem item = adapter.getItem(i);
             boolean enable = ((ListDisplayConfig) item.getState()).isEnabled();
			 // Disabled rows, those of 50 MB or more, ignore clicks.
			 if(enable){
				 boolean isSelected = ((ListDisplayConfig) adapter.getItem(i).getState()).isSelected();
				if (isSelected) {
					((ListDisplayConfig) adapter.getItem(i).getState()).setSelected(false);
				} else {
					((ListDisplayConfig) adapter.getItem(i).getState()).setSelected(true);
				}
				adapter.notifyDataSetChanged();
				KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
				updateSelectedSize();
				// Sizes are updated before the label so both reflect the toggled row.
				updateSelectAllButton();
			}
		}
	}

	/**
	 * 有选中项时按钮文字为取消，没有就为全选
	 */
	private void updateSelectAllButton() {
		// Any selected row, whether visible or not, switches the label to cancel.
		int tag = 0;
		for(AdapterItem<AdapterEntity, ListDisplayConfig> item :adapter.getItems()){
			if(item.getState().isSelected()){
				tag++;
			}
		}
		if(tag>0){
			selectAllButton.setText("取消");
		}else{
			selectAllButton.setText("全选");
		}
	}

	@Override
	public void onSuccess(String taskId, final Object t) {
		// The task id is passed as UITask data and read back as the book id, so the row lookup
		// depends on task ids equal to book ids.
		postRunOnUi(new UITask(SupperApplication.getInstance(), taskId) {
			@Override
			public void run() {
				String bookId = (String) getData();
				// The book is removed from the snapshot before the adapter, so a later cancel does
				// not bring it back.
				allItems = itemsExcluding(bookId);
				AdapterItem<AdapterEntity, ListDisplayConfig> item = adapter.getItemById(bookId);
				if (item != null) {
					adapter.delItem(item);
					adapter.notifyDataSetChanged();
					updateSelectedSize();
					int cont = adapter.getCount();
					// calu is the drop since the last count, e.g. bookCount 5 and 4 rows left
					// gives calu 1, sent to UserUploadListFragment, and bookCount becomes 4.
					int calu = bookCount - cont;
	                bookCount = bookCount-calu;
					BaseEvent event = new BaseEvent(findLocation(UserUploadListFragment.class),SettingService.eventBooksUploaded);
					event.setData(calu);
					sendEvent(event);
					// When a filtered view empties but the snapshot still has books, clicking
					// cancel restores the full list instead of showing the empty view.
					if (cont <= 0) {
						if(allItems!=null && allItems.size()>0){//还原之前的数据
							searchCancel.performClick();
						}else{
							bookCountText.setText("暂无可上传书籍");
							selectAllButton.setVisibility(View.GONE);
							setupEmptyView(R.drawable.without_icon_user_cloud_bf, "", "没有可上传的书籍哦", false);
							addEmptyView(rootLayout);
						}
					} else{
						bookCountText.setText(String.format("共%d本", cont));
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the list through a HashMap keyed by book id, so the result follows the map's order
	 * rather than the snapshot's, books with the same id collapse to one, and an empty or null
	 * snapshot returns null.
	 */
	private ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>> itemsExcluding(String bookId){
		ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>> items = null;
		if(allItems!=null && allItems.size()!=0){
			Map<String,AdapterItem<AdapterEntity, ListDisplayConfig>> map = new HashMap<String,AdapterItem<AdapterEntity, ListDisplayConfig>>();
			for(AdapterItem item: allItems){
				Book book = (Book) item.getData();
				map.put(book.getBookID(), item);
			}
			if(map.containsKey(bookId)){
				map.remove(bookId);
			}
			items = new ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>>(map.values());
		}
		return items;
	}

	@Override
	public void onError(String taskId, Throwable e) {

		Bundle bundle = new Bundle();
		bundle.putString("taskId", taskId);
		postRunOnUi(new UITask(SupperApplication.getInstance(), bundle) {

			@Override
			public void run() {
				// The task id travels in the Bundle because the UITask reads it later on the UI
				// thread.
				String _taskId = getExtra().getString("taskId");
				ListDisplayConfig p = adapter.getStateById(_taskId);
				if (p != null) {
					// A failed upload leaves the row with the short and long style flags combined,
					// unselected, with its mode set to 0, the field that onProgressUpdate fills
					// with the progress scale.
					p.setStyle(ListDisplayConfig.MODE_SHORT | ListDisplayConfig.MODE_LONG);
					p.setSelected(false);
					p.setMode(0);
					adapter.notifyDataSetChanged();
					// The sum is recomputed because the row was just deselected.
					updateSelectedSize();
				}
			}
		});
	}

	@Override
	public void onProgressUpdate(String taskId, Task.Progress progress) {
		Bundle bundle = new Bundle();
		bundle.putString("taskId", taskId);
		bundle.putInt("scale", progress.getScale());
		postRunOnUi(new UITask(SupperApplication.getInstance(), bundle) {

			@Override
			public void run() {
				String _taskId = getExtra().getString("taskId");
				int scale = getExtra().getInt("scale");
				ListDisplayConfig p = adapter.getStateById(_taskId);
				if (p != null) {
					// Progress is stored as the row's mode; rows whose id is not in the adapter
					// are ignored.
					p.setMode(scale);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void onCanceled(String taskId) {
		postRunOnUi(new UITask(SupperApplication.getInstance(), taskId) {
			@Override
			public void run() {
				// A canceled upload removes the row from the adapter only; allItems, bookCount and
				// the count text are left as they were.
				String bookId = (String) getData();
				AdapterItem<AdapterEntity, ListDisplayConfig> item = adapter.getItemById(bookId);
				if (item != null) {
					adapter.delItem(item);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void onCreated(Task task) {
		if (task != null) {
			// Ids collected here are what getTaskIdList returns to the task service.
			taskIds.add(task.getId());
		}
		postRunOnUi(new UITask(SupperApplication.getInstance(), task.getId()) {

			@Override
			public void run() {
				String bookId = (String) getData();
				ListDisplayConfig p = adapter.getStateById(bookId);
				if (p != null) {
					// A newly created task puts its row into medium style, the style that cancel
					// and filter treat as uploading and leave alone.
					p.setStyle(ListDisplayConfig.MODE_MEDIUM);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus) {
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public boolean isDisabled() {
		return viewDestroyed;
	}

	@Override
	public TaskType getTaskType() {
		return TaskType.upload;
	}

	/**
	 * Filled by onCreated and never cleared in this class.
	 */
	List<String> taskIds = new ArrayList<String>();

	@Override
	public List<String> getTaskIdList() {
		return taskIds;
	}

	/**
	 * 更新选中书籍的总大小
	 */
	private void updateSelectedSize() {
		// Sums the sizes of rows that are both enabled and selected, shows the total in the upload
		// bar, and uses one color when the total is zero and another otherwise; it also forces the
		// bar visible.
		if(adapter!=null){
			if(describeUpLayout.getVisibility()==View.GONE){
				describeUpLayout.setVisibility(View.VISIBLE);
			}
			int allSize = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				ListDisplayConfig config = (ListDisplayConfig) adapter.getItem(i).getState();
				if(config.isEnabled()){
					if (config.isSelected()) {
						allSize += ((Book) adapter.getItem(i).getData()).getBookSize();
					}
				}
			}
			describeUpText.setText(String.format("(%s)", formatSize(allSize)));
			if(allSize==0){
				describeUpText.setTextColor(resolveColor( R.color.col_919191));
				describeUpTv.setTextColor(resolveColor( R.color.col_919191));
			}else{
				describeUpText.setTextColor(resolveColor( R.color.col_529bff));
				describeUpTv.setTextColor(resolveColor( R.color.col_529bff));
			}
		}

	}

	/**
	 * 格式化文件大小
	 */
	private String formatSize(long size) {
		BigDecimal b = new BigDecimal(size);
		float fMBSize = b.divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP).floatValue();
		if (fMBSize > 1) {
			return fMBSize + "MB";
		} else {
			float fKBSize = b.divide(new BigDecimal(1024), 2, BigDecimal.ROUND_UP).floatValue();
			return fKBSize + "KB";
		}
	}

	/**
	 * Rounding up to two places means sizes just under 50 MB also fail, e.g. 52,428,700 bytes is
	 * 49.9999 MB, rounds up to 50.00, and is disabled.
	 */
	private boolean isSmallEnough(long size) {
		BigDecimal b = new BigDecimal(size);
		float fMBSize = b.divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_UP).floatValue();
		return fMBSize>= 50 ? false : true;
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		// The keyboard's search key takes the same path as tapping the search icon; every editor
		// action is reported as handled.
		if (i == EditorInfo.IME_ACTION_SEARCH) {
			searchIcon.performClick();
		}
		return true;
	}
}
