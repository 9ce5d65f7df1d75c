/*
 * RecyclerView that paints a bookshelf behind its children. Each row, mShelfItemHeight tall, gets
 * tiled background images and a board built from a left cap, a stretched middle piece and a right
 * cap. setShelfElement supplies the height and drawable ids. dispatchDraw decodes and scales the
 * images once, then draws the rows before the children draw on top.
 */
package net.renretix.recycleviewshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecylcleViewShelf extends RecyclerView {
    /**
     * Cache of scaled bitmaps. A null mShelfRight marks the cache as not yet built.
     */
    private Bitmap mShelfBoard = null;
    private Bitmap mShelfLeft = null;
    private Bitmap mShelfRight = null;
    private Bitmap mShelfBg;

    private int mShelfItemHeight;
    private int resLeft; // 书架left 与 right在图片资源
    private int resRight;
    private int resMidle;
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
     * Must be called before the first draw, because the cache is built once and later calls do not
     * rebuild it.
     */
    public void setShelfElement(int shelfHeight, int resLeft, int resRight, int resMidle, int resBg) {
        this.mShelfItemHeight = shelfHeight;
        this.resLeft = resLeft;
        this.resMidle = resMidle;
        this.resRight = resRight;
        this.resBg = resBg;
    }

    /**
     * 在此函数挂载背景图，以免背景图吧上层内容扣掉
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int dTop = 0;
        int count = getChildCount();
        if (count > 0) {
            View i = getChildAt(0);
            // Rows start at the first child's top, so the pattern scrolls with the content. For
            // example, a top of -30 with row height 200 draws rows at -30, 170 and 370, and so on
            // up to the view height.
            dTop = i.getTop();
        }

        int dHeight = getHeight();
        int dWidth = getWidth();
        if (mShelfRight == null) {
            Bitmap orgShelfBoard = BitmapFactory.decodeResource(getResources(), resMidle);
            Bitmap orgShelfLeft = BitmapFactory.decodeResource(getResources(), resLeft);
            Bitmap orgShelfRight = BitmapFactory.decodeResource(getResources(), resRight);
            Bitmap orgShelfBg = BitmapFactory.decodeResource(getResources(), resBg);

            // The middle piece fills whatever width the caps leave: a width of 1080 with 40-pixel
            // caps gives a 1000-pixel board.
            int boardWidth = getWidth() - orgShelfLeft.getWidth() - orgShelfRight.getWidth();
            mShelfBoard = BitmapUtile.resize(orgShelfBoard, boardWidth, mShelfItemHeight);
            mShelfLeft = BitmapUtile.resize(orgShelfLeft, orgShelfLeft.getWidth(), mShelfItemHeight);
            mShelfRight = BitmapUtile.resize(orgShelfRight, orgShelfRight.getWidth(), mShelfItemHeight);
            mShelfBg = BitmapUtile.resize(orgShelfBg, orgShelfBg.getWidth(), mShelfItemHeight);
        }

        // 画背景
        int shelfBgW = mShelfBg.getWidth();
        // Tiles step by the background's own width and by the row height, which must be positive
        // for the loops to advance.
        for (int y = dTop; y <= dHeight; y += mShelfItemHeight) {
            for (int x = 0; x <= dWidth; x += shelfBgW) {
                canvas.drawBitmap(mShelfBg, x, y, null);
            }
        }
        // 画木板
        for (int y = dTop; y < dHeight; y += mShelfItemHeight) {
            canvas.drawBitmap(mShelfLeft, 0, y, null);
            canvas.drawBitmap(mShelfBoard, mShelfLeft.getWidth(), y, null);
            canvas.drawBitmap(mShelfRight, mShelfLeft.getWidth() + mShelfBoard.getWidth(), y, null);
        }

        // Called last so that the children draw over the shelf.
        super.dispatchDraw(canvas);
    }
}
