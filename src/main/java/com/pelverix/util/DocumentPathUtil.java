package com.pelverix.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a Uri a file chooser returned: file Uris, documents of the system file
 * picker (external storage, downloads, media) and media-store content Uris. Null when there is no
 * file behind it.
 */
public class DocumentPathUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:Books/a.txt" becomes the external storage path plus "/Books/a.txt";
                // other volumes give null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id holds the full path after the prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Only numeric ids map to a downloads row; any other id gives null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42" queries the images table for _id 42.
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // An id without ':' queries for "", which matches no row and gives null.
                return queryData(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
            }
            return null;
        }
        // Any other content Uri is asked directly for its data column.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // A provider without the DATA column makes getColumnIndexOrThrow throw, which is
            // caught and gives null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after the return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
