/*
 * Lets the user pick book categories for personal recommendations and saves them. On create it
 * fetches all big categories, reorders and filters them into the adapter, and only then fetches
 * the user's saved tags into the static selectedCategoryIds map; the save button works only after
 * that second fetch ends. Saving joins the map's keys into a sorted comma list, skips the network
 * call when it matches what was loaded, and otherwise sends it with UserUpdateTask, then sets the
 * user's rc flag and broadcasts eventPrCategoriesSaved. The static map is emptied and set to null
 * in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BigCategoryAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.BigCategory;
import com.pelverix.model.SmallCategory;
import com.pelverix.service.SettingService;
import com.pelverix.task.BigCategoryListTask;
import com.pelverix.task.UserTagListTask;
import com.pelverix.task.UserUpdateTask;
import com.pelverix.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import roboguice.inject.InjectView;

public class PersonalityRecommendCustomActivity extends SupperActivity
        implements View.OnClickListener {
    
    @InjectView(R.id.act_pr_custom_ListView)
    ListView listView;
    @InjectView(R.id.act_pr_custom_save_tv)
    TextView saveView;
    BigCategoryAdapter adapter;
    /**
     * Set true in the saved-tags task's onFinally, whether that fetch succeeded or not; until then
     * onClick ignores the save button.
     */
    private boolean savedLoaded = false;
    /**
     * Comma list of the tags loaded from the server, built by joinCategoryIds; stays empty if none
     * came back. It is compared with the current selection so a save that changes nothing skips
     * the network call.
     */
    private String savedCategoryIds = "";

    public static Intent newIntent(Context context) {
        return new Intent(context, PersonalityRecommendCustomActivity.class);
    }

    /**
     * 被选中的分类
     */
    public static Map<String,String> selectedCategoryIds = new TreeMap<String,String>();

    @Override
    protected int getContentView() {
        return R.layout.act_pr_custom;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu menu = new ActionBarMenu("定制书坊");
        return menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeaderView();
        saveView.setOnClickListener(this);
        adapter = new BigCategoryAdapter(this);
        listView.setAdapter(adapter);
        loadCategories();
        reportPageView(this);
    }

    @Override
    public void onClick(View v) {
        if(v==saveView){
            // A save cannot go out before the saved tags are merged into selectedCategoryIds. If
            // showCategories returns early, loadSavedCategories never runs, so this stays false
            // and the button does nothing.
            if(savedLoaded){
                saveSelection();
            }
        }
    }

    /**
     * Called in onCreate before setAdapter; on older Android versions ListView accepts header
     * views only before an adapter is set.
     */
    void addHeaderView(){
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.layout_act_pr_list_header, null);
        listView.addHeaderView(headerView);
    }

    private void loadCategories() {
        // Loads the full category tree; a non-empty result goes to showCategories, which in turn
        // starts loadSavedCategories. The progress dialog closes in onFinally on success and
        // failure alike.
        new BigCategoryListTask(this){

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在拉取所有分类");
            }

            @Override
            protected void onSuccess(List<BigCategory> bigCategories) throws Exception {
                super.onSuccess(bigCategories);
                if(bigCategories==null||bigCategories.size()==0) return;
                // The value from getChannelType() is what each category's getHobbyIdByTypename()
                // is compared against.
                showCategories(bigCategories,getChannelType());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 显示分类数据
     */
    private void showCategories(List<BigCategory> bigCategories,int currentUserSex){
        
        // Lists with fewer than two entries are not shown at all, and the saved-tag fetch is not
        // started.
        if(bigCategories==null||bigCategories.size()<=1){
             return ;    
        }
        
        // move the category matching the user's preference to the top
        BigCategory selectBigCategory=null;
        // The first entry whose getHobbyIdByTypename() equals currentUserSex is moved to index 0.
        // The list is changed in place, so the adapter receives it in this new order.
        for(BigCategory bigCategory:bigCategories){
            if(bigCategory.getHobbyIdByTypename()==currentUserSex){
                selectBigCategory=bigCategory;
                break;
            }
        }
        
        if(selectBigCategory!=null){
          bigCategories.remove(selectBigCategory);
          bigCategories.add(0,selectBigCategory);
        }
        
        // Entries with id "4" are never added. For id "22", small categories with id "119" are
        // removed from that entry's own list before the entry is added.
        for (BigCategory bigCategory : bigCategories) {
            if(bigCategory.getId().equals("4")){
                continue;
            }
            if(bigCategory.getId().equals("22")){
                List<SmallCategory> smallCategories=bigCategory.getCats();
                // An empty "22" entry is skipped; later entries are still added.
                if(smallCategories==null||smallCategories.size()==0){
                    continue;
                }
                for(int k=0;k<smallCategories.size();k++){
                    SmallCategory smallCategory=smallCategories.get(k);
                    if(smallCategory.getId().equals("119")){
                        smallCategories.remove(k);
                    }
                }
            }
            adapter.addItem(bigCategory, null);
        }
        // One notify after all adds; then the saved-tag fetch starts, and its onFinally notifies
        // the adapter again.
        adapter.notifyDataSetChanged();
        loadSavedCategories();
    }

    private void loadSavedCategories() {
        new UserTagListTask(this) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("获取已经保存的分类...");
            }

            @Override
            protected void onSuccess(List<String> tagStringList)
                    throws Exception {
                super.onSuccess(tagStringList);
                if (tagStringList == null
                        || tagStringList.size() == 0) {
                    return;
                }
                // The map is static, and clearSelection in a destroyed instance leaves it null, so
                // it is recreated here. Tags are added with empty values; keys already present are
                // kept.
                if (selectedCategoryIds == null) {
                    selectedCategoryIds = new TreeMap<String, String>();
                }
                for (String tagId : tagStringList) {
                    selectedCategoryIds.put(tagId, "");
                }
                // Built from the whole map, so any entries already in it before this fetch are
                // included in the saved list.
                savedCategoryIds = joinCategoryIds(selectedCategoryIds);
                if (StringUtil.isNotEmpty(savedCategoryIds)) {
                    // A non-empty saved list marks this user as configured;
                    // PersonalityRecommendListActivity reads this flag before redirecting here.
                    AppPreferences.setRcFlag(getUserId(), true);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                adapter.notifyDataSetChanged();
                // Set in onFinally so the save button unlocks even when the fetch fails or returns
                // nothing.
                savedLoaded = true;
            }

        }.execute();
    }

    private void saveSelection() {
        // Rebuilds the map from savedCategoryIds only when the map is null and the saved list
        // holds at least two ids. With a single saved id such as "5", a null map stays null,
        // joinCategoryIds returns "", and the empty-selection toast is shown.
        if(StringUtil.isNotEmpty(savedCategoryIds)){
            if(savedCategoryIds.contains(",")){
                if(selectedCategoryIds==null){
                    selectedCategoryIds=new TreeMap<String, String>();
                    for(String id:savedCategoryIds.split(",")){
                        selectedCategoryIds.put(id,"");
                    }
                }
            }
        }
        String categoryIds = joinCategoryIds(selectedCategoryIds);
        if (StringUtil.isEmpty(categoryIds)) {
            ToastUtil.show(this, "请至少选择一个分类");
            return;
        }
        if(StringUtil.isNotEmpty(savedCategoryIds)){
            // Both strings come from joinCategoryIds over a TreeMap, so equal text means the same
            // id set in the same sorted order. In that case it reports success and closes without
            // a network call.
            if((savedCategoryIds).equals(categoryIds)){
                ToastUtil.show(this, "保存成功");
                finish();
                return;
            }
        }
        saveCategories(categoryIds);
    }

    /**
     * Joins keys in the map's iteration order, which for a TreeMap is string order. Keys "3" and
     * "12" give "12,3,", and cutting at the last comma leaves "12,3". A null or empty map returns
     * "".
     */
    private String joinCategoryIds(Map<String, String> selectedCategoryIds) {
        String result = "";
        if (selectedCategoryIds == null
                || selectedCategoryIds.size() == 0) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        Set<String> selectedCategoryIdSet = selectedCategoryIds.keySet();
        for (String tmp : selectedCategoryIdSet) {
            sb.append(tmp).append(",");
        }
        result = sb.toString().trim();
        result = result.substring(0, result.lastIndexOf(","));
        return result;
    }

    private void saveCategories(String categoryIds) {
        // On a true result the dialog closes, the rc flag is set, eventPrCategoriesSaved goes to
        // any location (the list screen reloads on it), and this screen finishes. False or null
        // shows a failure toast and keeps the screen open; an exception only closes the dialog.
        new UserUpdateTask(this, categoryIds) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在保存...");
            }

            @Override
            protected void onSuccess(Boolean isSuccess) throws Exception {
                super.onSuccess(isSuccess);
                closeProgressDialog();
                if (isSuccess != null && isSuccess) {
                    ToastUtil.show(getContext(), "保存成功!");
                    AppPreferences.setRcFlag(getUserId(), true);
                    BaseEvent event = new BaseEvent(getLocation(),
                            Location.any);
                    event.setWhat(SettingService.eventPrCategoriesSaved);
                    sendEvent(event);
                    finish();
                } else {
                    ToastUtil.show(getContext(), "保存失败，请稍后再试!");
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                closeProgressDialog();
            }

        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static map outlives this activity, so it is emptied and nulled here. Later readers
        // must handle null, as loadSavedCategories and saveSelection do.
        clearSelection();
        if (adapter != null) {
            adapter.destory();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Every pause reports RESULT_OK; PersonalityRecommendListActivity ignores the result code
        // and rereads the rc flag instead.
        setResult(RESULT_OK);
    }

    private void clearSelection() {
        if (selectedCategoryIds != null) {
            selectedCategoryIds.clear();
            selectedCategoryIds = null;
        }
    }

    /**
     * Counts one page view tagged with the app channel; any analytics exception is printed and
     * swallowed so onCreate carries on.
     */
    private void reportPageView(Context context){
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("channel_id", SupperApplication.getChannel());
            MobclickAgent.onEventValue(context, "pv_pr_custom", data, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
