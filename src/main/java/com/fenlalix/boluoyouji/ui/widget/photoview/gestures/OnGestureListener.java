/*
 * Callbacks that a gesture detector calls with drag offsets, fling start point and velocity, and a
 * scale factor with its focus point.
 */
package com.fenlalix.boluoyouji.ui.widget.photoview.gestures;

public interface OnGestureListener {
    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
