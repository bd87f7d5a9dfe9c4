/*
 * Shows a permission as a circular image with a title, and marks it as selected with an orange
 * border. Selection comes from the item's ToggleState. A refresh redraws only the title and
 * border, because the image doesn't depend on state; binding also sets the image.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.model.VipPermissonItem;

public class VipPermissionViewHolder extends BaseViewHolder<VipPermissonItem, ToggleState>{

    CircleImageView avatarView;

    TextView nameView;

    private final String tag = VipPermissionViewHolder.class
            .getSimpleName();
    public VipPermissionViewHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        avatarView=find(R.id.item_vip_permisson_iv);
        nameView=find(R.id.item_vip_permisson_tv);
    }

    @Override
    protected void onBindItem() {
        bindTitleAndBorder();
        bindImage();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindTitleAndBorder();
    }

    @Override
    protected void onDestroy() {
        // The views are released after the recycle hook, so no bind or refresh may run after
        // onDestroy.
        onRecycleItem();
        avatarView =null;
        nameView =null;
    }

    private void bindTitleAndBorder(){
        VipPermissonItem item= getItem().getData();
        nameView.setText(item.getTitle());
        ToggleState state=getItem().getState();
        // A missing state counts as not selected and gives a white border.
        if(state!=null&&state.getSelected()){
            avatarView.setBorderColor(getMyContext().getResources().getColor(R.color.col_orange));
        }else{
            avatarView.setBorderColor(getMyContext().getResources().getColor(R.color.white));
        }
    }

    private void bindImage(){
        VipPermissonItem item= getItem().getData();
        avatarView.setImageResource(item.getImgId());
    }

}
