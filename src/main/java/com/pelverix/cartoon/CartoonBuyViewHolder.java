/*
 * Holds a list item whose view is a CartoonBuyView. The constructor wires that view to the hosting
 * activity and sizes it, and binding hands it the item's OnLineChapterInfo and the current browse
 * mode. Setup only happens when the inflated view is a CartoonBuyView and the context implements
 * BuyClickListener; otherwise buyView stays null and binding does nothing.
 */
package com.pelverix.cartoon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.core.signlebuy.BuyClickListener;
import com.pelverix.core.signlebuy.CartoonBuyView;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.AppPreferences;

public class CartoonBuyViewHolder extends CartoonViewHolder {
    public CartoonBuyViewHolder(View convertView, Context context, int screenWidth, int screenHeight) {
        super(convertView, context);
        BuyClickListener clickListener = null;
        if (context instanceof BuyClickListener) {
            clickListener = (BuyClickListener) context;
        }
        if (convertView instanceof CartoonBuyView && clickListener != null) {
            this.buyView = (CartoonBuyView) convertView;
            this.buyView.setClickListener(clickListener);
            if (context instanceof CartoonReadingActivity) {
                Book book = ((CartoonReadingActivity) context).getBook();
                if (book != null) {
                    this.buyView.setBook(book);
                }
            }
            // Outside horizontal reading the view becomes a square with screen width on each side,
            // for example 1080 by 1080, and the parent is asked to lay out again so the new size
            // takes effect.
            if (!CartoonReadingActivity.isHorizontalRead()) {
                ViewGroup.LayoutParams params = this.buyView.getLayoutParams();
                params.width = screenWidth;
                params.height = screenWidth;
                if (this.buyView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) this.buyView.getParent()).requestLayout();
                }
            }
        }
    }

    @Override
    protected void onInitViews(View convertView) {

    }

    @Override
    protected void onBindItem() {
        // The item data is cast to OnLineChapterInfo, so this holder must only be bound to chapter
        // data. onRefreshView runs after setChapterInfo, so the view has its chapter before the
        // browse mode is applied.
        if (buyView != null && getItem().getData() != null) {
            OnLineChapterInfo chapterInfo = (OnLineChapterInfo) getItem().getData();
            buyView.setChapterInfo(chapterInfo);
            onRefreshView();
        }
    }

    @Override
    protected void onUnbindItem() {

    }

    @Override
    protected void onRefreshView() {
        boolean isRoll = AppPreferences.isCartoonReaderBrowseMode();
        buyView.onRollChanged(isRoll);
    }

    @Override
    protected void onDestroy() {

    }

    CartoonBuyView buyView;
}
