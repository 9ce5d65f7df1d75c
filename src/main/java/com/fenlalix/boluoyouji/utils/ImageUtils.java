/*
 * Reads how far a picture must be turned, taken from its EXIF orientation tag.
 */
package com.fenlalix.boluoyouji.utils;

import android.media.ExifInterface;

/**
 * 图片工具
 */
public class ImageUtils {

    /** The rotation in degrees stored in the picture's EXIF data, 0 when there is none. */
    public static int readPictureDegree(String path) {
        try {
            // A file with no tag reads as ORIENTATION_NORMAL. Flipped and transposed values also
            // fall to the default, so they report 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            LogUtil.e("读取图片角度异常" + e.toString());
            return 0;
        }
    }
}
