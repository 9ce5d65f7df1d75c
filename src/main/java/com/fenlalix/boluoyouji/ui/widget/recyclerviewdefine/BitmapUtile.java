/*
 * Scales a bitmap to a target width and height through a Matrix built from two independent ratios,
 * so the aspect ratio is not kept, and logs the height ratio.
 */
package com.fenlalix.boluoyouji.ui.widget.recyclerviewdefine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class BitmapUtile {

    public static Bitmap resize(Bitmap bitmap, int w, int h) {
        int oWidth = bitmap.getWidth();
        int oHeight = bitmap.getHeight();
        // The float cast prevents integer division: a width of 200 resized to 100 gives 0.5 rather
        // than 0.
        float scaleWidth = ((float) w) / oWidth;
        float scaleHeight = ((float)h) / oHeight;
        Log.d("ICY", "org Height:" + oHeight + ",to height:" + h + ",ratio:" + scaleHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }
}
