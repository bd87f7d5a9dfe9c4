/*
 * Binds one book entry to a row that shows a cover image and a title, filling in the initViews and
 * bindItem hooks of AbstractBookItemHolder. initViews must run first so that both view fields
 * exist when bindItem reads the item's BookItem payload. The remaining lifecycle hooks do nothing.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

public class BookEverybodyLookHolder2 extends AbstractBookItemHolder {

    private ImageView coverView;
    private TextView titleView;

    public BookEverybodyLookHolder2(View itemView, Context paramContext) {
        super(itemView, paramContext);
    }

    @Override
    protected void initViews(View itemView) {
        coverView = (ImageView) find(R.id.item_book_everybody_look_list_iv);
        titleView = (TextView) find(R.id.item_book_everybody_look_list_title);
    }

    @Override
    protected void bindItem() {
        if(getItem()!=null){
            Object data = getItem().getData();
            // A payload that is not a BookItem leaves the row untouched, so its views keep
            // whatever an earlier bind set.
            if(data!=null&&data instanceof BookItem){
                BookItem item= (BookItem) data;
                titleView.setText(item.getTitle());
                String img = item.getImg();
                // With no image path the bundled default cover is shown. Otherwise the path goes
                // through ApiClient.appendUrlForCDN before loading, and any exception from either
                // step is printed and swallowed.
                if(StringUtil.isEmpty(img)){
                    coverView.setImageResource(R.drawable.ic_book_default);
                }
                else{
                    try {
                        ImageLoaderUtil.displayBookItemImage(ApiClient.appendUrlForCDN(img), item, coverView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onDestroy() {

    }
}
