/*
 * A RecyclerView that paints a bookshelf behind its children. For each row of fixed height it
 * tiles a background bitmap, then draws a left end, a stretched middle board and a right end, and
 * only then lets the children draw on top. setShelfElement must supply the row height and drawable
 * ids before the first draw. dispatchDraw decodes and scales the bitmaps once, on that first draw,
 * and reuses them afterwards.
 */
package com.fenlalix.boluoyouji.ui.widget.recyclerviewdefine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecylcleViewShelf extends RecyclerView{
    private Bitmap mShelfBg,mShelfBoard = null,mShelfLeft = null,mShelfRight = null;
    private int mShelfItemHeight;
    private int resLeft;
    private int resMidle;
    private int resRight;
    private int resBg;
    public RecylcleViewShelf(Context context) {
        super(context);
    }

    public RecylcleViewShelf(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecylcleViewShelf(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Arguments are the row height in pixels, then resource ids for left, right, middle and
     * background, with middle after right. Calls made after the first draw do not rebuild the
     * cached bitmaps.
     */
    public void setShelfElement(int height,int left,int right,int middle,int bg) {
        this.mShelfItemHeight = height;
        this.resLeft = left;
        this.resMidle = middle;
        this.resRight = right;
        this.resBg = bg;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        int top = 0;
        int childCount = getChildCount();
        if (childCount >0) {
            // Rows start at the first child's top, which can be negative, so the shelf scrolls
            // with the content. With no children, rows start at 0.
            top = getChildAt(0).getTop();
        }
        int bottom  = getHeight();
        int w  = getWidth();
        // mShelfRight doubles as the cache flag. It is assigned last, so once it is non-null all
        // four scaled bitmaps exist.
        if (mShelfRight == null) {
            Bitmap orgShelfBoard = BitmapFactory.decodeResource(getResources(), resMidle);
            Bitmap orgShelfLeft = BitmapFactory.decodeResource(getResources(), resLeft);
            Bitmap orgShelfRight = BitmapFactory.decodeResource(getResources(), resRight);
            Bitmap orgShelfBg = BitmapFactory.decodeResource(getResources(), resBg);
            // The board fills the width left between the two end pieces. For example, a width of
            // 1080 with two 40 px ends gives 1000.
            int boardNeedWidth = getWidth() - orgShelfLeft.getWidth() - orgShelfRight.getWidth();
            mShelfBoard = BitmapUtile.resize(orgShelfBoard, boardNeedWidth, mShelfItemHeight);
            mShelfLeft  = BitmapUtile.resize(orgShelfLeft, orgShelfLeft.getWidth(), mShelfItemHeight);
            mShelfRight = BitmapUtile.resize(orgShelfRight, orgShelfRight.getWidth(), mShelfItemHeight);
            mShelfBg = BitmapUtile.resize(orgShelfBg, orgShelfBg.getWidth(), mShelfItemHeight);
        }
        int bgWidth = mShelfBg.getWidth();
        // The inclusive bounds draw one extra tile past the bottom and right edges, so partial
        // tiles leave no gap.
        for(int i = top; i<= bottom; i+=mShelfItemHeight) {
            for (int j =0; j<=w; j+=bgWidth) {
                canvas.drawBitmap(mShelfBg, j, i, null);
            }
        }

        // The exclusive bound skips a row that would start exactly at the bottom edge and could
        // not be seen.
        for (int i = top; i < bottom ;i+=mShelfItemHeight) {
            canvas.drawBitmap(mShelfLeft,0, i,null);
            canvas.drawBitmap(mShelfBoard, mShelfLeft.getWidth(),i,null);
            canvas.drawBitmap(mShelfRight, mShelfLeft.getWidth()+mShelfBoard.getWidth(),i,null);
        }

        // Calling super last draws the children over the shelf.
        super.dispatchDraw(canvas);

    }
}
