/*
 * Feeds the cartoon reader's grid. It registers one item layout for Cartoon data and one for
 * OnLineChapterInfo data, then builds a holder for each view type. The display size is read once
 * in the constructor and passed to every holder this adapter creates.
 */
package com.pelverix.cartoon;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.Cartoon;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.holder.AbstractBookItemHolder;
import com.pelverix.adapter.GridAdapter;


public class CartoonAdapter extends GridAdapter {

    private String bookId;

    @Override
    protected AbstractBookItemHolder onCreateHolder(View view, Context context, int viewType){
        return createItemHolder(view, context, viewType);
    }

    public CartoonAdapter(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
        // The display size is fixed from this point on, so holders created later keep these values
        // even if the screen rotates.
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ScreenUtil.getDisplay(context);
        display.getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    @Override
    protected void onRegisterLayouts() {
        addItemLayout(Cartoon.class, R.layout.item_cartoon_pager_recycler);
        addItemLayout(OnLineChapterInfo.class, R.layout.widget_cartoon_view);
    }

    @Override
    protected void onRelease() {

    }

    /**
     * View type 1 gets a CartoonBuyViewHolder. Every other type, including 0 and unexpected
     * values, gets a CartoonPageHolder, which is the only holder that receives bookId.
     */
    protected CartoonViewHolder createItemHolder(View convertView, Context context, int type) {
        if (type == 1) {
            return new CartoonBuyViewHolder(convertView, context, screenWidth, screenHeight);
        } else {
            return new CartoonPageHolder(convertView, context, bookId, screenWidth, screenHeight);
        }
    }

    private int screenWidth;

    private int screenHeight;
}
