/*
 * Base tab-pager activity that keeps its global view registered with ThemeManager from onCreate
 * until onDestroy. It styles the action bar through a static helper that other screens can also
 * call, and it reports app start to the Umeng push agent on every creation.
 */
package com.pelverix.base;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.TabPagerAcitivty;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.umeng.message.PushAgent;
import app.resource.ThemeManager;


public abstract class SuperTablePagerActivity<V extends BaseTabPagerAdapter>  extends TabPagerAcitivty<V> {

    /**
     * Static cache of the 10dp padding in pixels, computed on first use; 0 means not yet computed.
     */
    private static int iconPadding=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.getInstance().registerView(getGlobalView());
        styleActionBar(getActionBarMenu(),this);
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Public and static so any screen can reuse it. A configured icon (>0) is left untouched.
     * Otherwise the back arrow is shown with the cached vertical padding, and the title is set to
     * 18dp.
     */
    public static void styleActionBar(ActionBarMenu actionBarMenu,Context context){
        if(actionBarMenu!=null){
            if(actionBarMenu.getIcon()>0){

            }else{
                ImageView imageView=actionBarMenu.getIconView();
                if(imageView != null){
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.back_arrow_ffffff);
                    if(iconPadding==0) {
                        iconPadding=ScreenUtil.dip2px(context, 10.0F);
                    }
                    imageView.setPadding(0,iconPadding,0,iconPadding);
                }
            }
            actionBarMenu.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,18.0F);
            actionBarMenu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
        }
    }


    @Override
    protected View inflateActionBarView() {
        return LayoutInflater.from(this).inflate(R.layout.layout_actionbar_new,null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().unregisterView(getGlobalView());;
    }

}
