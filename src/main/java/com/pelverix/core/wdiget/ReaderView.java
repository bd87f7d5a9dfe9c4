/*
 * Shows a page's bitmap stretched to the view's bounds with FIT_XY and recycles a page's bitmap
 * once another page replaces it or the view is destroyed. onDraw draws nothing until setPageInfo
 * has supplied a page, and nothing after destory(), so the ImageView never renders a bitmap
 * recycled here.
 */
package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.pelverix.core.PageInfo;
import com.pelverix.core.old.BookPageBuilder;

public class ReaderView extends ImageView {

    private final String TAG=getClass().getSimpleName();

    /**
     * Set only by destory() and never cleared, so a destroyed view stays blank.
     */
    private boolean isDestory=false;

    private PageInfo pageInfo;

    public ReaderView(Context context) {
        super(context);
        isDestory=false;
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(!isDestory){
            if(pageInfo!=null){
                super.onDraw(canvas);
            }
        }
    }

    /**
     * Recycles the current page's bitmap. The flag is set first so any onDraw from then on skips
     * drawing the recycled bitmap. Errors from the page are printed and swallowed.
     */
    public void destory(){
        isDestory=true;
        if(pageInfo!=null){
            try {
                Bitmap bitmap = pageInfo.getBitmap();
                if(bitmap!=null&&!bitmap.isRecycled()){
                    BookPageBuilder.logBitmapEvent(bitmap, false, "ReaderView-destory");
                    bitmap.recycle();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * The incoming bitmap is installed before the outgoing one is recycled, so the ImageView is
     * not left holding a recycled bitmap. Passing null leaves the displayed image unchanged but
     * clears pageInfo, which stops onDraw from drawing.
     */
    public void setPageInfo(PageInfo pageInfo) {
        if(pageInfo!=null){
            setImageBitmap(pageInfo.getBitmap());
        }

        // Recycle the bitmap of the page being replaced
        if(this.pageInfo!=null){
            Bitmap bitmap = this.pageInfo.getBitmap();
            if(bitmap!=null&&!bitmap.isRecycled()){
                BookPageBuilder.logBitmapEvent(bitmap, false, "ReaderView-setPageInfo");
                bitmap.recycle();
            }
        }
        this.pageInfo=pageInfo;
    }
}
