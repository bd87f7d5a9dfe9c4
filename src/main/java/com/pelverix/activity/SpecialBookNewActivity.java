/*
 * Runs a screen for composing a new book list, where the user enters a name and a description,
 * gathers books, and uploads them through BookUploadTask. Chosen books live in selectedBooks,
 * keyed by book ID. Events handled in executeEvent add or remove books and then rebuild the
 * adapter, while the swipe delete menu edits the adapter and the map directly. The add buttons
 * open the search screen for a result; when it returns OK, either the footer or the empty-state
 * add layout is shown. Submission validates the input, serializes the book IDs with Gson, and uses
 * the submitting flag to block a second upload while one is running.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.Gson;
import com.pelverix.R;
import com.pelverix.adapter.NewBookAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.util.PlatformUtil;
import com.umeng.analytics.MobclickAgent;
import app.task.BookUploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;

public class SpecialBookNewActivity extends SupperActivity implements View.OnClickListener {

	public static final String TAG = SpecialBookNewActivity.class.getName();

	/**
	 * onActivityResult matches this code to recognise the search screen's result.
	 */
	public static final int REQUEST_CODE_SEARCH_BOOK = 17;

	@InjectView(R.id.act_special_book_new_swipe_list)
	SwipeMenuListView listView;

	@InjectView(R.id.act_special_book_new_back)
	View backBtn;

	@InjectView(R.id.act_special_book_new_add_layout)
	View addLayout;

	@InjectView(R.id.act_special_book_new_add_btn)
	View addBtn;

	@InjectView(R.id.act_special_book_new_root)
	LinearLayout rootLayout;

	/**
	 * initHeaderFooter sets this; inflate is given footerLayout as root, so it returns
	 * footerLayout itself, which makes the whole footer act as an add button.
	 */
	private View addBtnView;

	@Override
	protected int getContentView() {
		return R.layout.act_special_book_new;
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

	/**
	 * Footer row that holds the add button; it stays hidden until at least one book is selected.
	 */
	private LinearLayout footerLayout;

	@InjectView(R.id.act_special_book_new_edit_name)
	EditText nameEdit;

	/**
	 * Built in code and added as the list header, so it scrolls with the books; submit reads its
	 * text as the list description.
	 */
	private EditText descEdit;

	@InjectView(R.id.act_special_book_new_submit)
	View createListBtn;

	/**
	 * Keys are book IDs, so a book can be held only once; HashMap iteration order decides the row
	 * order, not the order books were added.
	 */
	private HashMap<String, Book> selectedBooks;

	private NewBookAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PlatformUtil.supportsTransparentStatusBar()) {
			// The window draws under the transparent status bar, so the root is padded down by the
			// bar's height.
			rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		// Runs before setAdapter so the header and footer are in place first; it also creates
		// addBtnView, which is used a few lines below.
		initHeaderFooter();
		selectedBooks = new HashMap<String, Book>();
		adapter = new NewBookAdapter(this);
		listView.setAdapter(adapter);
		listView.setMenuCreator(menuCreator);
		listView.setOnMenuItemClickListener(menuItemClickListener);
		backBtn.setOnClickListener(this);
		createListBtn.setOnClickListener(this);
		addBtnView.setOnClickListener(this);
		addBtn.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No extras are read from data; the choice between footer and add layout rests only on
		// selectedBooks as it stands now.
		if (requestCode == REQUEST_CODE_SEARCH_BOOK) {
			if (resultCode == Activity.RESULT_OK) {
				if (selectedBooks.size() > 0) {
					footerLayout.setVisibility(View.VISIBLE);
					addLayout.setVisibility(View.GONE);
					listView.setHeaderDividersEnabled(true);
					listView.setFooterDividersEnabled(true);
				}else{
					footerLayout.setVisibility(View.GONE);
					addLayout.setVisibility(View.VISIBLE);
					listView.setHeaderDividersEnabled(false);
					listView.setFooterDividersEnabled(false);
				}
			}
		}
	}

	/**
	 * Each row gets a single delete item, 40dp wide with 15dp vertical padding.
	 */
	private final SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem delItem = new SwipeMenuItem(SpecialBookNewActivity.this);
			delItem.setWidth(ScreenUtil.dip2px(SpecialBookNewActivity.this, 40));
			delItem.setBackground(new ColorDrawable(0xFFEF6262));
			int padding = ScreenUtil.dip2px(SpecialBookNewActivity.this, 15);
			delItem.setPadding(0, padding, 0, padding);
			delItem.setTitleSize(13);
			delItem.setTitleColor(Color.WHITE);
			delItem.setTitle("删\n除");
			menu.addMenuItem(delItem);
		}
	};

	private final SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

			// The row leaves the adapter first; its book ID is then dropped from selectedBooks so
			// a later refresh or submit does not bring it back.
			AdapterItem2 item = adapter.removeItem(position);

			adapter.notifyDataSetChanged();

			if (item != null) {
				Book book = (Book) item.getData();
				if (selectedBooks.containsKey(book.getBookID())) {
					selectedBooks.remove(book.getBookID());
				}
			}

			return true;
		}
	};

	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		// Events whose payload is not a Book are ignored; the map is recreated if it is null.
		if (event != null && event.getData() != null && event.getData() instanceof Book) {
			if (selectedBooks == null) {
				selectedBooks = new HashMap<String, Book>();
			}
			final Book book = (Book) event.getData();
			if (event.getWhat() == SettingService.eventSpecialBookAdded) {
				// Posted to the UI thread because the map and adapter are touched there; a
				// duplicate add changes nothing and triggers no refresh.
				postRunOnUi(new UITask() {
					@Override
					public void run() {
						String key=book.getBookID();
						if(!selectedBooks.containsKey(key)){
							selectedBooks.put(key, book);
							refreshBookList();
						}
					}
				});
			} else if (event.getWhat() == SettingService.eventSpecialBookRemoved) {
				// Removing a book that is not in the map is a no-op.
				postRunOnUi(new UITask() {
					@Override
					public void run() {
						String book_id = book.getBookID();
						if (selectedBooks.containsKey(book_id)) {
							selectedBooks.remove(book.getBookID());
							refreshBookList();
						}
					}
				});
			}
		}
	}

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, SpecialBookNewActivity.class);
		return intent;
	}

	/**
	 * Builds the description header and the add-button footer in code; loadInflater is called
	 * before inflater is used.
	 */
	private void initHeaderFooter() {

		descEdit = new EditText(this);

		descEdit.setOnClickListener(this);

		descEdit.setBackgroundDrawable(null);
		descEdit.setGravity(Gravity.START);
		descEdit.setMaxEms(200);
		descEdit.setMaxHeight(ScreenUtil.dip2px(this, 140));
		descEdit.setLineSpacing(ScreenUtil.dip2px(this, 5), 1);

		int padding = ScreenUtil.dip2px(this, 20);

		descEdit.setPadding(padding, 0, padding, padding);

		descEdit.setTextColor(0xFF353C46);

		descEdit.setHintTextColor(0xFF919191);

		descEdit.setHint("介绍一下你的书单");

		descEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		listView.addHeaderView(descEdit);

		loadInflater();

		footerLayout = new LinearLayout(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		footerLayout.setPadding(ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 15), 0,
				ScreenUtil.dip2px(this, 7));
		footerLayout.setLayoutParams(lp);

		addBtnView = inflater.inflate(R.layout.layout_special_new_add_btn, footerLayout);

		footerLayout.setVisibility(View.GONE);

		listView.addFooterView(footerLayout);

	}

	/**
	 * Clears the adapter and re-adds every book from the map, so the rows always mirror
	 * selectedBooks.
	 */
	private void refreshBookList() {
		if (adapter != null) {
			adapter.clearItems();
			for (Book m : selectedBooks.values()) {
				adapter.addItem(m, null);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Back and the hardware back key share confirmExit; both add buttons open the search
		// screen.
		if (v == backBtn) {
			confirmExit();
		} else if (v == createListBtn) {
			submit();
		} else if (v == addBtnView || v == addBtn) {
			Intent intent = SpecialBookSearchActivity.createIntent(this);
			// HashMap is Serializable, so the whole selection can travel as the "data" extra.
			intent.putExtra("data", selectedBooks);
			startActivityForResult(intent, REQUEST_CODE_SEARCH_BOOK);
		}
	}

	// 提交发表
	private boolean submitting = false;

	/**
	 * Checks run in a fixed order and stop at the first failure. For example, name "A" with a
	 * five-character description fails the name-length check, and two valid fields with only 2
	 * books fail the three-book minimum.
	 */
	private void submit() {
		String name = nameEdit.getText().toString();

		String desc = descEdit.getText().toString();

		if (StringUtil.isEmpty(name)) {
			ToastUtil.show(this, "书单名不能为空！");
			return;
		}

		if (StringUtil.isEmpty(desc)) {
			ToastUtil.show(this, "书单简介不能为空！");
			return;
		}

		if (name.length() < 2) {
			ToastUtil.show(this, "书单名至少2个字！");
			return;
		}

		if (desc.length() < 5) {
			ToastUtil.show(this, "书单简介至少5个字！");
			return;
		}

		if (selectedBooks == null || selectedBooks.size() < 3) {
			ToastUtil.show(this, "至少添加3本书籍！");
			return;
		}

		// Repeated taps while an upload is running are ignored; onFinally clears the flag.
		if (!submitting) {

			submitting = true;

			// With books "x" and "y", the JSON is an array of two objects, each holding bookID and
			// status "1".
			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Set<String> bookkeys = selectedBooks.keySet();

			for (String key : bookkeys) {
				HashMap<String, String> m = new HashMap<String, String>();
				m.put("bookID", key);
				m.put("status", "1");
				list.add(m);
			}

			Gson gson = new Gson();
			String infoString = gson.toJson(list);

			// The end-step statistic is sent once per activity instance, even if the user submits
			// again after a failure.
			if (!statEndReported) {
				MobclickAgent.onEventValue(this, "SPECIAL_BOOK_CREATE_STEP_END",
						new HashMap<String, String>(), 1);
				statEndReported = true;
			}

			// onPreExecute shows the progress dialog; onSuccess unboxes the Boolean result;
			// onFinally resets submitting and closes the dialog whatever the outcome.
			new BookUploadTask(this, name, desc, infoString, null) {

				@Override
				protected void onSuccess(Object t) throws Exception {
					onSubmitResult((Boolean) t);
				}

				@Override
				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					SpecialBookNewActivity.this.showProgressDialog("请稍后...");
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					submitting = false;
					SpecialBookNewActivity.this.closeProgressDialog();
				}

				protected void onSubmitResult(Boolean t) throws Exception {
					super.onSuccess(t);
					// Success shows a toast and closes the screen; failure keeps the screen so the
					// user can try again.
					if (t) {
						ToastUtil.show(SupperApplication.getInstance(), "书单发布成功，审核中，请稍后查看！", Toast.LENGTH_LONG);
						MobclickAgent.onEventValue(SupperApplication.getInstance(),
								"SPECIAL_BOOK_CREATE_STEP_SUC", new HashMap<String, String>(), 1);
						SpecialBookNewActivity.this.finish();
					} else {
						ToastUtil.show(SupperApplication.getInstance(), "发布失败，稍后重试！");
					}
				}
			}.execute();

			// 增加统计
			HashMap<String, String> params = new HashMap<String, String>();
			// Sent right after execute is called, before the upload outcome is known, with the
			// current book count.
			params.put("BookList_Done", "书籍数量 = " + selectedBooks.size());
			PlatformUtil.onEventWithMap(this, "BookList_Done", params);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down counts, so holding back does not stack exit dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean statEndReported = false;

	private void confirmExit() {
		// Asks for confirmation only when books have been chosen; otherwise the screen closes at
		// once. Text typed in the name or description fields alone triggers no prompt.
		if (selectedBooks != null && selectedBooks.size() > 0) {// 若选取了书，则提示
			showChoiceDialog(this, "提示", "确定要放弃发表该书单吗？", null, new ProxyOnClickListener.DialogCallBack() {
				@Override
				public void onOK(Bundle callbackBundleData) {
					finish();
				}

				@Override
				public void onCancel(Bundle callbackBundleData) {
				}
			},"取消","放弃");
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Lets the adapter release its resources once the activity is gone.
			adapter.destroy();
		}
	}

}
