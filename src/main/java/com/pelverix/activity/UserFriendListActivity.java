/*
 * Shows a friend list whose rows can be swiped to reveal a delete button. onCreate binds a
 * FriendAdapter to the injected SwipeMenuListView, fills it with twelve fixed entries and installs
 * a menu creator that gives each row a single delete item. Tapping that item removes the row from
 * the adapter and refreshes the list, while plain row taps and the action bar's one add button
 * only show a toast. The adapter is shared state created in onCreate and released in onDestroy, so
 * the click handlers work on it only after onCreate has set it.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.FriendAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserFriendListActivity extends SupperActivity implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    @InjectView(R.id.act_user_friend_list_view)
    SwipeMenuListView friendListView;

    /**
     * Static factory so callers can open this screen without naming the class in their own Intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UserFriendListActivity.class);
    }

    /**
     * Owned by this activity: created in onCreate, shrunk by onMenuItemClick and released in
     * onDestroy.
     */
    FriendAdapter adapter;


    @Override
    protected int getContentView() {
        return R.layout.act_user_friend;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("我的好友");
        List<ActionBarMenu.ItemView> list = new ArrayList<ActionBarMenu.ItemView>();
        // Exactly one item is added to the action bar, so it sits at child index 0, which
        // onActionBarClick checks for.
        ActionBarMenu.ItemView add = new ActionBarMenu.ItemView(createAddFriendView());
        add.setClickable(true);
        list.add(add);
        actionBarMenu.setItems(list);
        return actionBarMenu;
    }

    private TextView createAddFriendView() {
        TextView button = new TextView(this);
        // Padding is a fifth of what ScreenUtil.dip2px returns for 40; if that call returns 80,
        // each of the four sides gets 16 pixels.
        int padding = ScreenUtil.dip2px(this, 40) / 5;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setPadding(padding, padding, padding, padding);
        button.setLayoutParams(params);
        button.setText("添加好友");
        int col_565656 = getResources().getColor(R.color.col_565656);
        button.setTextColor(col_565656);
        button.setTextSize(18f);
        return button;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        // Compares by reference against the single added item, so only taps on that exact view
        // show the toast.
        if (view == getActionBarMenu().getChildItemView(0)) {
            ToastUtil.show(UserFriendListActivity.this, "您点击了添加好友！");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendListView.setOnItemClickListener(this);
        adapter = new FriendAdapter(this);
        friendListView.setAdapter(adapter);
        // Adds four entries repeated three times, giving twelve rows, each with an empty first
        // field and null as the second argument to addItem.
        loadSampleFriends();

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The library calls create to build each row's menu; adding a single item makes it
                // index 0, the only case onMenuItemClick handles.
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());// set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));// set item width
                openItem.setWidth(ScreenUtil.dip2px(UserFriendListActivity.this, 90));// set a icon
                openItem.setIcon(R.drawable.icon_delete);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        friendListView.setMenuCreator(creator);
        // step 2. listener item click event
        friendListView.setOnMenuItemClickListener(this);
    }

    private void loadSampleFriends() {
        adapter.addItem(new FriendInfo("", "张三", "张三李四王五，I am 张三"), null);
        adapter.addItem(new FriendInfo("", "李四", "张三李四王五，I am 李四"), null);
        adapter.addItem(new FriendInfo("", "王五", "张三李四王五，I am 王五"), null);
        adapter.addItem(new FriendInfo("", "赵六", "张三李四王五，I am 赵六"), null);

        adapter.addItem(new FriendInfo("", "张三", "张三李四王五，I am 张三"), null);
        adapter.addItem(new FriendInfo("", "李四", "张三李四王五，I am 李四"), null);
        adapter.addItem(new FriendInfo("", "王五", "张三李四王五，I am 王五"), null);
        adapter.addItem(new FriendInfo("", "赵六", "张三李四王五，I am 赵六"), null);

        adapter.addItem(new FriendInfo("", "张三", "张三李四王五，I am 张三"), null);
        adapter.addItem(new FriendInfo("", "李四", "张三李四王五，I am 李四"), null);
        adapter.addItem(new FriendInfo("", "王五", "张三李四王五，I am 王五"), null);
        adapter.addItem(new FriendInfo("", "赵六", "张三李四王五，I am 赵六"), null);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index is the position of the tapped item inside the swipe menu, and position is the
        // row's index in the adapter.
        switch (index) {
            case 0://删除
                ToastUtil.show(UserFriendListActivity.this, "你点击了delete>>>>>>>>>" + position);
                // The row is removed from the adapter first and the list is then told to redraw;
                // without notifyDataSetChanged the removed row would stay on screen.
                adapter.delItem(position);
                adapter.notifyDataSetChanged();
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps only report the row index; nothing is opened or changed.
        ToastUtil.show(UserFriendListActivity.this, "item>>>>>>>>>" + position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check keeps destory from being called when onCreate never got as far as
        // creating the adapter.
        if (adapter!=null)
            adapter.destory();
    }
}
