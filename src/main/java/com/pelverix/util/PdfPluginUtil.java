/*
 * Opens PDF books through a RePlugin plugin and installs the plugin first when needed. open checks
 * whether the plugin is installed. If it is not and the plugin APK is absent, open asks the user,
 * which happens only from an Activity context, and starts a download that carries the book in a
 * Bundle. If the APK is already on disk, installAndOpen installs it and reopens the book through
 * BookDetailsActivity. With the plugin installed, open finds the book file and launches the
 * plugin's reader activity with the book details as extras.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.OpenInActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.temp.SF;
import com.pelverix.task.ReadRecordLoadTask;
import com.qihoo360.replugin.RePlugin;

import java.io.File;

/**
 * 打开pdf的RePlugin插件
 *
 */
public class PdfPluginUtil {

    public static final String PLUGIN_NAME    = "IReaderPdfPlugin";
    private static final String PLUGIN_PACKAGE = "com.ireader.pdfplugin";
    /**
     * Bundle key under which open stores the book that travels through the dialog to
     * MainActivity.startDownload.
     */
    public static final String BOOK_KEY       = "ACTION_DOWNLOAD_COMPLETED";

    private static final String DOWNLOAD_URL = "https://downloads.reader-app.example/Apk/PdfPlugin.apk";

    public static void installAndOpen(Context ctx, String localfilepath, Book book) throws Exception {
        System.out.println("安装 :" + localfilepath);
        // Any exception from installing or reopening propagates to the caller, which skips
        // finishing OpenInActivity.
        RePlugin.install(localfilepath);
        BookDetailsActivity.openBookReader(book, ctx, SF.createNull());

        if (OpenInActivity.instance != null) OpenInActivity.instance.finish();
    }

    public static void open(final Context ctx, final Book book) {

        boolean contain = RePlugin.isPluginInstalled(PLUGIN_PACKAGE);
        if (!contain) {
            final String pluginPath = PathUtil.getPdfPluginPath();
            if (!IOUtil.fileExist(pluginPath)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(BOOK_KEY, book);
                // With a non-Activity context no dialog can be shown, so nothing happens in that
                // case.
                if (ctx instanceof Activity) {
                    SupperActivity.showChoiceDialog((Activity) ctx, "下载提示", "PDF格式的书籍需要安装插件后才能阅读，点击确定开始下载安装", bundle, new ProxyOnClickListener.DialogCallBack() {

                        @Override
                        public void onOK(Bundle ext) {
                            // ext is the Bundle built above, so the book goes along with the
                            // download request.
                            MainActivity.startDownload(DOWNLOAD_URL, new File(pluginPath), ext);
                        }

                        @Override
                        public void onCancel(Bundle ext) {

                        }
                    });
                }

            } else {
                try {
                    // Failures are swallowed, and the user sees no message.
                    installAndOpen(ctx, pluginPath, book);
                } catch (Exception e) {

                }
            }

        } else {
            if (OpenInActivity.instance != null) {
                OpenInActivity.instance.finish();
            }

            // Prefers the book file at the path PathUtil derives and falls back to the book's
            // temporary import path.
            String key = PathUtil.getEpubBookPath(book);
            if (!IOUtil.fileExist(key)) {
                key = book.getTmpImportFilePath();
            }

            // The empty check runs first, so fileExist is never asked about a null or empty path.
            if (TextUtils.isEmpty(key)) {
                ToastUtil.show(ctx, "书籍不存在!");
                return;
            }

            if (!IOUtil.fileExist(key)) {
                ToastUtil.show(ctx, "书籍不存在!");
                return;
            }

            final Intent intent = RePlugin.createIntent(PLUGIN_PACKAGE, "com.ireader.pdfplugin.PDFReaderActivity");
            // NEW_TASK lets the reader start even when ctx is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Without a book ID the reader is not launched, although OpenInActivity has already
            // been finished above.
            if (!TextUtils.isEmpty(book.getBookID())) {
                intent.putExtra("bookId", book.getBookID());
                intent.putExtra("bookTitle", book.getBookTitle());
                intent.putExtra("bookURL", book.getBookURL());
                intent.putExtra("importFilepath", key);
                intent.putExtra("bookKe2", book.getBookKey2());
                // The saved chapter index for this book is passed as the page to start on.
                intent.putExtra("pageNow", ReadRecordLoadTask.getChapterIndex(book.getBookID()));

                RePlugin.startActivity(ctx, intent);
            } else {
                ToastUtil.show(ctx, "获取书籍信息失败!");
            }
        }
    }
}
