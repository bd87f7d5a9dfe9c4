/*
 * Binds one cartoon page item to a view. When the page is shown it reads the Cartoon from the
 * adapter item, sizes the root view from the page's aspect ratio and reading mode, and picks one
 * of two image views. It then either takes the bitmap from a memory cache shared by all holders or
 * starts an ImgLoadTask that downloads to a per-book cache file. The task's callbacks compare the
 * URL stored under "uuid" with the current item, so results for a page the holder no longer shows
 * are dropped. A progress layout shows a percentage while loading and a reload view on failure;
 * releasing clears the images, the shared cache and the shared priority counter.
 */
package com.pelverix.cartoon;

import app.content.UrlHashUtil;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImgLoadTask;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.model.Cartoon;
import com.pelverix.util.PathUtil;
import com.pelverix.widget.ReloadCartoonView;

import java.util.concurrent.atomic.AtomicInteger;
import com.pelverix.adapter.AdapterItem2;

/**
 * Shows a single cartoon page with load progress, a reload option and a
 * shared in-memory bitmap cache.
 */
public class CartoonPageHolder extends BasePager {

    private CartoonPager horPager;
    private LinearLayout progressLayout;
    private ImageView verImage;
    private TextView loadProgressText;
    private TextView chapterIndexText;
    private ReloadCartoonView reloadView;

    private ImgLoadTask loadTask = null;
    /**
     * Shared by all holders: each new task takes the next value, so later requests get larger
     * priority numbers; onRelease resets it to 0.
     */
    private static AtomicInteger priorityCounter = new AtomicInteger(0);
    private View rootView;
    private ImageView visibleImage;

    private final String cacheKey;

    /**
     * Created by the first holder constructed and reused by every later one, keyed by page URL;
     * clearing it in onRelease empties it for all holders.
     */
    private static MemoryCache imageCache;

    /**
     * Combined with the page's aspect ratio to derive the height in vertical mode; imageHeight is
     * the basis of the horizontal pager height.
     */
    private int imageWidth;
    private int imageHeight;

    CartoonPageHolder(View rootView, Context context, String cacheKey, int imageWidth, int imageHeight) {
        super(rootView, context);
        this.rootView = rootView;
        this.cacheKey = cacheKey;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        if (imageCache == null) {
            imageCache = com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createMemoryCache(context, 0);
        }
    }

