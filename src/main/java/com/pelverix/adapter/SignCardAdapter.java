/*
 * Shows RespSignCard entries as SignDetailActiveHolder rows whose width is fixed at construction:
 * either the parent's full width or the screen width minus 36 dp. createViewHolder delegates to
 * createCardHolder, which sizes each view before wrapping it.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.divider.BaseRecyclerAdapter;
import com.pelverix.holder.SignDetailActiveHolder;
import com.pelverix.http.resp.RespSignCard;

public class SignCardAdapter extends BaseRecyclerAdapter {

    /**
     * Holds either MATCH_PARENT or a pixel count, and is used for every card.
     */
    final int itemWidth;

    @Override
    protected BaseItemHolder createViewHolder(View view, Context context, int viewType) {
        return createCardHolder(view,context,viewType);
    }

    public SignCardAdapter(Context context,boolean isFullWidth) {
        super(context);
        if(isFullWidth){
            this.itemWidth= ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            final DisplayMetrics dm = new DisplayMetrics();
            ScreenUtil.getDisplay(context).getMetrics(dm);
            // For example, if dip2px gives 108 for 36 on a screen 1080 pixels wide, each card is
            // 972 pixels wide.
            this.itemWidth=dm.widthPixels- ScreenUtil.dip2px(context,36);
        }
    }

    @Override
    protected void initViewTypes() {
        addBind(RespSignCard.class, R.layout.layout_sign_detail_active_item);
    }

    @Override
    protected void onDestroy() {

    }

    protected SignDetailActiveHolder createCardHolder(View v,Context context,int viewType){
        ViewGroup.LayoutParams lp=v.getLayoutParams();
        // A view without layout params gets new ones; otherwise the existing params are edited in
        // place, so their class is kept. In both cases the height becomes MATCH_PARENT.
        if(lp==null){
            v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,ViewGroup.LayoutParams.MATCH_PARENT));
        }else{
            lp.width=itemWidth;
            lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new SignDetailActiveHolder(v, context);
    }
}
