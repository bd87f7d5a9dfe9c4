package com.pelverix.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.task.AsyncTask;
import com.pelverix.R;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.activity.CartoonReadingH5Activity;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 漫画目录: the chapters of a comic, shown in the readers' side menu and in the catalog screen.
 * A chapter opens in the hosting reader, or starts the reader from the catalog.
 */
public class CartoonMenuFragment extends SuperFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    @InjectView(R.id.fg_cartoon_menu_title_tv)
    TextView titleView;
    @InjectView(R.id.fg_cartoon_menu_order_tv)
    TextView orderView;
    @InjectView(R.id.fg_cartoon_menu_lv)
    ListView listView;
    @InjectView(R.id.fg_cartoon_menu_retry_tv)
    TextView retryView;

    private Book book;
    private final List<OnLineChapterInfo> chapters = new ArrayList<OnLineChapterInfo>();
    /**
     * -1 means no chapter is marked; otherwise it is an index into chapters in loaded order, not
     * the displayed row.
     */
    private int currentChapter = -1;
    /**
     * Only changes the display order; chapters keeps the loaded order.
     */
    private boolean reversed = false;
    private ChapterAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.act_cartoon_menu_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        adapter = new ChapterAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        orderView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        // setBook may run before the views exist; in that case the load waits until here.
        if (book != null) {
            titleView.setText(book.getBookTitle());
            loadChapters();
        }
    }

    public void setBook(Book book) {
        this.book = book;
        // Before onViewCreated, the book is only stored.
        if (book != null && titleView != null) {
            titleView.setText(book.getBookTitle());
            loadChapters();
        }
    }

    public void setCurrentChapter(int index) {
        this.currentChapter = index;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the chapter being read and brings it into view.
     */
    public void highlightChapter(int index) {
        setCurrentChapter(index);
        refresh();
        if (listView != null && index >= 0 && index < chapters.size()) {
            // Turns the chapter index into a list row; e.g. with 10 chapters reversed, chapter 2
            // is row 7.
            listView.setSelection(reversed ? chapters.size() - 1 - index : index);
        }
    }

    public void hideRetryButton() {
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
    }

    /**
     * hide: the sort-order toggle is not offered.
     */
    public void setHideToggleBar(boolean hide) {
        if (orderView != null) {
            orderView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    private void loadChapters() {
        final String bookId = book.getBookID();
        new AsyncTask<List<OnLineChapterInfo>>() {
            @Override
            protected List<OnLineChapterInfo> doInBackground() throws Exception {
                return DownloadOnLineFreeBookTask.loadChapterList(bookId);
            }

            @Override
            protected void onSuccess(List<OnLineChapterInfo> list) {
                super.onSuccess(list);
                // The list is replaced, not appended; a null result counts as empty and shows the
                // retry button.
                chapters.clear();
                if (list != null) {
                    chapters.addAll(list);
                }
                if (retryView != null) {
                    retryView.setVisibility(chapters.isEmpty() ? View.VISIBLE : View.GONE);
                }
                refresh();
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
                if (retryView != null) {
                    retryView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    private OnLineChapterInfo chapterAt(int position) {
        // position is the displayed row; when reversed, row 0 is the last chapter.
        return chapters.get(reversed ? chapters.size() - 1 - position : position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OnLineChapterInfo chapter = chapterAt(position);
        Activity activity = getActivity();
        if (activity instanceof CartoonReadingActivity) {
            ((CartoonReadingActivity) activity).closeMenu();
            ((CartoonReadingActivity) activity).openChapterById(chapter.getId());
        } else if (activity instanceof CartoonReadingH5Activity) {
            ((CartoonReadingH5Activity) activity).loadChapter(chapter.getId());
        } else if (activity != null && book != null) {
            startActivity(CartoonReadingActivity.createIntentAtChapter(activity, book, chapter.getId()));
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == orderView) {
            reversed = !reversed;
            orderView.setText(reversed ? "倒序" : "正序");
            refresh();
        } else if (v == retryView && book != null) {
            loadChapters();
        }
    }

    private class ChapterAdapter extends ArrayAdapter<OnLineChapterInfo> {

        ChapterAdapter() {
            // Count and items come from chapters, so the ArrayAdapter's own list stays empty.
            super(getActivity(), android.R.layout.simple_list_item_1);
        }

        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public OnLineChapterInfo getItem(int position) {
            return chapterAt(position);
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            // The highlight compares the loaded-order index, not the row.
            int index = reversed ? chapters.size() - 1 - position : position;
            tv.setText(getItem(position).getTitle());
            tv.setTextColor(index == currentChapter ? Color.rgb(0xff, 0x6a, 0x3d) : Color.rgb(0x33, 0x33, 0x33));
            return tv;
        }
    }
}
