/*
 * Lists the notes of one book and hands a tapped note back to the calling activity as its result.
 * A note can be deleted by swiping its row or from an edit popup. loadNotes runs a
 * PositionRecordSyncTask on every resume and after each successful delete task. It rebuilds the
 * adapter with three rows per note and replaces BookPageBuilder's highlight records with the same
 * list. While a load runs, the loading flag makes further loads and deletions return early.
 * selectedPosition carries the tapped row from onItemClick to the popup's buttons in onClick.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;


import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.NoteAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.DeleteNoteTask;
import com.pelverix.task.PositionRecordSyncTask;

import java.util.List;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * 笔记页面
 */
public class FragmentNote extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_mark_note_root_layout)
    RelativeLayout rootLayout;
    @InjectView(R.id.act_book_mark_note_lv)
    SwipeMenuListView noteListView;
    /**
     * Holds three rows per note; every index passed to it has the list's header rows already
     * subtracted.
     */
    NoteAdapter adapter;
    Book book = null;
    /**
     * 侧滑
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // Rows with view type 0 or 2 get no menu, so only rows of other view types can be
            // swiped to delete.
            if (menu.getViewType() == 0)
                return;

            if (menu.getViewType() == 2)
                return;

            // The theme is read each time a menu is built, so menus built after a theme switch use
            // the night colours.
            boolean isNightTheme = ThemeManager.getInstance().getCurrentTheme().equals("night");

            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
            // A narrow 40dp button; the newline in the title stacks its two characters vertically
            // to fit.
            deleteItem.setWidth(ScreenUtil.dip2px(getActivity(), 40));
            ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(0xef, 0x62, 0x62));
            deleteItem.setBackground(isNightTheme ? new ColorDrawable(Color.rgb(0x99, 0x37, 0x2e)) : colorDrawable);
            deleteItem.setTitle("删\n除");
            int textColor = Color.rgb(0xFF, 0xFF, 0xFF);
            deleteItem.setTitleColor(isNightTheme ? Color.rgb(0x10, 0x14, 0x18) : textColor);
            deleteItem.setTitleSize(13);
            menu.addMenuItem(deleteItem);
        }
    };
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            if (!loading) {
                // Subtracting header rows turns the list position into an adapter index before the
                // record is read.
                PageInfoPositionRecord pageInfoPositionRecord = (PageInfoPositionRecord) adapter.getItemAt(position - noteListView.getHeaderViewsCount()).getData();
                if (pageInfoPositionRecord != null) {
                    // An immediate sync is requested for every book source except 0 and 1.
                    deleteNote(pageInfoPositionRecord.getRid(), !(book.getBookFrom() == 1 || book.getBookFrom() == 0));
                }
                // Returns true once the click is handled, and false, without deleting, while a
                // load is running.
                return true;
            }
            return false;
        }
    };


    /**
     * Adapter index of the last tapped row with headers removed; it stays -1 until onItemClick
     * sets it.
     */
    int selectedPosition = -1;

    /**
     * True from the start of loadNotes until the task's onFinally; it guards reloads and both
     * delete paths.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        adapter = new NoteAdapter(getActivity());
        noteListView.setAdapter(adapter);
        noteListView.setOnItemClickListener(this);
        noteListView.setMenuCreator(menuCreator);
        noteListView.setOnMenuItemClickListener(menuItemClickListener);
        noteListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Notes are reloaded each time the fragment resumes, with isApi false.
        loadNotes(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted so the stored value indexes the adapter; it is used at once
        // and kept for the popup's buttons.
        this.selectedPosition = position - noteListView.getHeaderViewsCount();
        returnNoteToCaller(selectedPosition);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_book_mark_edit_start_to_tv) {
            dismissPopupWindow();
            returnNoteToCaller(selectedPosition);
        } else if (v.getId() == R.id.popup_book_mark_edit_del_tv) {
            // Deleting is ignored while a load runs, and the popup stays open then because this
            // check comes before the dismiss.
            if (loading)
                return;
            dismissPopupWindow();

            PageInfoPositionRecord pageInfoPositionRecord = (PageInfoPositionRecord) adapter.getItemAt(selectedPosition).getData();

            if (pageInfoPositionRecord != null) {
                // Same sync rule as the swipe path.
                deleteNote(pageInfoPositionRecord.getRid(), !(book.getBookFrom() == 1 || book.getBookFrom() == 0));
            }

        }
    }

    private void deleteNote(String recordID, boolean isSyncNow) {
        new DeleteNoteTask(getActivity(), recordID, isSyncNow) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onNoteDeleted((Boolean) o);
            }

            protected void onNoteDeleted(Boolean isSuccess) throws Exception {
                // Calls the base onSuccess, shows the toast and reloads, which rebuilds the list
                // without the deleted row; the reload is skipped if another load is already
                // running.
                super.onSuccess(isSuccess);
                ToastUtil.show(getContext(), "删除成功!");
                loadNotes(false);
            }

        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter and unregisters the theme view registered in onViewCreated.
        adapter.release();
        ThemeManager.getInstance().unregisterView(getGlobalView());
    }

    private void returnNoteToCaller(final int position) {
        PageInfoPositionRecord pageInfoPositionRecord = null;
        try {
            // Any failure fetching the row, such as an out-of-range position, is logged and leaves
            // the record null, so nothing is returned.
            pageInfoPositionRecord = (PageInfoPositionRecord) adapter.getItemAt(position).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pageInfoPositionRecord == null) return;
        try {
            Intent intent = new Intent();
            intent.setAction("ACTION_BOOK_NOTE");
            // The caller receives the whole record as "data" with the ACTION_BOOK_NOTE action and
            // RESULT_OK, and then this activity finishes.
            intent.putExtra("data", pageInfoPositionRecord);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadNotes(boolean isApi) {
        if (loading)
            return;
        loading = true;

        PositionRecordSyncTask task = new PositionRecordSyncTask(getActivity(), book.getBookID(), isApi) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                applyNotes((List<PageInfoPositionRecord>) o);
            }

            protected void applyNotes(List<PageInfoPositionRecord> list) throws Exception {
                // Any empty view from a previous load is removed first so it cannot stay over a
                // list that now has notes.
                removeEmptyView();
                adapter.removeAllItems();
                // Highlights are replaced rather than merged, so notes deleted since the last load
                // stop being highlighted.
                BookPageBuilder.clearHighlightRecords();
                BookPageBuilder.addHighlightRecords(list);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        PageInfoPositionRecord pageInfoPositionRecord = list.get(i);
                        // Each note yields three adapter rows: the record itself, a copy with item
                        // type 1 and a copy with item type 2, so two notes make six rows.
                        adapter.appendItem(pageInfoPositionRecord, null);

                        PageInfoPositionRecord pageInfoPositionRecord2 = copyRecord(pageInfoPositionRecord);
                        pageInfoPositionRecord2.setItemType(1);
                        adapter.appendItem(pageInfoPositionRecord2, null);

                        PageInfoPositionRecord pageInfoPositionRecord3 = copyRecord(pageInfoPositionRecord);
                        pageInfoPositionRecord3.setItemType(2);
                        // Only the type-2 row of the last note drops its divider, so with two
                        // notes the sixth row has none.
                        if (i == list.size() - 1) {
                            pageInfoPositionRecord3.setShowDivider(false);
                        }
                        adapter.appendItem(pageInfoPositionRecord3, null);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // With no notes, an empty view with an icon for the current theme is shown
                    // instead.
                    int resID = ThemeManager.getInstance().getCurrentTheme().equals("night") ? R.drawable.without_icon_read_note_n : R.drawable.without_icon_read_note;
                    setupEmptyView(resID, "暂无笔记", "阅读时,选中文字写下你的感悟吧", true);
                    addEmptyView(rootLayout);
                    adapter.notifyDataSetChanged();
                }
            }


            @Override
            protected void onFinally() throws RuntimeException {
                // Cleared here when the task ends, which lets the next loadNotes or delete
                // proceed.
                loading = false;
            }
        };

        task.execute();
    }


    private PageInfoPositionRecord copyRecord(PageInfoPositionRecord pageInfoPositionRecord) {
        // A new record is built from every getter, so changing the item type or divider on the
        // copy leaves the original row unchanged.
        PageInfoPositionRecord pageInfoPositionRecord2 = new PageInfoPositionRecord(
                pageInfoPositionRecord.getRid(),
                pageInfoPositionRecord.getBookId(),
                pageInfoPositionRecord.getChapterIndex(),
                pageInfoPositionRecord.getStartShowableIndex(),
                pageInfoPositionRecord.getStartIndexOfShowable(),
                pageInfoPositionRecord.getEndShowableIndex(),
                pageInfoPositionRecord.getEndIndexOfShowable(),
                pageInfoPositionRecord.getActionType(),
                pageInfoPositionRecord.getPageStartShowableIndex(),
                pageInfoPositionRecord.getPageStartIndexOfShowable(),
                pageInfoPositionRecord.getChapterTitle(),
                pageInfoPositionRecord.getOriginalText(),
                pageInfoPositionRecord.getRemarksText(),
                pageInfoPositionRecord.getCreateTime(),
                pageInfoPositionRecord.getSelectText(),
                pageInfoPositionRecord.getBookTitle(),
                pageInfoPositionRecord.getBookAuthor(),
                pageInfoPositionRecord.getBookCoverUrl(),
                pageInfoPositionRecord.getBookFrom(),
                pageInfoPositionRecord.getExtraInfo(),
                pageInfoPositionRecord.getOpState(),
                pageInfoPositionRecord.getLastModifyTime(),
                pageInfoPositionRecord.getLastSyncTime(), pageInfoPositionRecord.getClickType());
        return pageInfoPositionRecord2;
    }


    private void showEditPopup() {
        initInflater();
        View v = inflater.inflate(R.layout.popup_book_mark_edit, null);
        v.findViewById(R.id.popup_book_mark_edit_start_to_tv).setOnClickListener(this);
        v.findViewById(R.id.popup_book_mark_edit_del_tv).setOnClickListener(this);
        // Any popup already open is dismissed first so two popups are not stacked.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Full-screen and focusable; taps on its background outside the buttons dismiss it through
        // the listener below.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        // An empty bitmap drawable gives the window a transparent background, the usual way to let
        // the back key dismiss a focusable PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

}
