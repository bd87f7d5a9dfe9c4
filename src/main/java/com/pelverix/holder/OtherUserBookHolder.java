/*
 * Shows one book from another user's shelf as a title and a cover image. The title has common file
 * extensions removed. The cover is read from a file in the cover directory when that file exists;
 * otherwise it is requested from the CDN, with the same file path handed to the loader. An
 * ImageLoadTask delivers the bitmap to callbacks that compare the task's uuid with the id of the
 * book bound now, so a result that arrives after the holder has been reused is dropped. The holder
 * owns one bitmap in coverBitmap and recycles it when it is replaced, when a load fails and when
 * the row is recycled.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.PathUtil;
import com.pelverix.widget.ShelfTextView;

import java.io.File;

public class OtherUserBookHolder extends AbstractBookItemHolder{

    /**
     * The bitmap on screen now; the holder recycles it itself, so the view has to let go of it
     * first.
     */
    private Bitmap coverBitmap;
    private ShelfTextView titleAuthorView;
    private ImageView coverView;
    /**
     * Target width handed to every ImageLoadTask started by this holder.
     */
    private final int imageWidth;
    private final String logTag=OtherUserBookHolder.class.getSimpleName();


    public OtherUserBookHolder(View parentView, Context context,int imageWidth) {
        super(parentView, context);
        this.imageWidth=imageWidth;
    }

    @Override
    protected void initViews(View rootView) {
        coverView= findChildView(R.id.item_other_user_bf_iv);
        titleAuthorView=findChildView(R.id.item_other_user_bf_title_and_author);
    }

    @Override
    protected void onBindItem() {
        if(getItem()!=null){
            // Title and cover sit in separate try blocks so that a failure in one still lets the
            // other run.
            try {
                bindTitle();
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                loadCover();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRecycleItem() {
        try {
            // The view drops its reference before the bitmap is recycled, so it never draws a
            // recycled bitmap.
            coverView.setImageBitmap(null);
            recycleBitmap(coverBitmap);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onRefreshView() {
        if(getItem()!=null){
            try {
                bindTitle();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroyItem() {

    }

    private void bindTitle(){
        // Each extension is removed wherever it appears, e.g. a title of Notes.pdf is shown as
        // Notes.
        String title=((BookItem) getBookItem()).getTitle()+"";
        title=title.replace(".epub", "").replace(".txt", "").replace(".pdf", "");
        titleAuthorView.setText(title);
    }

    private void loadCover() {
        BookItem item=getBookItem();
        // The cached file name is the book id followed directly by jpgx, with no dot.
        String path = PathUtil.coverDir + item.getId() + "jpgx";
        File file=new File(path);
        // An empty file counts as missing; an existing file is loaded with an empty URL.
        if(file.exists()&&file.length()>0){
            loadImage(item.getId(), "",path);
        }else{
            String img=item.getImg();
            if(StringUtil.isNotEmpty(img)){
                String url= ApiClient.appendUrlForCDN(img);
                loadImage(item.getId(), url,path);
            }else{
                coverView.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

    private void loadImage(String uuid, final String url, final String savePath) {
        ImageLoadTask task = new ImageLoadTask(getHostContext(), url, savePath) {
            @Override
            protected void onSuccess(Bitmap bm) throws Exception {
                BookItem item = getBookItem();
                // The uuid holds the id of the book bound when the task started, so a mismatch
                // means the holder has been rebound since.
                if (!getUuid().equalsIgnoreCase(item.getId())) {
                    //该holder已绑定其他书籍
                    recycleBitmap(bm);
                    coverView.setImageResource(R.drawable.ic_book_default);
                }else{
                    coverView.setImageBitmap(bm);
                    // The earlier bitmap is recycled only after the new one is on screen.
                    if(coverBitmap!=null){
                        recycleBitmap(coverBitmap);
                    }
                    coverBitmap = bm;
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                e.printStackTrace();
                LogUtil.e(logTag, "this.url=" + getUrl() + ",savePath=" + getSavePath() + ",book coverImage load Exception:", e);
                if(coverBitmap!=null){
                    coverView.setImageBitmap(null);
                    recycleBitmap(coverBitmap);
                }
                coverView.setImageResource(R.drawable.ic_book_default);
            }
        };
        task.setUuid(uuid);
        task.setImageWidth(imageWidth);
        task.execute();
    }


    /**
     * Unchecked cast whose result type is inferred at each call site, so the same method serves
     * callers that expect a BookItem or an AdapterEntity.
     */
    private <T extends AdapterEntity> T getBookItem() {
        return (T) getItem().getData();
    }

    private void recycleBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }
}
