/*
 * Shows a book's table-of-contents screen as a tabbed pager built for the Book passed in the
 * intent, with a back area that closes it. The adapter gets the intent's book and starting chapter
 * index, and the title bar shows the book title with its line breaks removed. The root view is
 * registered with the theme manager for the activity's lifetime. Resume and pause are reported to
 * two analytics trackers.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.adapter.FragmentDirAdapter;
import com.pelverix.base.SuperTablePagerActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.util.EventTracker;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

public class BookDirNewActivity extends SuperTablePagerActivity implements View.OnClickListener {

    public static final String ACTION_BOOK_DIR="ACTION_BOOK_DIR";
    public static final String ACTION_BOOK_NOTE="ACTION_BOOK_NOTE";
    public static final String ACTION_BOOK_MARK="ACTION_BOOK_MARK";

    @InjectView(R.id.act_tabhost_back_layout)
    View backLayout;

    @InjectView(R.id.act_tabhost_bar_container)
    View barContainer;

    @InjectView(R.id.act_tabhost_bar_title)
    TextView titleText;

    @Override
    protected BaseTabPagerAdapter createAdapter() {
        return createDirAdapter();
    }

    /**
     * The book goes in as a Serializable under "data" and the chapter index under "chapter_index";
     * onCreate and createDirAdapter both read them back.
     */
    public static Intent createIntent(Context context, Book book, int chapterIndex){
        Intent intent=new Intent(context,BookDirNewActivity.class);
        intent.putExtra("data", book);
        intent.putExtra("chapter_index", chapterIndex);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_tabhost_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and the view setup that follows it.
        SupperActivity.hideNavigation(this);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so theme changes reach this view only
        // while the activity exists.
        ThemeManager.getInstance().registerView(getGlobalView());
        Book book=(Book) getIntent().getSerializableExtra("data");
        // Both \n and \r are stripped so the title stays on one line.
        titleText.setText(book.getBookTitle().replace("\n", "").replace("\r", ""));
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==backLayout){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        EventTracker.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        EventTracker.trackPause(this);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_tab_custom;
    }

    protected FragmentDirAdapter createDirAdapter() {
        Book book = (Book) getIntent().getSerializableExtra("data");
        // Falls back to chapter 0 when the intent carries no index.
        int defPostion=getIntent().getIntExtra("chapter_index",0);
        FragmentDirAdapter adapter = new FragmentDirAdapter(getSupportFragmentManager(), book,this,defPostion);
        return adapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().unregisterView(getGlobalView());
    }

}
