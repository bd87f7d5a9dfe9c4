/*
 * Lets the user search for a keyword inside one book, passed in as a serializable extra, and
 * returns the tapped hit to the caller. onCreate wires the search, back and clear buttons, the
 * keyboard search key and the result list, then applies the night-mode skin tags. Pressing search
 * runs startSearch, which opens a progress dialog and starts a SearchTask; its onSuccess fills the
 * shared adapter or shows an empty view. Tapping a result puts it in the activity result under
 * "search_result" and closes the screen. When the "book" extra is missing, onCreate finishes
 * before any listener is set.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.task.SearchTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.PlatformUtil;

import java.util.List;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

public class BookReadSearchActivity extends SupperActivity implements View.OnClickListener,AdapterView.OnItemClickListener {



    @InjectView(R.id.layout_action_bar_search_back_iv)
    View backView ;

    @InjectView(R.id.layout_actionbar_search_edittext)
    EditText searchEdit;

    @InjectView(R.id.layout_actionbar_delete_search_img_new)
    ImageView deleteImg;

    @InjectView(R.id.layout_actionbar_search_iv)
    ImageView searchImg;

    @InjectView(R.id.layout_reader_search_lv)
    ListView resultList;

    @InjectView(R.id.layout_reader_search_init_layout)
    LinearLayout initLayout;

    @InjectView(R.id.layout_reader_search_init_iv)
    ImageView initImg;

    @InjectView(R.id.layout_reader_search_root_layout)
    RelativeLayout rootLayout;


    /**
     * Created in onCreate only after the book check passes, so it stays null when the activity
     * finishes early; onDestroy checks for that.
     */
    private SearchResultAdapter adapter = null;

    /**
     * Book to search, read from the "book" extra; startSearch passes it to every SearchTask it
     * creates.
     */
    private Book book = null;

    /**
     * A null context falls back to the application instance, so callers without an activity can
     * still build the launch intent.
     */
    public static Intent newIntent(Context mContext,Book book) {
        Context c = mContext==null?SupperApplication.getInstance():mContext;
        Intent intent = new Intent(c, BookReadSearchActivity.class);
        intent.putExtra("book", book);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_read_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        book = (Book) getIntent().getSerializableExtra("book");
        // Without a book there is nothing to search, so the screen closes before the adapter or
        // any listener exists.
        if(book==null){
            finish();
            return;
        }

        searchImg.setOnClickListener(this);
        backView.setOnClickListener(this);
        deleteImg.setOnClickListener(this);
        searchEdit.addTextChangedListener(searchWatcher);
        adapter = new SearchResultAdapter(this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);

        // The night tags are attached first, and applySkin then runs over the root view, so the
        // skin pass sees them; in day mode no tags are added.
        applyNightTheme();
        ThemeManager.getInstance().applySkin(getGlobalView());

        // Deferred to the view's message queue; it picks the night or day placeholder image from
        // ReaderStyle.
        getGlobalView().post(new Runnable() {
            @Override
            public void run() {
                if(ReaderStyle.isNight()){
                    initImg.setImageResource(R.drawable.no_result_for_book_shelf_search_n);
                }else{
                    initImg.setImageResource(R.drawable.no_result_for_book_shelf_search);
                }
            }
        });

        // Sends the keyboard's search key through the same click path as the search icon.
        // Returning true consumes every editor action, not only search.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    searchImg.performClick();
                }
                return true;
            }
        });

    }

    /**
     * Night mode only: each tag pairs a skin resource name with the attribute it styles (tint,
     * background, textColor), several joined by '|'. On Lollipop and later it also darkens the
     * status bar.
     */
    private void applyNightTheme(){
        if(ReaderStyle.isNight()){
            searchImg.setTag("sx:ls_act_read_all_search_back:tint");
            deleteImg.setTag("sx:ls_act_read_all_search_delete:tint");
            findViewById(R.id.layout_reader_search_line).setTag("sx:ls_act_read_all_search_line:background");
            findViewById(R.id.layout_action_bar_root_layout).setTag("sx:ls_search_action_bar_bg:background");
            findViewById(R.id.layout_action_bar_search_back_iv_img).setTag("sx:ls_act_read_all_search_back:tint");
            findViewById(R.id.layout_actionbar_search_edittext_layout).setTag("sx:ls_act_search_bg:background");
            findViewById(R.id.layout_actionbar_search_edittext).setTag("sx:ls_act_read_all_search_et:textColor|sx:ls_act_read_all_search_et_hint:textColorHint");
            if(PlatformUtil.isAtLeastLollipop()){
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_101418));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null){
            adapter.destory();
        }
        // Undoes the applySkin call made in onCreate for the same root view.
        ThemeManager.getInstance().removeSkin(getGlobalView());
    }

    @Override
    public void onClick(View v) {
        if (v == searchImg) {
            startSearch();
        } else if (v == backView) {
            finish();
        } else if (v == deleteImg) {
            searchEdit.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Hides the keyboard and subtracts header views to turn the list position into an adapter
        // index. If that item carries no data, no result is set and the caller gets the activity's
        // default cancelled result; the screen closes either way.
        if(parent==resultList){
            KeyBoardManager.getInstance(this).hideSoftInputFromView(searchEdit);

            ReglexUtil.SearchResult searchResult = (ReglexUtil.SearchResult) adapter.getItem(position - resultList.getHeaderViewsCount()).getData();
            if(searchResult!=null){
                Intent data = new Intent() ;
                data.putExtra("search_result",searchResult);
                setResult(RESULT_OK,data);
            }
            finish();
        }

    }


    /**
     * Blank input only shows a toast. Otherwise it hides the keyboard, clears old results and
     * opens a progress dialog styled by the night flag before starting the task.
     */
    private void startSearch() {

        String searchText = searchEdit.getText().toString();

        if (StringUtil.isEmpty(searchText)) {
            ToastUtil.show(this, "请输入关键字!");
            return;
        } else {
            KeyBoardManager.getInstance(this).hideSoftInputFromView(searchEdit);
            adapter.clearItems();
            super.showProgressDialog("正在搜索...", ReaderStyle.isNight());
            // The callback wraps the same adapter. showResults clears it again before adding, so
            // the list holds only this search's hits.
            SearchTask searchTask = new SearchTask(this,new BookReadingActivityNew.SearchResultCallback(adapter),searchText,this.book,null){
                @Override
                protected void onSuccess(Object data) throws Exception {
                    showResults((List<ReglexUtil.SearchResult>)data);
                }
                protected void showResults(List<ReglexUtil.SearchResult> data)
                        throws Exception {
                    adapter.clearItems();
                    initLayout.setVisibility(View.GONE);
                    // For a null or empty list the init placeholder stays hidden and an empty view
                    // is added to the root layout. Its icon depends on whether the current skin
                    // name equals "night".
                    if (data == null || data.size() == 0) {
                        int iconId = ThemeManager.getInstance().getCurrentSkin().equals("night")?R.drawable.without_icon_all_search_n:R.drawable.without_icon_all_search;
                        setEmptyViewParam(iconId,"本书中没有该关键词哦", "试试修改关键词", true);
                        addEmptyView(rootLayout);
                    } else {
                        removeEmptyView();
                        resultList.setVisibility(View.VISIBLE);
                        for (ReglexUtil.SearchResult searchResult : data) {
                            adapter.addItem(searchResult, null);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    closeProgressDialog();
                    ToastUtil.show(getApplicationContext(), "搜索完毕");
                }
            };
            searchTask.execute();
        }
    }

    /**
     * Shows the clear button only while the field has text. Each change is made only from the
     * opposite state, so a button set to INVISIBLE is left as it is.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {
            if (StringUtil.isEmpty(searchEdit.getText().toString())) {
                if (deleteImg.getVisibility() == View.VISIBLE)
                    deleteImg.setVisibility(View.GONE);
            } else {
                if (deleteImg.getVisibility() == View.GONE)
                    deleteImg.setVisibility(View.VISIBLE);
            }
        }
    };
}
