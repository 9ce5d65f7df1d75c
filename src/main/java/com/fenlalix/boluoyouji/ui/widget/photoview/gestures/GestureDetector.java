/*
 * Contract for consuming touch events, reporting scale and drag state, and forwarding detected
 * gestures to a listener.
 */
package com.fenlalix.boluoyouji.ui.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public boolean isDragging();

    public void setOnGestureListener(OnGestureListener listener);
}
