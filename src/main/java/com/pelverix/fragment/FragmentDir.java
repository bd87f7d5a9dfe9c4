/*
 * Shows a book's chapter list, highlights and scrolls to the chapter the reader came from, and
 * returns the tapped chapter to the calling activity as its result before finishing it. onCreate
 * takes the book and starting chapter from the fragment arguments. onViewCreated wires the adapter
 * and starts a ChapterListTask, and pulling down runs the task again with refresh set. Each
 * non-empty load keeps two lists, allChapters (every row shown) and dirChapters. toListPosition
 * and toChapterIndex translate between their numberings whenever the two lists differ in length.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;


import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.adapter.ChapterInfoAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.holder.ChapterInfoHolderType;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.ChapterListTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * 书籍目录页面
 */
public class FragmentDir extends SuperFragment implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_book_dir_list_lv)
    PullToRefreshListView chapterList;
    ChapterInfoAdapter adapter = null;
    /**
     * Chapter number passed in as "chapter_index"; it counts within dirChapters and is converted
     * to a row position before highlighting.
     */
    private int chapterIndex = 0;
    Book book = null;
    /**
     * Result of getOnlineChapters() from the last non-empty load, also pushed to the reading
     * activity's chapter cache; while it is null both converters return their argument unchanged.
     */
    private List<ChapterInfo> dirChapters;
    /**
     * Every row the list shows, in display order; onItemClick indexes into it, and rows only exist
     * after a load has set it.
     */
    private ArrayList<ChapterInfo> allChapters;

    @Override
    protected int getContentView() {
        return R.layout.fg_dir_book_mark_note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (Book) getArguments().get("data");
        chapterIndex = getArguments().getInt("chapter_index");
    }

    @Override
    public void onTopRefresh() {
        loadChapters(true);
    }

    /**
     * Returns false and loads nothing, so the list has no bottom paging.
     */
    @Override
    public boolean onBottomRefresh() {

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ThemeManager.getInstance().registerView(getGlobalView());
        adapter = new ChapterInfoAdapter(getActivity(), book);
        chapterList.setAdapter(adapter);
        chapterList.setOnItemClickListener(this);
        chapterList.setOnRefreshListener(this);
        loadChapters(false);
        // Stops ancestor views from intercepting the gesture so scrolls stay with the list;
        // returning false still lets the list handle the event itself.
        chapterList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.destory();
        ThemeManager.getInstance().unregisterView(getGlobalView());
    }

    private void loadChapters(boolean refresh) {
        new ChapterListTask(getActivity(), book, refresh) {
            @Override
            protected void onSuccess(ArrayList<ChapterInfo> o) throws Exception {
                applyChapters((ArrayList<ChapterInfo>) o);
            }

            protected void applyChapters(ArrayList<ChapterInfo> list) throws Exception {
                // A null or empty result leaves the previous rows and selection in place.
                if (list == null) return;

                if (list.size() == 0) return;

                if (isRefresh()) {
                    ToastUtil.show(SupperApplication.getInstance(), "更新成功");
                }

                allChapters = list;
                dirChapters = getOnlineChapters();
                BookReadingActivityNew.updateChapterCache(book.getBookID(), dirChapters);
                // Computed only after both lists are updated, because toListPosition reads them.
                int listPostion = toListPosition(chapterIndex);
                adapter.clearItems();
                int index = 0;
                for (ChapterInfo chapterInfo : list) {
                    // The first flag marks the row at the converted position; the second is true
                    // for every row except the last.
                    adapter.addItem(chapterInfo, new ChapterInfoHolderType((index == listPostion), (index != (list.size() - 1))));
                    index++;
                }

                chapterList.setAdapter(adapter);

                // Only the scroll target is clamped into 0..size-1; for example, position 7 on a
                // 5-row list scrolls to row 4.
                if (listPostion >= list.size()) {
                    listPostion = list.size() - 1;
                }

                listPostion = listPostion < 0 ? 0 : listPostion;

                chapterList.setSelection(listPostion);

                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Ends the pull-down refresh indicator once the task finishes.
                chapterList.setTopRefreshComplete();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 从点击位置向后跳过类型为1的章节
        int jumpIndex;
        // Header rows are subtracted so jumpIndex indexes allChapters, and it then advances past
        // type-1 rows. For example, with one header, tapping position 3 starts at 2 and, if rows 2
        // and 3 are type 1 and row 4 is not, stops at 4. If every remaining row is type 1, it ends
        // at allChapters.size().
        for (jumpIndex = position - chapterList.getHeaderViewsCount(); jumpIndex < allChapters.size(); jumpIndex++) {
            ChapterInfo chapterInfo = allChapters.get(jumpIndex);
            OnLineChapterInfo ochapterInfo = chapterInfo.getOnLineChapterInfo();
            if (ochapterInfo == null || ochapterInfo.getType() != 1) {
                break;
            }
        }
        Intent intent = new Intent();
        // The chosen row is converted back to a chapter number, which the caller reads as "index"
        // from the ACTION_BOOK_DIR result.
        intent.putExtra("index", toChapterIndex(jumpIndex));
        intent.setAction("ACTION_BOOK_DIR");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * 将目录中的章节序号转换为完整列表中的位置
     */
    private int toListPosition(int chapterIndex) {
        // When either list is missing or both have the same length, the two numberings coincide
        // and the value is returned as is.
        if (dirChapters == null || allChapters == null || dirChapters.size() == allChapters.size())
            return chapterIndex;
        // 在完整列表中向后查找同一章节,找不到时保持原序号
        ChapterInfo oChapterInfo = dirChapters.get(chapterIndex);
        // dirChapters.get needs chapterIndex inside dirChapters here. The scan starts at that same
        // number and takes the first row eq to the chapter; for example, chapter 2 matching
        // allChapters row 4 gives 4.
        for (int i = chapterIndex; i < allChapters.size(); i++) {
            if (oChapterInfo.eq(allChapters.get(i))) {
                chapterIndex = i;
                break;
            }
        }
        return chapterIndex;
    }

    /**
     * 将完整列表中的位置转换为章节序号,不计类型为1的章节
     */
    private int toChapterIndex(int listPosition) {
        if (dirChapters == null || allChapters == null || dirChapters.size() == allChapters.size())
            return listPosition;
        int index = listPosition;
        // Each type-1 row at or before listPosition lowers the result by one: position 4 with
        // type-1 rows at 0 and 2 gives 2.
        for (int i = 0; i <= listPosition && i < allChapters.size(); i++) {
            OnLineChapterInfo onLineChapterInfo = allChapters.get(i).getOnLineChapterInfo();
            // Like onItemClick, a row with no online chapter info is not treated as type 1.
            if (onLineChapterInfo != null && onLineChapterInfo.getType() == 1) {
                index = index - 1;
            }
        }
        // A run of leading type-1 rows can push the count below zero, for example position 0 on a
        // type-1 row gives -1, so it is raised to 0.
        if (index < 0) index = 0;
        return index;
    }

}
