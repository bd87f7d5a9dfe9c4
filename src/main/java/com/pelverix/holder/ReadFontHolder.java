/*
 * Binds one row of a font picker: the font name or a downloaded preview image, the download size,
 * a download button with progress, and a divider. An integer state from ReadFontStatus drives the
 * row's look. States 2 and 3 show the download button, with 3 treated as in progress, while 0 and
 * 1 render the name in the font itself, and 1 also gets a highlight colour. Binding updates the
 * views and then starts an async preview load; a refresh only updates the views and does not
 * reload the preview. Clicks on the download button reach the item only in state 2.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.content.UrlHashUtil;

import com.core.sdk.extra.task.ImageLoadTask;
import com.pelverix.R;
import com.pelverix.model.FontStyle;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadFontStatus;
import com.pelverix.util.PathUtil;

import java.math.BigDecimal;
import app.resource.ThemeManager;

public class ReadFontHolder extends BaseItemViewHolder implements View.OnClickListener {
    private TextView titleView;
    private ImageView fontPreviewView;
    private ImageView checkedView;
    private LinearLayout notDownloadLayout;
    private TextView downloadSizeView;
    private TextView downloadButton;
    private TextView dividerView;



    public ReadFontHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        fontPreviewView=(ImageView)findView(R.id.item_read_choice_font_title);
        titleView=(TextView)findView(R.id.item_read_choice_font_title_tv);
        notDownloadLayout=(LinearLayout)findView(R.id.item_read_choice_font_not_download);
        downloadSizeView=(TextView)findView(R.id.item_read_choice_font_download_size);
        downloadButton=(TextView)findView(R.id.item_read_choice_font_download);
        downloadButton.setOnClickListener(this);
        checkedView=(ImageView)findView(R.id.item_read_choice_font_checked);
        dividerView=(TextView)findView(R.id.item_read_choice_font_divider);
    }

    @Override
    protected void onBindItem() {
        bindFontItem();
        loadFontPreview();
    }

    /**
     * Only states 2 and 3 load a preview image; it is fetched from the font's img URL into a cache
     * file named after the URL's hash.
     */
    private void loadFontPreview(){
        final ReadFontItem readFontItem=(ReadFontItem)getItem().getData();
        int stateUI=((ReadFontStatus)getItem().getState()).getStateUI();
        if(stateUI==2||stateUI==3){
            String imgUrl=readFontItem.getImg();
            String savePath=PathUtil.getCacheFilePath(UrlHashUtil.hash(imgUrl));
            // The save path is stored as the view's tag so that a finished load can tell whether
            // the view still belongs to this item; a recycled view gets a new tag, and the stale
            // bitmap is dropped.
            fontPreviewView.setTag(savePath);
            new ImageLoadTask(getContext(),imgUrl,savePath){

                @Override
                protected void onSuccess(Bitmap bm) throws Exception {
                    super.onSuccess(bm);
                    if(bm!=null){
                        if(this.getSavePath().equals(fontPreviewView.getTag())){
                            fontPreviewView.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.GONE);
                            fontPreviewView.setImageBitmap(bm);
                        }
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // On a failed load the preview is hidden and the Chinese name is shown as
                    // plain text instead.
                    fontPreviewView.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    String showDesc=readFontItem.getNameCN();
                    titleView.setText(showDesc);
                }
            }.execute();
        }
    }

    private void bindFontItem(){
        ReadFontItem readFontItem=(ReadFontItem)getItem().getData();
        ReadFontStatus readFontStatus=(ReadFontStatus)getItem().getState();
        long fontSize=readFontItem.getSize();
        // A size of 0 hides the size label instead of showing 0.0K.
        if(fontSize==0){
            downloadSizeView.setVisibility(View.GONE);
        }else{
            downloadSizeView.setVisibility(View.VISIBLE);
            downloadSizeView.setText(formatSize(fontSize));
        }

        int stateUI=readFontStatus.getStateUI();
        if(stateUI==3||stateUI==2){
            // State 3 is passed as downloading, so state 2 shows the enabled download button and
            // state 3 shows the progress text.
            updateDownloadButton(readFontStatus.getStateUI()==3,readFontStatus.getProgress());
        }

        if(stateUI==0||stateUI==1){
            String showDesc=readFontItem.getNameCN();
            titleView.setText(showDesc);
            // The default colour is set before the state-1 check below so that a recycled view
            // does not keep the highlight colour.
            titleView.setTextColor(getColor(R.color.col_353C46));
            Typeface fontType=FontStyle.getTypeface(readFontItem.getUrl(),getContext());
            titleView.setTypeface(fontType);
            // A custom typeface gets 17dp text and the default typeface gets 15dp.
            if(fontType!=Typeface.DEFAULT){
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            }else{
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            }

            if(stateUI==1){
                if (ThemeManager.getInstance().getThemeName().equals("night")) {
                    titleView.setTextColor(getColor(R.color.col_2a4a74));
                }else{
                    titleView.setTextColor(getColor(R.color.col_529bff));
                }
            }
        }

        if(readFontItem.isShowDivider()){
            dividerView.setVisibility(View.VISIBLE);
        }else{
            dividerView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateDownloadButton(boolean isDownloading,int progress){
        if(isDownloading){
            // While downloading, the button is disabled and shows the progress, e.g. 42 becomes
            // 42%; the theme name night selects the other colour in both branches.
            downloadButton.setEnabled(false);

            downloadButton.setText((String.format("%d%%", progress)));

            if (ThemeManager.getInstance().getThemeName().equals("night")) {
                downloadButton.setTextColor(getColor(R.color.col_353C46));
            }else{
                downloadButton.setTextColor(getColor(R.color.col_919191));
            }

        }else{
            downloadButton.setText("下载");
            downloadButton.setEnabled(true);

            if (ThemeManager.getInstance().getThemeName().equals("night")) {
                downloadButton.setTextColor(getColor(R.color.col_2a4a74));
            } else {
                downloadButton.setTextColor(getColor(R.color.col_529bff));
            }


        }
    }

    /**
     * Bytes are divided by 1024*1024, rounding up to two places; a result above 1 is shown in M,
     * otherwise the size is shown in K, e.g. 1572864 gives 1.5M, 1048576 gives 1024.0K and 1000
     * gives 0.98K.
     */
    private String formatSize(long size){
        BigDecimal downSize=new BigDecimal(size);
        BigDecimal mb=new BigDecimal(1024*1024);
        float totalMB=downSize.divide(mb,2, BigDecimal.ROUND_UP).floatValue();
        if(totalMB>1.0f){
            return totalMB+"M";
        }
        BigDecimal kb=new BigDecimal(1024);
        float totalKB=downSize.divide(kb,2,BigDecimal.ROUND_UP).floatValue();
        return totalKB+"K";
    }

    @Override
    public void onClick(View v) {
        // State 3 ignores the click; only state 2 dispatches it to the item with this holder's
        // position, and other states do nothing.
        if(v==downloadButton){
            int stateUI=((ReadFontStatus)getItem().getState()).getStateUI();
            if(stateUI==3){
                return;
            }
            if(stateUI==2){
                getItem().dispatchClick(v,position);
            }
        }
    }

    private int getColor(int colId){
        return getContext().getResources().getColor(colId);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindFontItem();
    }

    @Override
    protected void onRecycleItem() {

    }

}
