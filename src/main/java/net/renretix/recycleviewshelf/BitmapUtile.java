/*
 * Scales a bitmap to an exact target width and height.
 */
package net.renretix.recycleviewshelf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class BitmapUtile {
    /**
     * 按新的宽高缩放图片
     */
    public static Bitmap resize(Bitmap orgBitmap, int newWidth, int newHeight) {
        int oWidth = orgBitmap.getWidth();
        int oHeight = orgBitmap.getHeight();

        // Width and height scale independently, so aspect ratio is not kept: 100x50 to 200x25
        // gives ratios 2.0 and 0.5.
        float widthRatio = (float) newWidth / oWidth;
        float heightRatio = (float) newHeight / oHeight;
        Log.d("ICY", "org Height:" + oHeight + ",to height:" + newHeight + ",ratio:" + heightRatio);
        Matrix matrix = new Matrix();
        matrix.postScale(widthRatio, heightRatio);

        // Filtering is on for smoother scaling.
        Bitmap resizeBmp = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(),
                matrix, true);
        return resizeBmp;

    }
}