    @Override
    protected void bindViews(View rootView) {
        horPager = findView(R.id.item_cartoon_pager_image_hor);
        verImage = findView(R.id.item_cartoon_pager_image_ver);
        progressLayout = findView(R.id.item_cartoon_pager_pro_layout);
        chapterIndexText = findView(R.id.item_cartoon_pager_chapter_index);
        loadProgressText = findView(R.id.item_cartoon_pager_load_progress);
        reloadView = findView(R.id.item_cartoon_pager_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only when the network is available; otherwise the reload view stays
                // visible and a toast is shown.
                if (NetworkUtil.isAvailable(getContext())) {
                    loadProgressText.setText("加载中...");
                    setProgressVisible(true, false);
                    loadCurrentCartoon();
                } else {
                    ToastUtil.show(getContext(), "网络不可用，请检测");
                }
            }
        });
    }

    @Override
    public void bindCartoon(AdapterItem2 item) {
        // Progress is set up before the base class binds: shown for bindable items, hidden
        // otherwise.
        if (isBindable(item)) {
            setProgressVisible(true, false);
        } else {
            setProgressVisible(false, false);
        }
        super.bindCartoon(item);

    }

    @Override
    protected void onShown() {
        // Loading starts when the page becomes shown, not when it is bound.
        loadCurrentCartoon();
    }

    @Override
    protected void onHidden() { }

    @Override
    protected void onDetached() {
        setProgressVisible(false, false);
    }

    @Override
    protected void onRelease() {
        // Drops this holder's bitmaps, then empties the cache and priority counter that every
        // holder shares.
        clearImages();
        imageCache.clear();
        priorityCounter.set(0);
    }

    /**
     * Loads the current comic.
     */
    private void loadCurrentCartoon() {
        loadProgressText.setText("加载中...");
        AdapterItem2 item = getAdapterItem();
        Object data = item.getData();
        // Items whose data is not a Cartoon are ignored, leaving the loading text in place.
        if(data instanceof Cartoon){
            Cartoon cartoon = (Cartoon) data;
            // Compute image size
            int[] size = computeSize(cartoon);

            // The page index is zero-based and displayed one-based, e.g. index 0 shows "1".
            String chapterIndexStr = String.valueOf(cartoon.getPageIndex() + 1);
            chapterIndexText.setText(chapterIndexStr);
            loadImage(size[0], size[1]);
        }
    }

    /**
     * Computes and returns the required width and height for the comic.
     *
     * @return array with size as {width, height}
     */
    private int[] computeSize(Cartoon cartoon) {
        // Returns {0, 0} and leaves the layout and the image views untouched when either page
        // dimension is not positive; loadImage then falls back to the cartoon's own size.
        int width = 0;
        int height = 0;
        int[] wid = new int[2];

        float cartoonWidth = cartoon.getWidth();
        float cartoonHeight = cartoon.getHeight();
        if(cartoonWidth > 0 && cartoonHeight > 0){
            ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
            // Aspect ratio, e.g. an 800x1200 page gives 1.5, so with imageWidth 1080 the vertical
            // height is 1620.
            float imageHeightPer = cartoonHeight / cartoonWidth;

            if (CartoonReadingActivity.isHorizontalRead()) {
                if (CartoonReadingActivity.isVerticalLayout()) {
                    // params.width may be a layout constant such as MATCH_PARENT (-1); loadImage
                    // treats any value <= 0 as unset and uses the cartoon width instead.
                    width = params.width;
                    height = (int) (imageHeightPer * imageWidth);
                    switchImageView(verImage);
                } else {

                    width = params.width;
                    // The pager page fills imageHeight less 30dp converted to pixels, independent
                    // of the aspect ratio.
                    height = imageHeight - ScreenUtil.dip2px(getContext(), 30f);
                    switchImageView(horPager);

                }
            } else {

                width = params.width;
                height = (int) (imageHeightPer * imageWidth);
                switchImageView(verImage);
            }

            // Writes the derived height into the root view's layout params so the item takes the
            // page's height.
            params.height = height;
        }

        wid[0] = width;
        wid[1] = height;
        return wid;
    }

    /**
     * Switches and updates the comic display type.
     * <p>
     * It is required to show either vertical or horizontal comic,
     * not both.
     * </p>
     */
    private void switchImageView(ImageView shown) {
        if (shown == horPager) {
            // visibleImage records which view later cache hits and load callbacks draw into.
            visibleImage = horPager;
            verImage.setVisibility(View.GONE);
            horPager.setVisibility(View.VISIBLE);
        } else {
            visibleImage = verImage;
            horPager.setVisibility(View.GONE);
            verImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the progress layout's visibility.
     *
     * @param visible   whether the layout should be visible
     * @param showRetry whether the reload button should be shown
     */
    private void setProgressVisible(boolean visible, boolean showRetry) {
        // Does nothing until bindViews has found the layout.
        if (progressLayout != null) {
            if (visible) {
                progressLayout.setVisibility(View.VISIBLE);
                if (showRetry) {

                    reloadView.setVisibility(View.VISIBLE);
                    loadProgressText.setVisibility(View.GONE);
                    chapterIndexText.setVisibility(View.GONE);

                } else {
                    reloadView.setVisibility(View.GONE);
                    loadProgressText.setVisibility(View.VISIBLE);
                    chapterIndexText.setVisibility(View.VISIBLE);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the comic and displays it with the given width and height.
     *
     * @param width  new image width
     * @param height new image height
     */
    private void loadImage(final int width, final int height) {
        AdapterItem2 item = getAdapterItem();
        Object data = item.getData();
        if(data instanceof Cartoon){
            final Cartoon cart = (Cartoon) data;
            final String url = cart.getUrl();
            Bitmap cachedImage = null;
            // When computeSize skipped choosing a view (unknown page size) and none was chosen
            // before, the vertical image is used.
            if (visibleImage == null) {
                switchImageView(verImage);
            }
            cachedImage = imageCache.get(url);
            if (cachedImage != null) {
                visibleImage.setImageBitmap(cachedImage);
                setProgressVisible(false, false);
            } else {
                // The URL hash plus a suffix names the disk cache file inside the book directory
                // derived from cacheKey.
                String fileName =  UrlHashUtil.hash(url) + "_jpgx";
                String cacheFile = PathUtil.getOnlineBookDir(cacheKey) + fileName ;

                // An earlier task from this holder is cancelled when it allows it; a task that
                // cannot be cancelled may still deliver, which the uuid checks below handle.
                if(loadTask!=null){
                    if(loadTask.isCanCancel()){
                        try {
                            LogUtil.e(TAG,String.format("cancel,cart.url=%s",cart.getUrl()));
                            loadTask.cancel(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                loadTask = new ImgLoadTask(cart.getUrl(), cacheFile) {

                    @Override
                    protected void onSuccess(Bitmap result) {
                        onBitmapLoaded((Bitmap) result);
                    }

                    protected void onBitmapLoaded(Bitmap b){
                        super.onSuccess(b);
                        AdapterItem2 item = getAdapterItem();
                        if (item.getData() instanceof Cartoon) {
                            Cartoon cart = (Cartoon) item.getData();

                            // "uuid" holds the URL the task was started for; if the holder has
                            // since been bound to another page, the bitmap is recycled instead of
                            // drawn or cached.
                            if (getParam().getString("uuid", "").equals(cart.getUrl())) {
                                visibleImage.setImageBitmap(b);
                                imageCache.put(cart.getUrl(), b);
                            } else {
                                b.recycle();
                            }
                        }
                        // Progress is hidden whether the result was used or discarded.
                        setProgressVisible(false, false);
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        try {
                            AdapterItem2 item = getAdapterItem();
                            Cartoon cart = (Cartoon) item.getData();
                            // The retry view appears only when the failure belongs to the page
                            // still bound.
                            if (getParam().getString("uuid", "").equals(cart.getUrl())) {
                                setProgressVisible(true, true);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    protected void onProgressChanged(long loadBytes,long totalBytes) {
                        super.onProgressChanged(loadBytes, totalBytes);
                        try {
                            AdapterItem2 item = getAdapterItem();
                            Cartoon cart = (Cartoon) item.getData();
                            if (getParam().getString("uuid", "").equals(cart.getUrl())) {
                                // E.g. 512 of 2048 bytes gives 0.25, shown as "25 %".
                                float d=loadBytes * 1.0f / (totalBytes * 1.0f);
                                int proInt = (int)(d * 100.0f);
                                String loadPrs=proInt + " %";
                                loadProgressText.setText(loadPrs);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                };
                // Tags the task with its page URL for the callbacks' stale-result checks.
                loadTask.getParam().putString("uuid", cart.getUrl());
                // Sizes of 0 or less from computeSize fall back to the cartoon's stated width and
                // height.
                loadTask.setImgWidth(width <= 0 ? cart.getWidth() : width);
                loadTask.setImgHeight(height <= 0 ? cart.getHeight() : height);

                loadTask.setPriority(priorityCounter.incrementAndGet());

                loadTask.execute();
            }
        }
    }


    /**
     * Also forgets the chosen view, so the next load without a known page size picks the vertical
     * one.
     */
    private void clearImages() {
        verImage.setImageBitmap(null);
        horPager.setImageBitmap(null);
        visibleImage = null;
    }
}
