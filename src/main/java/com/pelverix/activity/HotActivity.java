package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.util.PlatformUtil;

/**
 * 精选 of one reading preference (hobby), outside the main tabs: hosts BookHotFragment for it.
 */
public class HotActivity extends SupperActivity {

    public static Intent createIntent(Context context, int hobbyId, String hobbyName) {
        Intent intent = new Intent(context, HotActivity.class);
        intent.putExtra(BookHotFragment.HOBBY_ID_KEY, hobbyId);
        intent.putExtra("hobby_name", hobbyName);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_hot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation the manager restores the fragment, and replacing
        // it again would reload it.
        if (savedInstanceState == null) {
            Fragment fragment = new BookHotFragment();
            Bundle args = new Bundle();
            // A missing hobby id reaches the fragment as 0.
            args.putInt(BookHotFragment.HOBBY_ID_KEY, getIntent().getIntExtra(BookHotFragment.HOBBY_ID_KEY, 0));
            args.putString(BookHotFragment.WHERE_FROM_KEY, getFromAddress());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.act_hot_content_layout, fragment).commit();
        }
    }

    /**
     * Called by the fragment: with banners on top the page draws under a transparent status bar,
     * otherwise the bar takes the app colour.
     */
    public void applyStatusBarStyle(int bannerCount) {
        // setStatusBarColor exists from API 21; on older devices the bar is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(bannerCount > 0 ? android.graphics.Color.TRANSPARENT
                    : PlatformUtil.getStatusBarColor());
        }
    }
}
