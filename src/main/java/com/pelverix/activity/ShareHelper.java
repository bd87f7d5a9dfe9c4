package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.SharePanelAdapter;
import com.pelverix.common.ShareCallback;
import com.pelverix.model.Book;
import com.pelverix.model.ShareItem;
import com.pelverix.util.PathUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享: a panel of the share platforms (QQ, QQ空间, 微博, 微信, 朋友圈); the chosen one gets the
 * title, text, link and picture set here, sent to that platform's app.
 */
public class ShareHelper implements AdapterView.OnItemClickListener {

    private static final String MOBILE_SITE = "http://m.reader.example/main-android/";

    private final Activity activity;

    /**
     * Whether WeChat and Moments are offered (not in the collect-all app type).
     */
    private final boolean showWeixin;

    private String title;
    private String content;
    private String url;
    private Bitmap image;
    private String imageUrl;
    private String bookId;
    private String bookTitle;
    private Book book;
    private int shareMode;
    private int shareSource;
    private int shareType;
    private boolean showDesc = true;
    private Spanned desc;
    private ShareCallback callback;
    private AlertDialog dialog;

    public ShareHelper(Activity activity) {
        this(activity, PathUtil.getAppType() != PathUtil.AppType.collect_all);
    }

    public ShareHelper(Activity activity, boolean showWeixin) {
        this.activity = activity;
        this.showWeixin = showWeixin;
    }

    public static String getAppShareUrl() {
        return MOBILE_SITE;
    }

    public static String getBookUrl(Book book) {
        return MOBILE_SITE + "detail/" + (book == null ? "" : book.getBookID());
    }

    public static String buildShareUrl(String bookId) {
        return MOBILE_SITE + "detail/" + bookId;
    }

    public static String buildShareContent(Book book) {
        if (book == null) {
            return "";
        }
        String intro = book.getBookDesc();
        if (StringUtil.isEmpty(intro)) {
            intro = book.getBookAuthor();
        }
        return intro == null ? "" : (intro.length() > 60 ? intro.substring(0, 60) + "..." : intro);
    }

    public String buildShareTitle(String bookTitle) {
        return "我正在读《" + bookTitle + "》,推荐给你";
    }

    public String buildShareTitle(Book book) {
        return buildShareTitle(book == null ? "" : book.getBookTitle());
    }

    public String getBookShareTitle(Book book) {
        return buildShareTitle(book);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * text and link of the share; image may be null.
     */
    public void setShareContent(String content, String url, Bitmap image) {
        this.content = content;
        this.url = url;
        this.image = image;
    }

    public void setShareParams(String title, String content, String url, String imageUrl, String pageTitle, ShareCallback callback) {
        this.title = StringUtil.isEmpty(title) ? pageTitle : title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    /**
     * Shares the book: title, intro and its page.
     */
    public void setBook(Book book) {
        this.book = book;
        if (book != null) {
            this.bookId = book.getBookID();
            this.bookTitle = book.getBookTitle();
            this.title = buildShareTitle(book);
            this.content = buildShareContent(book);
            this.url = getBookUrl(book);
        }
    }

    public void setShareMode(int shareMode) {
        this.shareMode = shareMode;
    }

    public void setShareSource(int shareSource) {
        this.shareSource = shareSource;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShowDesc(boolean showDesc) {
        this.showDesc = showDesc;
    }

    public void setDesc(Spanned desc) {
        this.desc = desc;
    }

    public boolean hasShareContent() {
        return StringUtil.isNotEmpty(content) || StringUtil.isNotEmpty(url) || image != null;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void onShareClicked() {
        showShareDialog();
    }

    public void show() {
        showShareDialog();
    }

    public void showShareDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (callback != null) {
            callback.prepare(this);
        }
        dismiss();
        View view = activity.getLayoutInflater().inflate(R.layout.act_share_panel, null);
        GridView gridView = (GridView) view.findViewById(R.id.act_share_panel_gv);
        SharePanelAdapter adapter = new SharePanelAdapter(activity);
        adapter.addItem(new ShareItem(R.drawable.umeng_socialize_qq, "QQ", SHARE_MEDIA.QQ), null);
        adapter.addItem(new ShareItem(R.drawable.umeng_socialize_qzone, "QQ空间", SHARE_MEDIA.QZONE), null);
        adapter.addItem(new ShareItem(R.drawable.umeng_socialize_sina, "新浪微博", SHARE_MEDIA.SINA), null);
        if (showWeixin) {
            adapter.addItem(new ShareItem(R.drawable.umeng_socialize_wechat, "微信", SHARE_MEDIA.WEIXIN), null);
            adapter.addItem(new ShareItem(R.drawable.umeng_socialize_wxcircle, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE), null);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        if (showDesc && desc != null) {
            android.widget.TextView descView = (android.widget.TextView) view.findViewById(R.id.act_share_panel_desc_tv);
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }
        dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareItem item = (ShareItem) ((AdapterItem) parent.getItemAtPosition(position)).getData();
        if (item != null) {
            doShare(item.getShareType());
        }
        dismiss();
    }

    /**
     * Sends the share to the platform's app; tells the user when that app is not installed.
     */
    public void doShare(SHARE_MEDIA media) {
        if (callback != null) {
            callback.prepareForMedia(media, this);
        }
        if (!UMShareAPI.get(activity).isInstall(activity, media)) {
            ToastUtil.show(activity, "未安装该应用,无法分享");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        StringBuilder text = new StringBuilder();
        if (StringUtil.isNotEmpty(title)) text.append(title).append('\n');
        if (StringUtil.isNotEmpty(content)) text.append(content).append('\n');
        if (StringUtil.isNotEmpty(url)) text.append(url);
        else if (StringUtil.isNotEmpty(imageUrl)) text.append(imageUrl);
        intent.putExtra(Intent.EXTRA_SUBJECT, title != null ? title : bookTitle);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (image != null && !image.isRecycled()) {
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, "share", null);
            if (path != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
        } else {
            intent.setType("text/plain");
        }
        intent.setPackage(packageOf(media));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(activity, "分享失败");
        }
    }

    private static String packageOf(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case SINA:
                return "com.sina.weibo";
            default:
                return "com.tencent.mobileqq";
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Forgets the book and the share content, for the next share.
     */
    public void reset() {
        title = content = url = imageUrl = bookId = bookTitle = null;
        image = null;
        book = null;
        desc = null;
    }

    /**
     * Closes the panel; the picture stays with its owner.
     */
    public void release() {
        dismiss();
        callback = null;
    }

    /**
     * Closes the panel and forgets the content.
     */
    public void releaseAndReset() {
        release();
        reset();
    }
}
