package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;


import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDirNewActivity;
import com.pelverix.adapter.BookmarkAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.task.DeleteBookmarksTask;
import com.pelverix.task.LoadBookmarksTask;

import java.util.List;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * 书签页面
 */
public class FragmentBookmark extends SuperFragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_mark_note_root_layout)
    RelativeLayout rootLayout;
    @InjectView(R.id.act_book_mark_note_lv)
    SwipeMenuListView bookmarkListView;
    BookmarkAdapter adapter;
    Book book = null;

    private boolean loading = false;

    /**
     * 侧滑删除: like the notes, each bookmark takes three rows and only its middle row (type 1)
     * can be swiped.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            if (menu.getViewType() != 1)
                return;
            // The colours follow the theme in effect when the menu is built.
            boolean isNightTheme = ThemeManager.getInstance().getCurrentTheme().equals("night");
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
            deleteItem.setWidth(ScreenUtil.dip2px(getActivity(), 40));
            deleteItem.setBackground(new ColorDrawable(isNightTheme ? Color.rgb(0x99, 0x37, 0x2e) : Color.rgb(0xef, 0x62, 0x62)));
            deleteItem.setTitle("删\n除");
            deleteItem.setTitleColor(isNightTheme ? Color.rgb(0x10, 0x14, 0x18) : Color.rgb(0xFF, 0xFF, 0xFF));
            deleteItem.setTitleSize(13);
            menu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // No deletion while a load is rebuilding the rows, since positions may not match the
            // list yet.
            if (loading)
                return false;
            // List positions count header views and the adapter's index doesn't, so the header
            // count is subtracted.
            Bookmark bookmark = (Bookmark) adapter.getItemAt(position - bookmarkListView.getHeaderViewsCount()).getData();
            if (bookmark != null) {
                deleteBookmark(bookmark.getUuid());
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller passes the book under "data".
        book = (Book) getArguments().get("data");
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_mark_note;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ThemeManager.getInstance().registerView(getGlobalView());
        adapter = new BookmarkAdapter(getActivity());
        bookmarkListView.setAdapter(adapter);
        bookmarkListView.setOnItemClickListener(this);
        bookmarkListView.setMenuCreator(menuCreator);
        bookmarkListView.setOnMenuItemClickListener(menuItemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made elsewhere show up.
        loadBookmarks();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.release();
        ThemeManager.getInstance().unregisterView(getGlobalView());
    }

    /**
     * Hands the bookmark back to the reader, which opens the book at its position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bookmark bookmark = null;
        // Any failure to read the row is logged and the click is ignored.
        try {
            bookmark = (Bookmark) adapter.getItemAt(position - bookmarkListView.getHeaderViewsCount()).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bookmark == null) return;
        Intent intent = new Intent();
        intent.setAction(BookDirNewActivity.ACTION_BOOK_MARK);
        intent.putExtra("data", bookmark);
        // The result is set before finish so the caller receives it.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void deleteBookmark(String uuid) {
        // DeleteBookmarksTask takes the bookmark's uuid.
        new DeleteBookmarksTask(getActivity(), uuid) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                ToastUtil.show(getContext(), "删除成功!");
                // Reloads to rebuild all rows; if a load is still running, this reload is skipped.
                loadBookmarks();
            }
        }.execute();
    }

    private void loadBookmarks() {
        // Only one load runs at a time; onFinally clears the flag whether the load succeeds or
        // fails.
        if (loading || book == null)
            return;
        loading = true;
        new LoadBookmarksTask(getActivity(), book.getBookID()) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                applyBookmarks((List<Bookmark>) o);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                loading = false;
            }
        }.execute();
    }

    private void applyBookmarks(List<Bookmark> list) {
        removeEmptyView();
        // The rows are rebuilt from scratch on every load.
        adapter.removeAllItems();
        if (list != null && list.size() > 0) {
            // Each bookmark becomes three rows, item types 0, 1 and 2.
            for (int i = 0; i < list.size(); i++) {
                Bookmark bookmark = list.get(i);
                adapter.appendItem(bookmark, null);
                // The middle and bottom rows are copies, so each can carry its own item type; the
                // first row uses the original object.
                Bookmark middle = copyBookmark(bookmark);
                middle.setItemType(1);
                adapter.appendItem(middle, null);
                Bookmark bottom = copyBookmark(bookmark);
                bottom.setItemType(2);
                if (i == list.size() - 1) {
                    // Only the last bookmark's bottom row drops its divider.
                    bottom.setShowDivider(false);
                }
                adapter.appendItem(bottom, null);
            }
        } else {
            // The empty-state image follows the current theme.
            int resID = ThemeManager.getInstance().getCurrentTheme().equals("night") ? R.drawable.without_icon_read_note_n : R.drawable.without_icon_read_note;
            setupEmptyView(resID, "暂无书签", "阅读时添加书签,方便下次接着读", true);
            addEmptyView(rootLayout);
        }
        adapter.notifyDataSetChanged();
    }

    private Bookmark copyBookmark(Bookmark b) {
        // Copies every field the constructor takes; the item type and divider flag are set on the
        // copy afterwards.
        return new Bookmark(b.getUuid(), b.getBookId(), b.getChapterIndex(), b.getScale(), b.getTitle(),
                b.getShowableIndex(), b.getIndexOfShowable(), b.getDescStr(), b.getOpState(), b.getLastModifyTime());
    }
}
