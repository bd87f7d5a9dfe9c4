package com.pelverix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.PageInfoPositionRecordDao.TempSampleBook;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.Category;
import com.pelverix.model.HotModelByTag;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.model.UserItem;
import com.pelverix.model.bookdetail.BookItem;

import java.io.File;
import java.io.FileOutputStream;

import app.content.UrlHashUtil;

/**
 * 图片显示：本地缓存文件(xxx.jpgx)存在时直接显示，否则从网络加载，加载成功后写入缓存文件。
 * 以"/"开头的地址是本地文件(导入书籍的封面)。
 */
public class ImageLoaderUtil {

    private static final String TAG = "ImageLoaderUtil";

    public static DisplayImageOptions getDisplayOptions(int defaultRes) {
        // RGB_565 halves the memory of ARGB_8888 but drops alpha.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // 0 means no placeholder; the view keeps whatever it showed while loading.
        if (defaultRes != 0) {
            builder.showImageOnLoading(defaultRes)
                    .showImageForEmptyUri(defaultRes)
                    .showImageOnFail(defaultRes);
        }
        return builder.build();
    }

    /**
     * 给地址加上一个参数，地址已有参数时用&连接
     */
    public static String appendQueryParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        // "a?x=1" with k and v gives "a?x=1&k=v"; key and value are not encoded.
        String sep = url.indexOf('?') >= 0 ? "&" : "?";
        return url + sep + key + "=" + value;
    }

    public static void displayImage(String url, ImageView imageView) {
        display(url, null, imageView, 0);
    }

    /**
     * cacheKey决定缓存文件名
     */
    public static void displayImage(String url, String cacheKey, ImageView imageView, int defaultRes) {
        display(url, keyPath(cacheKey), imageView, defaultRes);
    }

    public static void displayDefaultImage(String url, String cacheKey, ImageView imageView, int defaultRes) {
        display(url, keyPath(cacheKey), imageView, defaultRes);
    }

    public static void displayPubImage(String url, ImageView imageView, int defaultRes) {
        display(url, keyPath(url), imageView, defaultRes);
    }

    public static void loadImage(String url, ImageView imageView, int defaultRes) {
        display(url, keyPath(url), imageView, defaultRes);
    }

    public static void loadImage(String url, String cacheKey, ImageView imageView, int defaultRes) {
        display(url, keyPath(cacheKey), imageView, defaultRes);
    }

    public static void loadImage(String url, Object item, ImageView imageView) {
        // Users get the avatar placeholder; everything else gets the book one.
        display(url, keyPath(url), imageView, item instanceof User ? R.drawable.ic_user_default
                : R.drawable.ic_book_default);
    }

    public static void displayCdnImage(String url, ImageView imageView) {
        display(url, keyPath(url), imageView, 0);
    }

    public static void displayBookImage(String url, Book book, ImageView imageView) {
        // A book with an ID uses its own cover file, so it is found whatever the url.
        String path = book == null || TextUtils.isEmpty(book.getBookID()) ? keyPath(url)
                : PathUtil.getBookCoverPath(book);
        display(url, path, imageView, R.drawable.ic_book_default);
    }

    public static void displayBookImage(String url, TempSampleBook book, ImageView imageView) {
        // Keyed by book ID, so a changed url still hits the same file.
        display(url, keyPath(book == null ? url : "book_" + book.getBookId()), imageView,
                R.drawable.ic_book_default);
    }

    public static void displayTempSampleBookImage(String url, TempSampleBook book, ImageView imageView) {
        displayBookImage(url, book, imageView);
    }

    public static void displayBookItemImage(String url, BookItem item, ImageView imageView) {
        display(url, keyPath(item == null ? url : "book_" + item.getId()), imageView,
                R.drawable.ic_book_default);
    }

    public static void displaySpecialImage(String url, Special special, ImageView imageView) {
        display(url, special == null ? keyPath(url) : PathUtil.getSpecialCoverPath(special), imageView,
                R.drawable.ic_book_default);
    }

    public static void displayCategoryImage(Object url, Category category, ImageView imageView) {
        String u = url == null ? null : String.valueOf(url);
        display(u, category == null ? keyPath(u) : PathUtil.getCategoryCoverPath(category), imageView,
                R.drawable.ic_book_default);
    }

    public static void displayHotModelImage(Object url, HotModelByTag model, ImageView imageView) {
        String u = url == null ? null : String.valueOf(url);
        display(u, keyPath(u), imageView, R.drawable.ic_book_default_hor);
    }

    public static void displayJXImage(String url, JXImageItem item, ImageView imageView) {
        display(url, keyPath(url), imageView, R.drawable.ic_book_default_hor);
    }

    public static void displayAdvertImage(String url, AdvertLocationItem item, ImageView imageView) {
        // The advert's own path is used only when it has a cover url.
        display(url, item == null || item.getCoverUrl() == null ? keyPath(url) : PathUtil.getAdvLocationPath(item),
                imageView, R.drawable.ic_advert_default);
    }

    public static void displayUserAvatar(String url, User user, ImageView imageView) {
        display(url, user == null || user.getUserIconURL() == null ? keyPath(url) : PathUtil.getUserIconPath(user),
                imageView, R.drawable.ic_user_default);
    }

    public static void displayUserItemImage(String url, UserItem user, ImageView imageView) {
        display(url, keyPath(url), imageView, R.drawable.ic_user_default);
    }

    private static String keyPath(String key) {
        // With no key or no cache directory, nothing is read from or written to a file.
        if (TextUtils.isEmpty(key) || PathUtil.getCacheDir() == null) {
            return null;
        }
        // Different keys give different file names only as far as the hash differs.
        return PathUtil.getCacheImagePath("img_" + UrlHashUtil.hash(key));
    }

    private static void display(String url, final String cachePath, ImageView imageView, int defaultRes) {
        if (imageView == null) {
            return;
        }
        // An empty url loads nothing; with defaultRes 0 the view keeps its old image.
        if (TextUtils.isEmpty(url)) {
            if (defaultRes != 0) {
                imageView.setImageResource(defaultRes);
            }
            return;
        }
        // Set up on first use, so no caller has to init the loader first.
        ensureInit(imageView.getContext());
        String uri = url;
        boolean remote = true;
        // A path starting with "/" is shown from disk and never cached again.
        if (url.startsWith("/")) {
            uri = "file://" + url;
            remote = false;
        } else if (cachePath != null) {
            File cached = new File(cachePath);
            // An empty file is not trusted and the image is loaded from the url again.
            if (cached.isFile() && cached.length() > 0) {
                uri = "file://" + cachePath;
                remote = false;
            }
        }
        // No listener when the picture comes from a file or there is nowhere to save it.
        if (!remote || cachePath == null) {
            ImageLoader.getInstance().displayImage(uri, imageView, getDisplayOptions(defaultRes));
            return;
        }
        ImageLoader.getInstance().displayImage(uri, imageView, getDisplayOptions(defaultRes),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        // Compressing a JPEG on the listener's thread would stall the display, so
                        // it is written on its own thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveBitmap(bitmap, cachePath);
                            }
                        }, TAG).start();
                    }
                });
    }

    private static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(tmp);
            // The memory cache may recycle the bitmap before this thread runs; nothing is written
            // then.
            if (!bitmap.isRecycled() && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.close();
                out = null;
                // Renamed only after close, so the file is complete.
                tmp.renameTo(file);
            }
        } catch (Exception e) {
            Log.w(TAG, "save " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            // Always removed; after a successful rename it no longer exists.
            tmp.delete();
        }
    }

    /**
     * synchronized so two first callers do not both init.
     */
    public static synchronized void ensureInit(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            // The application context keeps the loader from holding an Activity; with no context
            // the application instance is used.
            Context app = context != null ? context.getApplicationContext() : SupperApplication.getInstance();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                    .defaultDisplayImageOptions(getDisplayOptions(0))
                    .build());
        }
    }
}
