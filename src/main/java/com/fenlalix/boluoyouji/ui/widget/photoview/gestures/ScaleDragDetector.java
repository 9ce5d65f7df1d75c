/*
 * Passes every event to a ScaleGestureDetector for pinches and tracks one pointer itself for
 * dragging. A drag starts once that pointer has moved touch slop away, and from then on each move
 * reports the delta since the previous one, except while a pinch is in progress. On lift, the
 * drag's velocity is measured and a fling is reported if it reaches the system minimum. The
 * listener is optional: without it, events are still tracked but nothing is reported.
 */
package com.fenlalix.boluoyouji.ui.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 把触摸事件识别为拖动、惯性滑动和双指缩放
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector scaleDetector;
    /**
     * Distances from ViewConfiguration, in pixels scaled for the screen density.
     */
    private final float touchSlop;
    private final float minimumVelocity;
    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    /**
     * The pointer whose movement drives the drag; it is chosen again when that finger lifts.
     */
    private int activePointerId;
    /**
     * The active pointer's position at the last reported drag step, or at touch down.
     */
    private float lastX, lastY;
    private boolean dragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Degenerate factors are dropped so they never reach the listener's matrix math.
                if (Float.isNaN(factor) || Float.isInfinite(factor) || listener == null) {
                    return false;
                }
                listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                // Returning true makes the detector take this span as the new base, so the next
                // factor is relative to this event.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees each event first, so isInProgress is current when the move is
        // handled below.
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new tracker for each gesture, recycled on up or cancel.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                activePointerId = ev.getPointerId(0);
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                // The active pointer may be missing from this event; the move is then skipped.
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // Slop is measured from the down point, because lastX and lastY are not
                    // updated until the drag starts. For example, with a slop of 24, moves of 15
                    // px and then 25 px from down start the drag on the second.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    if (!scaleDetector.isInProgress() && listener != null) {
                        // lastX and lastY are still updated during a pinch, so the drag resumes
                        // from the current finger position instead of jumping.
                        listener.onDrag(dx, dy);
                    }
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        // Only movements made after the slop are fed to the tracker.
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // 抬起的是跟踪中的手指时，改跟踪另一根
                int upIndex = ev.getActionIndex();
                if (ev.getPointerId(upIndex) == activePointerId) {
                    // The replacement is the pointer at index 1 if index 0 lifted, and otherwise
                    // the pointer at index 0.
                    int newIndex = upIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    // Resetting to the new finger keeps the next delta from jumping by the
                    // distance between the fingers.
                    lastX = ev.getX(newIndex);
                    lastY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null && listener != null) {
                    velocityTracker.addMovement(ev);
                    // A unit of 1000 gives pixels per second, the same unit as
                    // getScaledMinimumFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    // Either axis alone may reach the minimum.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                        listener.onFling(lastX, lastY, vx, vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Up falls through to here, so the tracker is released at the end of every
                // gesture. dragging is left unchanged until the next ACTION_DOWN.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        // Every event is reported as handled, whatever was recognized.
        return true;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }
}
