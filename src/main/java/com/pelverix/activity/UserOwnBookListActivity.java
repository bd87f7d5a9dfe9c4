/*
 * Shows the user's own book lists as two swipeable tabs, 收藏的书单 and 发布的书单, whose pages come from
 * FragmentSpecialBookListAdapter. A ViewPagerIndicator shows the tab titles. An add icon in the
 * action bar opens SpecialBookNewActivity and reports an analytics event.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.FragmentSpecialBookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class UserOwnBookListActivity extends SupperActivity {


    @InjectView(R.id.act_act_book_club_special_indicator)
    ViewPagerIndicator indicator;

    @InjectView(R.id.act_book_club_special_viewPager)
    ViewPager viewPager;


    public static Intent newIntent(Context context) {
        return new Intent(context, UserOwnBookListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_special;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu am = new ActionBarMenu("我的书单");
        // A single clickable add icon, the only entry in the item list handed to the action bar.
        ActionBarMenu.ItemView rightIV = new ActionBarMenu.ItemView(getTopDp10ImageView(this, R.drawable.ic_add_cross));
        rightIV.setClickable(true);
        List<ActionBarMenu.ItemView> ivs = new ArrayList<ActionBarMenu.ItemView>();
        ivs.add(rightIV);
        am.setItems(ivs);
        return am;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewPager();
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        Intent intent = SpecialBookNewActivity.newIntent(this);
        startActivity(intent);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("BookList_Found_Click", "我的书单");
        PlatformUtil.onEventWithMap(this, "BookList_Found_Click", hashMap);
    }


    private void initViewPager() {
        List<String> categoryNames = Arrays.asList("收藏的书单", "发布的书单");
        FragmentSpecialBookListAdapter adapter = new FragmentSpecialBookListAdapter(getSupportFragmentManager());
        // The pager gets its adapter before the indicator is attached. The indicator starts on tab
        // 0, the first title in categoryNames.
        viewPager.setAdapter(adapter);
        indicator.setTabTitles(categoryNames);
        indicator.setViewPager(viewPager, 0);
    }


}
