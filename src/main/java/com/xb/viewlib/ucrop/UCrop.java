/*
 * Gathers the crop parameters into a single Intent through a fluent builder: of stores the source
 * and destination Uris, withAspectRatio and withTargetActivity add options, and start launches the
 * target activity for a result. The static getOutput and getError read the reply with the same
 * extra keys the crop activity writes, which is why those keys are package-private and shared with
 * UCropActivity.
 */
package com.xb.viewlib.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the crop request: source, destination and aspect ratio, started for REQUEST_CROP.
 * The crop activity answers RESULT_OK with the destination (getOutput) or RESULT_ERROR (getError).
 */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    /**
     * UCropActivity reads and writes these same keys, so renaming one changes both sides at once.
     */
    static final String EXTRA_INPUT_URI = "com.xb.viewlib.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.xb.viewlib.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.xb.viewlib.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.xb.viewlib.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.xb.viewlib.ucrop.AspectRatioY";

    private final Intent cropIntent = new Intent();
    /**
     * Defaults to the bundled crop activity; a replacement must read these extras and reply with
     * the same result codes.
     */
    private Class<? extends Activity> targetActivity = UCropActivity.class;

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source);
        cropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withTargetActivity(Class<? extends Activity> targetActivity) {
        this.targetActivity = targetActivity;
        return this;
    }

    /**
     * UCropActivity ignores the ratio unless both values are above zero.
     */
    public UCrop withAspectRatio(float x, float y) {
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, targetActivity);
        // In onActivityResult, check the request code against REQUEST_CROP before reading the
        // reply with getOutput or getError.
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Null when the reply has no error extra, as on RESULT_OK.
     */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
