/*
 * Turns the Uri returned by the gallery picker into a file path by querying a content provider for
 * the image's DATA column. On KitKat and later, document Uris from the media and downloads
 * providers are mapped to a query. Other Uris go through the pre-KitKat path, which returns a file
 * Uri's path directly and queries content Uris as they are. A lookup that finds no row returns
 * null.
 */
package com.brivator.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 类描述：把相册返回的Uri转为图片路径
 */
public class ImageUtils {

    /**
     * 方法描述:4.4及以上，Uri可能是文档Uri
     */
    @TargetApi(19)
    public static String handleImgeOnKitKat(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 媒体文档的id形如"image:12"
                String id = docId.split(":")[1];
                return getImagePath(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The downloads document id is parsed as a number and appended to the public
                // downloads Uri; an id that is not a number throws NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getImagePath(activity, contentUri, null, null);
            }
            // Document Uris from any other provider give null.
            return null;
        }
        return handleImageBeforeKitKat(activity, data);
    }

    /**
     * 方法描述:4.4以下，content或file的Uri
     */
    public static String handleImageBeforeKitKat(Activity activity, Intent data) {
        Uri uri = data.getData();
        // A file Uri already holds the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getImagePath(activity, uri, null, null);
    }

    // 从内容提供者查出图片的真实路径
    private static String getImagePath(Activity activity, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // Only the DATA column is requested; the value from the first row is used, and the cursor
        // is then closed.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
