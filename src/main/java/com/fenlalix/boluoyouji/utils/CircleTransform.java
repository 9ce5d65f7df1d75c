/*
 * Crops a bitmap to its centered square and paints that square through a shader into a circle on a
 * new ARGB_8888 bitmap, for Picasso to show as a round picture. Both the source and the square are
 * recycled, so only the circle is left.
 */
package com.fenlalix.boluoyouji.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso变换：圆形头像
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // A 200x100 source gives size 100, cropped from x 50, y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can hand back source itself; recycling only when it differs keeps the
        // shader's input alive, and squared.recycle() below then frees the source in that case.
        if (squared != source) {
            source.recycle();
        }
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        new Canvas(circle).drawCircle(r, r, r, paint);
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key, so it must change if the output ever changes.
        return "circle";
    }
}
