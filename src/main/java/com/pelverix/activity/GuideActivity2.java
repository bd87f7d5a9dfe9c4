package com.pelverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.pelverix.R;
import com.pelverix.adapter.FragmentGuideAdapter;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

/**
 * 新手引导页面2: the first-run guide pages. Its last page leads to the reading-preference choice,
 * and when that is done the main screen opens.
 */
public class GuideActivity2 extends SupperActivity {

    /**
     * Only a result for this code with RESULT_OK leaves the guide.
     */
    private static final int REQUEST_PREFERENCE_CHOICE = 0x6702;

    @InjectView(R.id.act_guide2_view_pager)
    private ViewPager viewPager;

    @Override
    protected int getContentView() {
        return R.layout.act_guide2;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager.setAdapter(new FragmentGuideAdapter(getSupportFragmentManager()));
    }

    /**
     * Called by the last guide page. The preference screen gets this screen as its caller, so it
     * runs as the first-run choice and records the installed version when saved.
     */
    public void onGuideFinished() {
        Intent intent = PreferenceChoiceActivity.createIntent(this, getLocation());
        // This extra naming this class is what marks the choice as the first-run one; the key must
        // stay as it is.
        intent.putExtra("where_are_you_from", GuideActivity2.class.getName());
        startActivityForResult(intent, REQUEST_PREFERENCE_CHOICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the choice returns to the guide; a finished choice opens the bookshelf.
        if (requestCode == REQUEST_PREFERENCE_CHOICE && resultCode == Activity.RESULT_OK) {
            // Tab 1, with a flag telling the main screen it comes straight from the preference
            // choice.
            Intent intent = MainActivity.createIntentWithTab(this, 1);
            intent.putExtra("is_from_hobby_choice", true);
            startActivity(intent);
            finish();
        }
    }
}
