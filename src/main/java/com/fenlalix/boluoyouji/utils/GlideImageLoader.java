/*
 * Lets the image picker draw each grid cell with Glide, loading the local file at the cell's size.
 */
package com.fenlalix.boluoyouji.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.ui.imagepicker.loader.ImageLoader;

import java.io.File;

/** The image picker's loader: Glide draws each grid cell. */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // override decodes at the cell size and centerCrop fills the cell. The same ic_nopic image
        // shows while loading and when loading fails.
        Glide.with(activity)
                .load(new File(path))
                .placeholder(R.mipmap.ic_nopic)
                .error(R.mipmap.ic_nopic)
                .override(width, height)
                .centerCrop()
                .into(imageView);
    }
}
