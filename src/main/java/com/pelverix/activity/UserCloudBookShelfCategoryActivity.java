/*
 * Shows the user's cloud bookshelf as a list of categories and opens the one the user taps. On
 * creation it adds an upload entry when the config value getA3() is 1, then runs an auto-sync
 * upload. The sync task's finally step always chains to loadCategories, and a successful sync also
 * starts a download that refreshes local data. loadCategories rebuilds the list so the upload
 * entry stays at index 0 and an "all books" entry follows it. The upload entry's count is updated
 * by the upload screen's result and by every category load, and an EVENT_CLOUD_BOOKSHELF_CHANGED
 * event reloads the categories.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;


import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.CloudBFCategoryAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Category;
import com.pelverix.model.UserCloudBFCategory;
import com.pelverix.model.resp.UserCloudCategoryResult;
import com.pelverix.service.SettingService;
import com.pelverix.task.CloudBookShelfPageTask;
import com.pelverix.task.UserCloudCategoryTask;
import com.pelverix.task.ProgressDownloadTask;
import com.pelverix.task.ProgressUploadTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * 用户云书架分类
 */
public class UserCloudBookShelfCategoryActivity extends SupperActivity implements AdapterView.OnItemClickListener {
    @InjectView(R.id.act_user_cloud_bf_category_list)
    ListView listView;
    /**
     * Holds the category rows. When uploadSwitch is 1, index 0 is the upload entry, and
     * onActivityResult and loadCategories find it by that position alone.
     */
    CloudBFCategoryAdapter adapter = null;
    /**
     * Lets onActivityResult tell the upload screen's result apart from other results.
     */
    private static final int REQUEST_CODE_UPLOAD = 101;
    /**
     * Read once in onCreate. Only the value 1 turns the upload entry on, and each later check
     * compares the stored value rather than reading the config again.
     */
    private int uploadSwitch;
    /**
     * Takes the upload task's log after a successful auto-sync.
     */
    private String syncResultText;

    public static Intent newIntent(Context context) {
        return new Intent(context, UserCloudBookShelfCategoryActivity.class);
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // The action bar has a single clickable search icon, and clicks on it arrive in
        // onActionBarClick.
        ActionBarMenu actionBarMenu = new ActionBarMenu("云书架");
        ActionBarMenu.ItemView iv = new ActionBarMenu.ItemView(createActionBarIcon(this, R.drawable.shelf_search));
        iv.setClickable(true);
        List<ActionBarMenu.ItemView> itemViewList = new ArrayList<>();
        itemViewList.add(iv);
        actionBarMenu.setItems(itemViewList);
        return actionBarMenu;
    }

