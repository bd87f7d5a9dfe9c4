/*
 * Shows the user's book reviews in two swipeable tabs, published and replied. It reuses the book
 * club special layout and binds a ViewPagerIndicator to a ViewPager whose pages come from
 * FragmentBookClubMyCommentAdapter. Event tracking is flushed on resume and its session paused on
 * pause.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.FragmentBookClubMyCommentAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.EventTracker;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

public class BookClubMyCommentActivity extends SupperActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BookClubMyCommentActivity.class);
        return intent;
    }

    @InjectView(R.id.act_act_book_club_special_indicator)
    ViewPagerIndicator indicator;

    @InjectView(R.id.act_book_club_special_viewPager)
    ViewPager viewPager;

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_special;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的书评");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.flushTracker(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.pauseSession(this);
    }

    private void initPages() {
        // The two titles match the tabs in order; the pager starts on tab 0, the published
        // reviews.
        List<String> titles = Arrays.asList("发布的书评", "回复的书评");
        FragmentBookClubMyCommentAdapter adapter = new FragmentBookClubMyCommentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setTabTitles(titles);
        indicator.setViewPager(viewPager, 0);
    }
}
