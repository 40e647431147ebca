/*
 * Opens the system content picker for images and turns the returned Intent into file paths. show
 * stores the application context and the limit in static fields that getImagePaths reads later.
 * For that reason show must run before getImagePaths, and each call to show replaces the stored
 * values.
 */
package com.xb.viewlib.multiimgselect;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xb.viewlib.ucrop.util.ObtainImgUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple selection through the system's image picker; getImagePaths reads the picked files back.
 */
public class ImageSelector {

    private static Context appContext;
    private static int maxSelectCount;

    public static void show(Activity activity, int requestCode, int maxSelectCount) {
        appContext = activity.getApplicationContext();
        ImageSelector.maxSelectCount = maxSelectCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Multiple selection is requested only when the limit is above 1. The picker receives no
        // count, so more items than the limit can come back.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectCount > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file paths of the picked images, at most the count given to show.
     */
    public static List<String> getImagePaths(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // Several picks arrive in ClipData and a single pick arrives in getData, so both places
        // are checked.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++)
                uris.add(clipData.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = ObtainImgUtils.getPathByUri4kitkat(appContext, uri);
            // Paths that cannot be resolved are skipped and do not count toward the limit; e.g.
            // with a limit of 3 and five picks, the first three resolvable paths are kept.
            if (!TextUtils.isEmpty(path) && paths.size() < maxSelectCount)
                paths.add(path);
        }
        return paths;
    }
}