    /**
     * Builds a 40x31 dp icon, then tints it with the skin's action-bar color. The tag records that
     * color name and the tint mode for the skin system.
     */
    public static ImageView createActionBarIcon(Activity activity, int drawId) {
        ImageView imageView = new ImageView(activity);
        int width = ScreenUtil.dip2px(activity, 40.0F);
        int height = ScreenUtil.dip2px(activity, 31.0F);
        // Padding comes from the width. At 3 px per dp the width is 120 px, so padding is 15: that
        // gives 15 at top and bottom, 45 on the right and 0 on the left, which pushes the image
        // left in its box.
        int padding =  width / 8;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        imageView.setPadding(0, padding, padding * 3, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        int id = drawId;
        imageView.setImageResource(id);
        ThemeManager.getInstance().applySkin(imageView);
        imageView.setColorFilter(activity.getResources().getColor(R.color.skin_action_bar_icon_col));
        imageView.setTag("skin:skin_action_bar_icon_col:tint");
        return imageView;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        // Records the analytics event with the label for search before it opens the search screen.
        PlatformUtil.onEventWithParam("Cloud_Click","搜索");
        startActivity(UserCloudBookShelfSearchActivity.newIntent(this));
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_cloud_book_shelf_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(this);
        adapter = new CloudBFCategoryAdapter(this);
        listView.setAdapter(adapter);
        uploadSwitch = AppPreferences.getUmengConfig().getA3();
        if (uploadSwitch == 1) {
            // The upload entry starts with count 0 and category id -1, and it goes in at index 0
            // so later code can find it by position.
            UserCloudBFCategory cloudBFCategory = new UserCloudBFCategory(0, new Category(-1, "我的上传", ""), UserCloudBFCategory.CATEGORY_TYPE.upload, false, true);
            adapter.addItem(0, cloudBFCategory, null);
        }
        // Category loading waits for the sync; the sync task starts it from onFinally.
        startAutoSync();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < adapter.getCount()) {
            UserCloudBFCategory bfCategory = adapter.getItem(position).getData();
            PlatformUtil.onEventWithParam("Cloud_Click",bfCategory.getCategory().getName());
            if (bfCategory.getDataType() == UserCloudBFCategory.CATEGORY_TYPE.upload) {
                // The upload entry opens the upload screen for a result and passes it the current
                // count. Every other row, including "all books", opens that category's shelf.
                startActivityForResult(UserUploadActivity.newIntent(this, bfCategory.getCount()), REQUEST_CODE_UPLOAD);
            } else {
                startActivity(UserCloudBookShelfActivity.newIntent(this, bfCategory));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only upload-screen results that carry data are used, and a missing "upload_num" extra
        // counts as 0.
        if (requestCode == REQUEST_CODE_UPLOAD && data != null) {
            int num = data.getIntExtra("upload_num", 0);
            if (adapter != null && adapter.getCount() > 0) {
                // Index 0 is the upload entry only when the switch is 1; with the switch off, this
                // would overwrite the count of a real category.
                if (uploadSwitch == 1) {
                    UserCloudBFCategory item = adapter.getItem(0).getData();
                    item.setCount(num);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 自动同步
     */
    private void startAutoSync() {
        // The dialog shown in onPreExecute is closed in onFinally, which then loads categories, so
        // categories load whether the sync succeeds, fails or throws.
        new ProgressUploadTask(this, true) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                handleResult(o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                UserCloudBookShelfCategoryActivity.this.showProgressDialog("正在自动同步");
            }

            // A null result shows nothing. True shows a done toast, stores the log and refreshes
            // local data; false shows a failure toast.
            protected void handleResult(Boolean result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    if (result) {
                        ToastUtil.show(getContext(), "自动同步已完成");
                        UserCloudBookShelfCategoryActivity.this.syncResultText = getLog();
                        UserCloudBookShelfCategoryActivity.this.refreshLocalData();
                    } else {
                        ToastUtil.show(getContext(), "自动同步失败");
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled sync closes this screen instead of going to the base error handling,
                // while other exceptions still do.
                if (e instanceof OperationCanceledException) {
                    UserCloudBookShelfCategoryActivity.this.finish();
                    return;
                }
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                UserCloudBookShelfCategoryActivity.this.closeProgressDialog();
                //获取分类
                UserCloudBookShelfCategoryActivity.this.loadCategories();
            }
        }.execute();
    }

    /**
     * 刷新云书架本地数据
     */
    private void refreshLocalData() {
        // Runs without a dialog or any change to the list, and a true result only writes a debug
        // log.
        new ProgressDownloadTask(this) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                handleResult(o);
            }

            protected void handleResult(Boolean result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    if (result) {
                        LogUtil.d(tag, "云书架本地数据刷新成功!");
                    }
                }
            }
        }.execute();
    }

    /**
     * 获取分类
     */
    private void loadCategories() {
        // Called after the auto-sync and again on each change event, so it has to rebuild the list
        // rather than just add to it.
        new UserCloudCategoryTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((UserCloudCategoryResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                UserCloudBookShelfCategoryActivity.this.showProgressDialog("正在获取分类...");
            }

            protected void handleResult(UserCloudCategoryResult result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    // Clears only when more than one row exists, then puts the upload entry back
                    // at index 0 if the switch is on. A list of zero or one row is left as it is,
                    // so a fresh screen keeps the upload entry created in onCreate.
                    if (adapter.getCount() > 1) {
                        adapter.clearItems();
                        if (uploadSwitch == 1) {
                            UserCloudBFCategory cloudBFCategory = new UserCloudBFCategory(0, new Category(-1, "我的上传", ""), UserCloudBFCategory.CATEGORY_TYPE.upload, false, true);
                            adapter.addItem(0, cloudBFCategory, null);
                        }
                    }
                    UserCloudBFCategory uploadBFC = null;
                    if (uploadSwitch == 1) {
                        // Takes row 0 as the upload entry and sets its count to the result's
                        // upload count.
                        uploadBFC = adapter.getItem(0).getData();
                        if (uploadBFC != null) {
                            uploadBFC.setCount(result.getUploadCount());
                        }
                    }
                    List<UserCloudBFCategory> bfCategoryList = result.getItems();
                    // With no categories it returns before the all-books entry and the line flag
                    // are added; onFinally still refreshes the view.
                    if (bfCategoryList == null || bfCategoryList.size() == 0) {
                        return;
                    }
                    for (UserCloudBFCategory item : bfCategoryList) {
                        adapter.addItem(item, null);
                    }
                    if (uploadBFC != null) {
                        // Turns on the upload entry's line flag only when category rows follow it.
                        uploadBFC.setIsShowLine(true);
                    }
                    // With the switch on, the rows become upload, all books, then the categories;
                    // with it off, all books sits at 0.
                    int index = uploadSwitch == 1 ? 1 : 0;
                    // The all-books entry gets the result's total count and the category id -1.
                    UserCloudBFCategory allItem = new UserCloudBFCategory(result.getCount(), new Category(-1, "所有书籍", ""), UserCloudBFCategory.CATEGORY_TYPE.all, true, false);
                    adapter.addItem(index, allItem, null);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The adapter is notified in onFinally, so the list redraws even if handleResult
                // threw partway through.
                adapter.notifyDataSetChanged();
                UserCloudBookShelfCategoryActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Releases the adapter's resources and clears the cached pages that
            // CloudBookShelfPageTask keeps.
            adapter.destory();
        }
        CloudBookShelfPageTask.clearCache();
    }

    @Override
    public void executeEvent(BaseEvent evt) {
        super.executeEvent(evt);
        // The search screen sends this event after a delete, so counts and categories are fetched
        // again.
        if (evt.getWhat() == SettingService.EVENT_CLOUD_BOOKSHELF_CHANGED) {
            loadCategories();
        }
    }
}
