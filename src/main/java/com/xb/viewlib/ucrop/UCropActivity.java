/*
 * A screen with no UI: onCreate reads the extras UCrop put, runs crop, sets the result and
 * finishes straight away. crop decodes the whole source, trims the longer side to the ratio around
 * the centre and writes a JPEG at quality 90 to the output Uri.
 */
package com.xb.viewlib.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the centre of the source image to the requested aspect ratio, writes it to the
 * destination as JPEG and finishes with the destination (or the error).
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A failure in reading, decoding or writing becomes RESULT_ERROR, with the exception
        // carried as a serializable extra that UCrop.getError reads back.
        try {
            // Missing ratio extras default to 0, which the ratio check in crop treats as keep the
            // whole image.
            crop(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI), output,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri source, Uri output, float ratioX, float ratioY) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null)
            throw new IOException("Cannot decode " + source);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // no ratio keeps the whole image
        if (ratioX > 0 && ratioY > 0) {
            // Cross-multiplies to compare width/height with ratioX/ratioY without dividing:
            // 4000x3000 at 1:1 gives 4000 > 3000, so width becomes 3000 and the crop starts 500 px
            // from the left.
            if (width * ratioY > height * ratioX)
                width = Math.round(height * ratioX / ratioY);
            else
                height = Math.round(width * ratioY / ratioX);
        }
        // Integer halving of the offsets drops an odd leftover pixel on the right or bottom edge.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
