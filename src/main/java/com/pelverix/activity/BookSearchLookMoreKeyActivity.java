/*
 * Shows hot search keywords in a grid and starts a book search for the one tapped. onCreate
 * attaches a BookSearchNewAdapter and fetches the words with HotSearchWordsLoadTask behind a
 * progress dialog. On success the adapter is refilled with one StringItem per word, and onFinally
 * refreshes the grid whether or not the fetch succeeded. A tap stores the word in search history
 * before opening the search results list.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.BookSearchNewAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.StringItem;
import com.pelverix.task.HotSearchWordsLoadTask;
import com.pelverix.task.SearchHistoryTask2;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class BookSearchLookMoreKeyActivity extends SupperActivity implements AdapterView.OnItemClickListener{

    public static Intent newIntent(Context context){
        Intent intent=new Intent(context,BookSearchLookMoreKeyActivity.class);
        return intent;
    }

    @InjectView(R.id.act_book_search_hot_look_more_key_gv)
    GridView gridView;

    BookSearchNewAdapter keyAdapter=null;


    @Override
    protected int getContentView() {
        return R.layout.act_book_search_look_more_key;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("关键词列表");
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        keyAdapter=new BookSearchNewAdapter(this);
        gridView.setAdapter(keyAdapter);
        gridView.setOnItemClickListener(this);
        loadHotKeys(this);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // The cast holds because showHotKeys adds only StringItem entries to the adapter.
        String keyWord=((StringItem)keyAdapter.getItem(position).getData()).getStr();
        // History is saved before navigating, so the word is recorded even if the user backs out
        // of the results.
        SearchHistoryTask2.addSearchHistory(keyWord);
        startActivity(BookListActivity.createSearchIntent(this,keyWord));
    }

    private void loadHotKeys(Context context){
        new HotSearchWordsLoadTask(context){
            @Override
            protected void onSuccess(ArrayList<String> hotKey) throws Exception {
                showHotKeys(hotKey);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // Notifying here rather than in onSuccess refreshes the grid after success and
                // failure alike.
                keyAdapter.notifyDataSetChanged();
            }

            /**
             * 显示热搜词
             */
            protected void showHotKeys(ArrayList<String> hotKey) throws Exception {
                // Clearing first means a null or empty response leaves the grid empty instead of
                // keeping older words.
                keyAdapter.clearItems();
                if(hotKey==null||hotKey.size()==0){
                    return;
                }
                if(keyAdapter==null){
                    return;
                }
                for(String key:hotKey){
                    keyAdapter.addItem(new StringItem(key),null);
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyAdapter!=null){
            // Releases the adapter when the activity is destroyed, guarded against onCreate never
            // having built it.
            keyAdapter.destory();
        }
    }
}
