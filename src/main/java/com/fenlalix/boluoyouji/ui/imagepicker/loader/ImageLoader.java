/*
 * Set on ImagePicker; the grid calls it with one cell size for both width and height.
 */
package com.fenlalix.boluoyouji.ui.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Draws a local image file into a grid cell. */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
