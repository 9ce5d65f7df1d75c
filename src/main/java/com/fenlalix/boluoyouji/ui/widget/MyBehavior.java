/*
 * Bottom-sheet behavior whose touch interception is gated by a flag. While the flag is false it
 * claims no gestures. After setCanDrag(true) it defers to the standard bottom-sheet logic.
 */
package com.fenlalix.boluoyouji.ui.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyBehavior extends BottomSheetBehavior {
    /**
     * Starts false, so dragging stays off until setCanDrag(true) is called.
     */
    private boolean isCanDrag = false;

    public MyBehavior() {
        super();
    }
    public MyBehavior(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    public boolean isCanDrag(){
        return isCanDrag;
    }
    public void setCanDrag(boolean canDrag){
        this.isCanDrag = canDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        // Only interception is gated. Returning false leaves the gesture to the sheet's children.
        if (isCanDrag)
            return super.onInterceptTouchEvent(parent, child, event);
        else
            return false;
    }
}
