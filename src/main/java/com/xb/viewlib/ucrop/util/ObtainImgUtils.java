/*
 * Static helpers with no shared state: cache folder lookup, an external storage check, short
 * toasts, downsampled image decoding from a Uri, and mapping a Uri back to a file path through
 * MediaStore's data column. getPathByUri4kitkat tries file Uris first, then media document Uris,
 * then plain content Uris, and otherwise returns null.
 */
package com.xb.viewlib.ucrop.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files, decoding and toasts for ObtainImgHelper.
 */
public class ObtainImgUtils {

    /**
     * The app's external cache folder, or its internal one when there is no external storage.
     */
    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static boolean isSDCardEnable() {
        // Only the mounted read-write state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes the image scaled down by a power of two, keeping both sides at least width x height;
     * null when it can't be read.
     */
    public static Bitmap safeDecodeStream(Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, without allocating pixels. The
            // stream is then closed and reopened because that pass has consumed it.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // The sample size keeps doubling while both halved sides still reach the target. For a
            // 4000x3000 image and a 1000x700 target: at 2 the sides are 2000x1500, at 4 they are
            // 1000x750, and at 8 the width would be 500, so 4 is kept.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file path behind a file, media store or (since KitKat) media document Uri; null if none.
     */
    public static String getPathByUri4kitkat(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file Uri carries the path directly.
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Takes the part of the document id after the colon as the row id and looks it up
                // in the external images table, whatever the prefix.
                String id = DocumentsContract.getDocumentId(uri).split(":")[1];
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
            }
            // Document Uris from any other provider are not resolved.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme()))
            return getDataColumn(context, uri, null, null);
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources skips close on a null resource, so a null cursor from query simply
        // falls through to return null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        return null;
    }
}
