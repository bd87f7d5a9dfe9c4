/*
 * Shows uploaded and pending books in two tabs, 已上传 and 待上传, with its own back button and tab
 * colours taken from the skin's action bar title colour. bookNum arrives as the bookNum intent
 * extra and can be read or changed through its public accessors while the screen is open. Whatever
 * value bookNum holds when finish runs is sent back to the caller as upload_num with result code
 * 1.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.adapter.UserUploadAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 查看上传图书类型页
 *
 */
public class UserUploadActivity extends SupperActivity implements View.OnClickListener{

    @InjectView(R.id.act_user_upload_indicator)
    ViewPagerIndicator indicator;  // 指示条

    @InjectView(R.id.act_user_upload_viewPager)
    ViewPager viewPager;

    @InjectView(R.id.act_user_upload_back)
    ImageView backButton;//返回按钮

    @InjectView(R.id.act_user_upload_top_layout)
    View topLayout;//ActionBar父容器

    @InjectView(R.id.act_upload_all_select)
    TextView selectAllText;//全选按钮

    /**
     * 本次上传图书数量
     */
    private int bookNum;

    public TextView getSelectAllText() {
        return selectAllText;
    }

    /**
     * Public so that code holding this activity can change the count that finish reports back.
     */
    public void setBookNum(int bookNum) {
        this.bookNum = bookNum;
    }

    public int getBookNum() {
        return bookNum;
    }

    public static Intent newIntent(Context context,int bookNum) {
        Intent intent = new Intent(context, UserUploadActivity.class);
        intent.putExtra("bookNum",bookNum);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_upload;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(this);
        // Defaults to 0 when the launching intent has no bookNum extra.
        bookNum = getIntent().getIntExtra("bookNum",0);
        setupTabs();
        // The ripple is applied to the back button only on Lollipop and later.
        if (PlatformUtil.isAtLeastLollipop()){
            this.setBackClickRipple(this.backButton);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton){
            // Hides the soft keyboard before closing, so it does not stay open over the previous
            // screen.
            KeyBoardManager.getInstance(this).hideSoftInputFromView(v);
            finish();
        }
    }

    private void setupTabs() {
        int textHighlightColor = SkinColors.getActionBarTitleColor();
        // Same colour as the highlight with alpha 180 out of 255, about 70% opacity, used for
        // unselected tab titles.
        int textNormalColor = Color.argb(180, Color.red(textHighlightColor), Color.green(textHighlightColor), Color.blue(textHighlightColor));
        List<String> categoryNames = Arrays.asList("已上传","待上传");
        UserUploadAdapter adapter = new UserUploadAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        this.indicator.setTabTitles(categoryNames);
        this.indicator.setViewPager(viewPager, 0);
        this.indicator.setIndicatorColor(textHighlightColor);
        this.indicator.setTextNormalColor(textNormalColor);
        this.indicator.setTextHighlightColor(textHighlightColor);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("upload_num",bookNum);
        // Every exit through this finish, including the back button here, reports bookNum under
        // upload_num with result code 1 rather than RESULT_OK.
        setResult(1,intent);
        super.finish();
    }
}
