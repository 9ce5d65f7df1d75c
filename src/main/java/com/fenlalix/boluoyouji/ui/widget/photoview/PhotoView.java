/*
 * Draws the image through baseMatrix, which fits it centered, followed by suppMatrix, which holds
 * the user's zoom and pan. Touches go to a double-tap detector and to a ScaleDragDetector that
 * calls back onDrag, onFling and onScale. Each of these changes suppMatrix and ends in
 * applyMatrix, which clamps the image and passes the combined matrix to setImageMatrix. A new
 * drawable or a new size resets the zoom. On touch down the parent is told not to intercept, and
 * it is released only when the user drags against an edge, so an outer pager can still turn pages.
 */
package com.fenlalix.boluoyouji.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.fenlalix.boluoyouji.ui.widget.photoview.gestures.GestureDetector;
import com.fenlalix.boluoyouji.ui.widget.photoview.gestures.OnGestureListener;
import com.fenlalix.boluoyouji.ui.widget.photoview.gestures.ScaleDragDetector;

/**
 * 可双指缩放、双击放大、拖动和惯性滑动的图片；图片边缘到头时把横向滑动交还给外层 ViewPager
 */
public class PhotoView extends ImageView implements OnGestureListener {

    /**
     * Scales are suppMatrix factors relative to the fitted size: 1 is the fit, 2 is the double-tap
     * step and 3 is the pinch ceiling. A pinch can go down to half of MIN_SCALE and springs back
     * to 1 when the fingers lift.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    /** 图片整张居中放入视图 */
    private final Matrix baseMatrix = new Matrix();
    /** 用户的缩放和平移 */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused product of base and supp, so no matrix is allocated on each update.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Shared result of getDisplayRect; each call overwrites it, so callers must use it before
     * calling again.
     */
    private final RectF displayRect = new RectF();
    /**
     * Scratch array for reading suppMatrix in getScale.
     */
    private final float[] values = new float[9];

    private GestureDetector scaleDragDetector;
    private android.view.GestureDetector tapDetector;
    private OverScroller scroller;
    /**
     * The last scroller position already applied, so each fling frame translates only by the step
     * since the previous frame.
     */
    private int flingX, flingY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView uses setImageMatrix only with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scroller = new OverScroller(context);
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: below 2 it zooms to 2, and at 2 or above it returns to 1. For
                // example, at 1.5 the factor is 2/1.5 ≈ 1.33, applied around the tap point.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoom(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new image resets zoom and pan through updateBaseMatrix.
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are 0 before layout, so updateBaseMatrix returns early until this call.
        // A resize also drops the user's zoom.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getDrawable() == null) {
            return false;
        }
        ViewParent parent = getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling so that the finger takes over the image.
            scroller.forceFinished(true);
            if (parent != null) {
                // Claims the gesture from the parent until onDrag releases it at an edge.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Both detectors see every event.
        tapDetector.onTouchEvent(ev);
        scaleDragDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // A pinch can leave the scale below 1. On lift it snaps back to 1 around the view center;
        // for example, at 0.6 the factor is 1/0.6 ≈ 1.67.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            zoom(MIN_SCALE / getScale(), getWidth() / 2f, getHeight() / 2f);
        }
        // Once a drawable is set, every event is consumed.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Panning is ignored during a pinch so that it does not disturb scaling around the focus
        // point.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        // applyMatrix clamps the translation, so any drag past an edge is taken back at once.
        applyMatrix();
        // 横向已拖到图片边缘（或图片不比视图宽）时，让 ViewPager 接手翻页
        RectF rect = getDisplayRect();
        ViewParent parent = getParent();
        if (rect != null && parent != null) {
            boolean atLeft = rect.left >= 0;
            boolean atRight = rect.right <= getWidth();
            // Only a move of at least 1 px outward at an edge hands the gesture over: dragging
            // right at the left edge, or left at the right edge. When the image is no wider than
            // the view, both edge tests hold.
            if ((atLeft && dx >= 1f) || (atRight && dx <= -1f)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // The scroller works in scroll coordinates, meaning how far the view has moved into the
        // image, which is minus the image's left or top offset.
        int startScrollX = Math.round(-rect.left);
        int startScrollY = Math.round(-rect.top);
        // The range runs from 0 to the image size minus the view size, widened to include the
        // start point. For example, an image 1500 wide in a 1000 view with left at -200 gives a
        // start of 200 and a range of 0 to 500.
        int maxX = Math.max(startScrollX, Math.round(rect.width() - getWidth()));
        int minX = Math.min(startScrollX, 0);
        int maxY = Math.max(startScrollY, Math.round(rect.height() - getHeight()));
        int minY = Math.min(startScrollY, 0);
        // On an axis where the image is no larger than the view, the range is zero, so no fling
        // happens on that axis.
        if (rect.width() <= getWidth()) {
            minX = maxX = startScrollX;
        }
        if (rect.height() <= getHeight()) {
            minY = maxY = startScrollY;
        }
        flingX = startScrollX;
        flingY = startScrollY;
        // Velocities are negated, because moving the finger right lowers the scroll offset.
        scroller.fling(startScrollX, startScrollY, -Math.round(velocityX), -Math.round(velocityY),
                minX, maxX, minY, maxY);
        postOnAnimation(flingRunnable);
    }

    /**
     * Runs on each animation frame. It turns scroller positions back into image translation, with
     * the opposite sign, and reposts itself until the scroller finishes. The forceFinished call on
     * ACTION_DOWN stops this loop at its next frame.
     */
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // For example, moving from 200 to 230 translates by -30, so the image moves left by
            // the 30 px that were scrolled.
            suppMatrix.postTranslate(flingX - x, flingY - y);
            applyMatrix();
            flingX = x;
            flingY = y;
            postOnAnimation(this);
        }
    };

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Stops growing at 3 and shrinking at 0.5 but still allows the opposite direction, and the
        // product is clamped. For example, scale 2.8 × 1.2 = 3.36 is clamped to 3, giving a factor
        // of 3/2.8.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            float target = Math.max(MIN_SCALE / 2, Math.min(MAX_SCALE, scale * scaleFactor));
            zoom(target / scale, focusX, focusY);
        }
    }

    private void zoom(float factor, float focusX, float focusY) {
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Reads only the x scale of suppMatrix; zoom always scales x and y by the same factor, so this
     * value stands for both.
     */
    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Fits the whole image, centered, into the area inside the padding, then drops the user's
     * zoom. While the view is unmeasured or the drawable has no intrinsic size, it returns and
     * leaves both matrices unchanged.
     */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        applyMatrix();
    }

    /** 把图片限制在视图内：比视图小的方向居中，比视图大的方向不露出空白 */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            int width = getWidth(), height = getHeight();
            if (rect.height() <= height) {
                // An image smaller than the view is centered. For example, with a view height of
                // 800, an image 600 tall and a top of 50, dy is 100 - 50 = 50, so the top becomes
                // 100.
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                // An image larger than the view has any edge that shows a gap pulled back to the
                // view's edge.
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        // The base fit is applied first, and the user's transform goes on top of it.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Maps the drawable's intrinsic bounds through base and then supp, giving where the image lies
     * in view pixels; returns null when there is no drawable.
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(displayRect);
        return displayRect;
    }
}
