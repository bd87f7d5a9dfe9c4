/*
 * Shows a font theme as a circular swatch from a drawable resource. A check mark appears when the
 * item's FontThemeState is selected. A refresh repeats the bind, so toggling the state and then
 * refreshing updates the mark; recycle and destroy clear the image.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.FontTheme;

public class FontThemeHolder extends BaseViewHolder<FontTheme, FontThemeState> {
    ImageView circleImageView;

    ImageView checkView;

    Bitmap bitmap=null;

    public FontThemeHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        circleImageView= find(R.id.item_fotn_theme_circle_image_view);
        checkView = find(R.id.item_fotn_theme_circle_text_view);
    }

    @Override
    protected void onBindItem() {
        FontTheme fontTheme=getItem().getData();
        circleImageView.setImageResource(fontTheme.getBgRes());
        // getState() is read without a check, so every item needs a non-null FontThemeState.
        if(getItem().getState().isSelected()){
            this.checkView.setVisibility(View.VISIBLE);
        }else{
            this.checkView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {
        // The image is cleared before any bitmap is recycled, so the view never draws a recycled
        // bitmap.
        circleImageView.setImageBitmap(null);
        if(bitmap!=null){
            bitmap.recycle();
            bitmap=null;
        }
    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        circleImageView=null;
    }
}
