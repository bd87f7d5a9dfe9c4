/*
 * Lists the book groups loaded by BookGroupWithRootTask, lets the user pick one as the default
 * group id kept in AppPreferences, and lets them add a new group through a dialog. Tapping a row
 * writes the preference, marks the row and returns a result if the id differs from the one read at
 * creation. The add dialog runs AddBookGroupTask and, on success, reloads the list through the
 * same loadGroups path. finishWithResult is the single exit that returns RESULT_OK, reached from a
 * changed choice, the go-back hook and the back key.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.ChoiceBookGroupAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.BookGroup;
import com.pelverix.task.AddBookGroupTask;
import com.pelverix.task.BookGroupWithRootTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 选择或新增书籍分组
 */
public class BookGroupChoiceActivity extends SupperActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.act_choice_book_group_middle_lv)
    ListView listView;
    ChoiceBookGroupAdapter adapter;

    private View dialogView;
    private View cancelView;
    private View okView;
    private AlertDialog dialog;
    private EditText editText;
    /**
     * Default id captured in onCreate before any tap or reload can change the preference; compared
     * against in onItemClick and always returned as "old_default_gid".
     */
    private int oldDefaultGid = 0;

    /**
     * Both stay null until a row is tapped, so leaving without a tap returns only
     * "old_default_gid".
     */
    private volatile BookGroup curGroup = null;
    private volatile BookGroup newDefaultGroup = null;

    public static Intent newIntent(Context mContext) {
        Intent intent = new Intent(mContext, BookGroupChoiceActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_choice_book_group;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("更改存储目录");

        ImageView imageView = SupperActivity.getTopDp10ImageView(this,
                R.drawable.ic_add_cross);

        // The single action bar item is the add icon, and onActionBarClick opens the add dialog
        // for any click.
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(imageView);
        itemView.setClickable(true);
        List<ActionBarMenu.ItemView> itemViews = new ArrayList<>();
        itemViews.add(itemView);
        actionBarMenu.setItems(itemViews);
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View v) {
        showDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ChoiceBookGroupAdapter(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        oldDefaultGid = AppPreferences.getDefaultBookGroupId();

        loadGroups();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<AdapterItem<BookGroup, ToggleState>> groups = adapter.getItems();

        // Guards against a tap before loadGroups has filled the adapter or after it loaded
        // nothing.
        if (groups == null) return;

        if (groups.size() == 0) return;

        curGroup = (BookGroup) adapter.getItem(position).getData();

        newDefaultGroup = curGroup.cloneSlef();

        // The preference is written first and read back, so the selected flag and the expanded
        // flag below land on the same row. For example, tapping group 3 marks only the row with id
        // 3 as both selected and expanded.
        AppPreferences.setDefaultBookGroupId(newDefaultGroup.getGroupId());

        int defaultBookGroupId = AppPreferences.getDefaultBookGroupId();

        for (AdapterItem<BookGroup, ToggleState> it : groups) {
            ToggleState toggleState = it.getState();
            toggleState.setSelected(it.getData().getGroupId() == curGroup.getGroupId());
            toggleState.setExpanded(defaultBookGroupId == it.getData().getGroupId());
        }

        adapter.notifyDataSetChanged();
        // Tapping the group that was already default at launch only refreshes the rows and keeps
        // the screen open.
        if (newDefaultGroup.getGroupId() != oldDefaultGid) {
            finishWithResult();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okView) {
            // Trimmed, so input of only spaces reaches the check as an empty string.
            String name = editText.getText().toString().trim();
            //不能为空
            if (StringUtil.isEmpty(name)) {

                ToastUtil.show(this, "请输入目录名称");

            } else {
                //添加
                final BookGroup bookGroup = new BookGroup(name);

                // The dialog closes before the task starts, so the keyboard is hidden even while
                // the add is still running.
                dismissDialog();

                new AddBookGroupTask(this, bookGroup, 1, null) {
                    @Override
                    protected void onSuccess(BookGroup data) throws Exception {
                        onGroupAdded(data);
                    }

                    protected void onGroupAdded(BookGroup groupAdded) throws Exception {
                        // Reloading rebuilds the whole list so the new group shows up in the order
                        // the load task returns.
                        loadGroups();
                        notifyBookListChanged();
                    }
                }.execute();

            }
        } else if (v == cancelView) {
            dismissDialog();
        }
    }

    private void dismissDialog() {
        if (editText != null) {
            // The keyboard is hidden through the edit field's window token, which exists only
            // after showDialog has built the view.
            KeyBoardManager.getInstance(this).hideSoftInputFromWindow(editText.getWindowToken());
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void loadGroups() {

        // Runs asynchronously, so the list fills only when onSuccess arrives. super.onSuccess runs
        // before the adapter is rebuilt.
        new BookGroupWithRootTask(this) {
            @Override
            protected void onSuccess(List<BookGroup> data) throws Exception {
                super.onSuccess(data);
                onGroupsLoaded(data);
            }

            protected void onGroupsLoaded(List<BookGroup> loadedGroups) throws Exception {

                // Cleared first so repeated loads after an add do not duplicate rows. On a null or
                // empty result the list stays empty, but it is still notified.
                adapter.clearItems();

                if (loadedGroups != null && loadedGroups.size() > 0) {

                    // Position of the row matching the stored default. If several rows share that
                    // id, the last one wins.
                    int index = -1;

                    int i = 0;

                    int bookGroupId = AppPreferences.getDefaultBookGroupId();

                    for (BookGroup bookGroup : loadedGroups) {
                        ToggleState toggleState = new ToggleState();

                        // Every row starts collapsed, and only the fallback below expands one.
                        toggleState.setExpanded(false);

                        toggleState.setSelected(bookGroupId == bookGroup.getGroupId());

                        adapter.addItem(bookGroup, toggleState);

                        if (bookGroupId == bookGroup.getGroupId()) {
                            index = i;
                        }
                        i++;
                    }

                    // No row matches the stored default. For example, with stored id 7 and loaded
                    // ids 0, 2 and 5, the first row is marked and the preference is reset to 0.
                    if (index == -1) {
                        index = 0;
                        ((ToggleState) adapter.getItem(0).getState()).setExpanded(true);
                        ((ToggleState) adapter.getItem(0).getState()).setSelected(true);
                        AppPreferences.setDefaultBookGroupId(0);
                    }

                    // Scrolls so the default row is visible.
                    listView.setSelection(index);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();

    }

    private void showDialog() {

        loadInflater();

        // The dialog layout is inflated and its listeners bound only once. Later opens reuse the
        // same view and field.
        if (dialogView == null) {
            dialogView = inflater.inflate(R.layout.dialog_book_group_choice, null);

            editText = (EditText) dialogView
                    .findViewById(R.id.dialog_book_group_choice_edit_content);

            cancelView = dialogView.findViewById(R.id.dialog_book_group_choice_cancel);

            okView = dialogView.findViewById(R.id.dialog_book_group_choice_ok);

            cancelView.setOnClickListener(this);
            okView.setOnClickListener(this);

        }

        if (dialog == null) {
            dialog = LightAlertDialog.create(this);
        }

        // Clears the text from the previous open.
        editText.setText("");

        View view = inflater.inflate(R.layout.dialog_book_group_choice, null);

        dialog.setView(view);

        dialog.show();
        // Called after show, so the cached dialogView replaces the window content that the dialog
        // sets up when shown. The fresh view passed to setView is not the one the user types into.
        dialog.getWindow().setContentView(dialogView);

    }

    @Override
    protected void onGoBack() {
        // Going back always reports RESULT_OK, even when nothing changed.
        finishWithResult();
    }


    private void finishWithResult() {

        Intent intent = new Intent();

        if (curGroup != null) {
            intent.putExtra("cur_group", curGroup);
        }
        intent.putExtra("old_default_gid", oldDefaultGid);

        if (newDefaultGroup != null) {
            intent.putExtra("new_default_group", newDefaultGroup);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down is handled, and auto-repeated back events fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
