/*
 * Shows the VIP area's categories in a single ListView. onCreate attaches a
 * ClassifyCategoryAdapter and starts loadCategories. Its BigCategoryListTask shows a progress
 * dialog and then does one of three things: fills the list, shows an empty view, or shows a retry
 * view, after which onRetryButtonClick reruns the load. showCategories keeps only categories whose
 * hobby id is 1, 2 or 22, orders them by the hobby tag last stored in AppPreferences, and marks
 * each as VIP before adding it.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.ClassifyCategoryAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BigCategory;
import com.pelverix.task.BigCategoryListTask;
import com.pelverix.util.AppPreferences;

import java.util.List;

import roboguice.inject.InjectView;

public class VIPExclusiveCategoryActivity extends SupperActivity {

    @InjectView(R.id.g_book_list_only_lv_container)
    private LinearLayout container;

    // 书籍列表对象
    @InjectView(R.id.fg_book_list_only_lv_2)
    private ListView listView;

    private ClassifyCategoryAdapter adapter = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, VIPExclusiveCategoryActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only_2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ClassifyCategoryAdapter(this);

        listView.setAdapter(adapter);
        loadCategories();
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("VIP专区-分类");
    }

    @Override
    protected void onRetryButtonClick() {
        loadCategories();
    }

    /**
     * 加载并展示分类
     */
    private void loadCategories() {
        new BigCategoryListTask(this) {
            @Override
            protected void onSuccess(List<BigCategory> bigCategories) throws Exception {
                List<BigCategory> bigCategoryList = bigCategories;
                handleResult(bigCategoryList);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            protected void handleResult(List<BigCategory> bigCategoryList) throws Exception {
                // The task's base success handling runs first; removeRetryView then clears any
                // error view left by an earlier failed attempt.
                super.onSuccess(bigCategoryList);

                removeRetryView();

                // A null or empty result puts the empty view into container and leaves the list
                // untouched.
                if (bigCategoryList == null || bigCategoryList.size() == 0) {
                    addEmptyView(container);
                    return;
                }

                // 展示分类列表
                showCategories(bigCategoryList);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The retry view goes into the same container; onRetryButtonClick reruns
                // loadCategories from scratch.
                addRetryView(container, e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closes the dialog opened in onPreExecute whether the load succeeded or failed.
                closeProgressDialog();
            }

        }.execute();
    }

    private void showCategories(List<BigCategory> bigCategoryList) {
        List<BigCategory> sortList = bigCategoryList;

        // With no categories nothing is added to the adapter.
        if (sortList == null || sortList.size() == 0) {
            return;
        }

        // Each slot keeps the last category seen with that hobby id; any category whose id is not
        // 1, 2 or 22 is dropped when the list is rebuilt.
        BigCategory maleBig = null;
        BigCategory femaleBig = null;
        BigCategory audioBig = null;
        int lastHobby = AppPreferences.getHobbyLastSendTagId();
        // A stored tag of zero or less falls back to 2, which produces the same order as the
        // default case.
        if (lastHobby <= 0) {
            lastHobby = 2;
        }

        for (BigCategory category : sortList) {
            int hobbyId = category.getHobbyIdByTypename();

            if (hobbyId == 1) {
                maleBig = category;
            }

            if (hobbyId == 2) {
                femaleBig = category;
            }

            if (hobbyId == 22) {
                audioBig = category;
            }
        }

        // The received list is cleared and refilled in place, so the caller's list ends up holding
        // only the reordered picks.
        sortList.clear();
        // The stored tag's category goes first. Example: tag 22 gives audio, female, male; tag 1
        // gives male, female, audio; 2 or any other value gives female, male, audio.
        switch (lastHobby) {

            case 1:
                insertCategory(sortList, 0, maleBig);
                insertCategory(sortList, 1, femaleBig);
                insertCategory(sortList, 2, audioBig);
                break;

            case 2:
                insertCategory(sortList, 0, femaleBig);
                insertCategory(sortList, 1, maleBig);
                insertCategory(sortList, 2, audioBig);
                break;

            case 22:
                insertCategory(sortList, 0, audioBig);
                insertCategory(sortList, 1, femaleBig);
                insertCategory(sortList, 2, maleBig);
                break;

            default:
                insertCategory(sortList, 0, femaleBig);
                insertCategory(sortList, 1, maleBig);
                insertCategory(sortList, 2, audioBig);
                break;
        }

        // Every shown category is marked VIP before it enters the adapter, and the adapter is
        // notified once after all are added.
        for (BigCategory category : sortList) {
            category.setVip(true);

            adapter.addItem(category, null);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Null items are skipped and pos is clamped to the list size, so gaps close up. Example: in
     * case 2 with femaleBig null, maleBig asks for index 1 of an empty list and lands at 0, then
     * audioBig asks for 2 and lands at 1.
     */
    private void insertCategory(List<BigCategory> list, int pos, BigCategory categoryItem) {
        if (categoryItem != null) {
            int size = list.size();
            pos = pos > size ? size : pos;
            list.add(pos, categoryItem);
        }
    }

    /**
     * Removes the first element equal to categoryItem; a null item leaves the list unchanged.
     */
    private void removeCategory(List<BigCategory> list, BigCategory categoryItem) {
        if (categoryItem != null) {
            list.remove(categoryItem);
        }
    }
}
