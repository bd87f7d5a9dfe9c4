/*
 * Shows one advert image in a grid cell sized to fit the screen. On its first bind, bindCover
 * works out a cell width from the display width, the column count and fixed paddings. It then
 * sizes the image view from the advert's own aspect ratio, and finally hands the cover URL to
 * ImageLoaderUtil. The bind assumes onInitViews has already found coverView.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ImageLoaderUtil;

public class AdvertLocationViewHolder  extends BaseViewHolder<AdvertLocationItem,Void> {

    ImageView coverView;

    private final String tag= AdvertLocationViewHolder.class.getSimpleName();

    /**
     * Set by the constructor; any value of 1 or less gives the cell the full display width.
     */
    int columns=1;

    /**
     * Cached cell width in pixels, where 0 means not yet measured. The size is measured and
     * applied only on this holder's first bind, so the height comes from the first bound advert's
     * dimensions.
     */
    private int itemWidth = 0;
    public AdvertLocationViewHolder(View itemView, Context context,int columns) {
        super(itemView, context);
        this.columns=columns;
    }

    @Override
    protected void onInitViews(View itemView) {
        coverView = (ImageView) find(R.id.item_advert_location_item_iv);
    }

    @Override
    protected void onBindItem() {
        bindCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        coverView=null;
    }

    private void bindCover(){
        AdvertLocationItem advertLocationItem = getItem().getData();
        if(itemWidth==0){
            Display display = ScreenUtil.getDisplay(getMyContext());
            int availableWidth=display.getWidth();
            // Example: a 1080px display, 3 columns and dip2px giving 60. Then 1080-60=1020, minus
            // 2*30 for the gaps leaves 960, so itemWidth=320; a 600x300 advert gets height 160.
            int paddings=ScreenUtil.dip2px(getMyContext(),20);
            int spacings=paddings/2;
            if(columns>1){
                availableWidth=availableWidth-paddings;
                availableWidth=availableWidth-(columns-1)*spacings;
                itemWidth = availableWidth/columns;
            }else{
                itemWidth = availableWidth;
            }
            int height = Math.round(0.5f*itemWidth);
            // The advert's ratio is used only when both dimensions are positive, which avoids
            // dividing by zero; otherwise the half-width default stays.
            if(advertLocationItem.getWidth()>0&&advertLocationItem.getHeight()>0){
                height=Math.round(itemWidth*advertLocationItem.getHeight()*1f/advertLocationItem.getWidth());
            }
            ImageUtil.setLayoutParamsByPX(coverView, itemWidth, height);
        }

        ImageLoaderUtil.displayAdvertImage(advertLocationItem.getCoverUrl(),advertLocationItem,coverView);
    }

}
