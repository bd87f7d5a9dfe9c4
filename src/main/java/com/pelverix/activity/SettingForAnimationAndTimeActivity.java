/*
 * One list screen serves three settings pickers, chosen by the intent action that the three
 * factory methods set: page-turn animation, screen-protection time or speaker. The same action
 * selects the action bar title and the rows that loadItems builds. Tapping a row returns that
 * row's UserCenterItemLine to the caller under the "data" extra with RESULT_OK, then closes the
 * screen. An unknown action gives an empty title and an empty list.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.UserCenterLineAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.UserCenterItemLine;

import roboguice.inject.InjectView;

public class SettingForAnimationAndTimeActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    private static final String ACTION_ANIMATION = "ACTION_ANIMATION";

    public static final int TYPE_ANIMATION = 1; // 动画类型

    public static final int TYPE_PROTECTED_TIME = 2; // 屏幕时间类型

    public static final int TYPE_SPEAKER = 3;	// 发音人

    private static final String ACTION_PROTECTED_TIME = "ACTION_SCREEN_PROTECTED_TIME";
    
    private static final String ACTION_SPEAKER_LIST = "ACTION_SPEAKER_LIST";

    @InjectView(R.id.act_font_style_list_lv)
    PullToRefreshListView listView;

    UserCenterLineAdapter adapter = null;
    
    /**
     * Loaded in onCreate before loadItems, whose speaker branch iterates over it.
     */
    private String[] speakerNames = null;

    public static Intent newAnimationIntent(Context context) {
        Intent intent = new Intent(context, SettingForAnimationAndTimeActivity.class);
        intent.setAction(ACTION_ANIMATION);
        return intent;
    }
    
    public static Intent newSpeakerListIntent(Context ctx) {
    	Intent intent=new Intent(ctx,SettingForAnimationAndTimeActivity.class);
    	intent.setAction(ACTION_SPEAKER_LIST);
    	return intent;
	}

    public static Intent newProtectedTimeIntent(Context context) {
        Intent intent = new Intent(context, SettingForAnimationAndTimeActivity.class);
        intent.setAction(ACTION_PROTECTED_TIME);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_font_style;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String titleTemp = "";
        if (ACTION_ANIMATION.equals(getIntent().getAction())) {
            titleTemp = "选择翻页动画";
        } else if (ACTION_PROTECTED_TIME.equals(getIntent().getAction())) {
            titleTemp = "选择屏幕保护时间";
        } else if(ACTION_SPEAKER_LIST.equals(getIntent().getAction())) {
        	titleTemp = "选择发音人";
        }
        return new ActionBarMenu(titleTemp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取发音名字
		speakerNames = this.getResources().getStringArray(R.array.voicer_cloud_entries);
        // loadItems creates the adapter, so it must run before setAdapter.
        loadItems();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadItems() {
        adapter = new UserCenterLineAdapter(this);
        if (ACTION_ANIMATION.equals(getIntent().getAction())) {
            // The first argument is the value handed back to the caller, and the third tags the
            // row with its setting type.
            adapter.addItem(new UserCenterItemLine(2, "3D", TYPE_ANIMATION, false), null);
            adapter.addItem(new UserCenterItemLine(4, "左右平移", TYPE_ANIMATION, false), null);
            adapter.addItem(new UserCenterItemLine(3, "左右滑动", TYPE_ANIMATION, false), null);
            adapter.addItem(new UserCenterItemLine(10, "无动画", TYPE_ANIMATION, false), null);

        } else if (ACTION_PROTECTED_TIME.equals(getIntent().getAction())) {
            // Here the value is the number of minutes shown in each label.
            adapter.addItem(new UserCenterItemLine(2, "2分钟", TYPE_PROTECTED_TIME, false), null);
            adapter.addItem(new UserCenterItemLine(5, "5分钟", TYPE_PROTECTED_TIME, false), null);
            adapter.addItem(new UserCenterItemLine(10, "10分钟", TYPE_PROTECTED_TIME, false), null);
        } else if(ACTION_SPEAKER_LIST.equals(getIntent().getAction())) {
        	for (int i = 0; i < this.speakerNames.length; i++) {
				// For speakers the value is the array index, so row i maps back to speakerNames[i]
				// in voicer_cloud_entries order.
				adapter.addItem(new UserCenterItemLine(i, speakerNames[i], TYPE_SPEAKER, false), null);
			}
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so the header count is subtracted before indexing
        // the adapter: with one header, position 1 is item 0.
        int index = position - listView.getHeaderViewsCount();
        UserCenterItemLine item = (UserCenterItemLine) adapter.getItem(index).getData();
        Intent intent = new Intent();
        // The caller receives the same line object that loadItems built, carrying both the chosen
        // value and its setting type.
        intent.putExtra("data", item);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
