/*
 * Shows one skin choice in a RecyclerView row: a sample text view painted with the skin's
 * background and text color, and an image showing whether the skin is applied. A tap on the sample
 * is forwarded to the apply image. A tap on the apply image reports a state change for this row's
 * position through the item, so both taps end on the same path. A bind and a refresh both redraw
 * through bindSkin.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.RecyclerViewHolder;

import com.pelverix.R;
import com.pelverix.model.Skin;

public class SkinHolder extends RecyclerViewHolder<Skin, Void> implements View.OnClickListener {

    private TextView effectView;

    private ImageView applyView;

    public SkinHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        effectView = find(R.id.item_toggle_skin_recycler_effect);
        applyView = find(R.id.item_toggle_skin_recycler_apply);
    }

    @Override
    protected void onBindItem() {
        bindSkin();
    }

    @Override
    public void resetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindSkin();
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onScrollStateChanged(ViewGroup view, int scrollState) {

    }

    @Override
    public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Listeners are set only when the skin is non-null, so a row bound with null data keeps any
     * listeners from an earlier bind.
     */
    private void bindSkin() {
        Skin skin = getItem().getData();

        if (skin != null) {
            effectView.setText(skin.getDesc());
            // getTextColor is passed straight to setTextColor, so it must be a color value, not a
            // resource id.
            effectView.setTextColor(skin.getTextColor());
            if (skin.isApply()) {
                applyView.setImageResource(R.drawable.cb_checked);
            } else {
                applyView.setImageResource(R.drawable.cb_normal);
            }
            effectView.setBackgroundDrawable(skin.getSkin());
            effectView.setOnClickListener(this);
            applyView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // performClick runs this same onClick with the apply view, so a tap on the sample takes
        // exactly the same notify path.
        if (v == effectView) {
            applyView.performClick();
        } else if (v == applyView) {
            // getLayoutPosition is the row's position in the current layout, which can differ from
            // its adapter position while updates are pending.
            getItem().notifyStateChanged(getRootView(), getLayoutPosition());
        }
    }

}
