/*
 * Shows FontTheme entries with the item_font_theme layout through FontThemeHolder, with
 * FontThemeState as the per-row state type of MyBaseAdapter; only one item class is registered, so
 * one holder class serves every row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.FontThemeHolder;
import com.pelverix.holder.FontThemeState;
import com.pelverix.model.FontTheme;

public class FontThemeAdapter extends MyBaseAdapter<FontTheme,FontThemeState>{
    public FontThemeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(FontTheme.class, R.layout.item_font_theme);
    }

    @Override
    protected BaseViewHolder<FontTheme, FontThemeState> onCreateViewHolder(View view, Context context) {
        return new FontThemeHolder(view,context);
    }
}
