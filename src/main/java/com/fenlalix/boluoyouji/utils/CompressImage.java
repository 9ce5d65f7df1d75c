/*
 * Shrinks a picture file in place. It reads only the bounds first, then decodes with a
 * power-of-two sample size that keeps both sides at or above the target box, then scales exactly
 * to fit and overwrites the same path as JPEG at quality 80.
 */
package com.fenlalix.boluoyouji.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * 图片压缩
 */
public class CompressImage {

    public interface SaveFileComplete {
        void complete();
    }

    /** Scales the picture at path down to fit maxWidth x maxHeight and writes it back as JPEG. */
    public static void compressAndSave(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds decode failed, so the path is not a readable picture and the file is left
        // alone.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        int sample = 1;
        // Halving goes on only while both sides would still reach the box. For 4000x3000 into
        // 1000x1000 the sample stops at 2, giving 2000x1500, which the scale of 0.5 below turns
        // into 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        // Capped at 1, so pictures already inside the box are never enlarged.
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        try {
            FileOutputStream os = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
        } catch (Exception e) {
            LogUtil.e("压缩图片异常" + e.toString());
        }
    }
}
