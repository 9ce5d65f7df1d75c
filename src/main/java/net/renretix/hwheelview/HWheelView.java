/*
 * A horizontal wheel of text items inside a scroll view. Side padding lets any item stop at the
 * center. While scrolling, the item nearest the center is enlarged; once the finger lifts, a 50 ms
 * poll waits for the fling to end, snaps to that item and reports it. Clicking an item scrolls to
 * it and reports it straight away. All positions come from scrollX divided by itemWidth, so every
 * item must be itemWidth wide.
 */
package net.renretix.hwheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚轮：选中项停在中间并放大。滑动停下或点击某项即选中，回调的序号从 offset 数起
 * （offset 为 1 时第一项是 1），setSeletion 的位置从 0 数起。
 */
public class HWheelView extends HorizontalScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFF333333;
    /**
     * Polling interval in milliseconds used to detect that the fling has stopped.
     */
    private static final long SCROLL_CHECK_DELAY = 50;

    private LinearLayout container;
    private List<String> items = new ArrayList<>();
    /**
     * Added only to the index passed to the listener; selection itself stays zero-based.
     */
    private int offset = 1;
    /** 选中项，从0数起 */
    private int selection = 0;
    private int itemWidth;
    private int textSizeNormal = 14;
    private int textSizeSelected = 24;
    /**
     * Set whenever the items or the selection change, and used once in the next onLayout that has
     * items, so the wheel jumps to the selection after its content has a width.
     */
    private boolean needScroll = true;
    /**
     * scrollX at the previous poll; two polls in a row with equal values mean the scroll has
     * stopped.
     */
    private int lastScrollX;
    private OnWheelViewListener onWheelViewListener;

    public HWheelView(Context context) {
        super(context);
        init();
    }

    public HWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Default 50dp per item. setItemWidthInDp and setTextDifSize only affect views built or
        // highlighted after the call, so call them before setItems.
        itemWidth = dp2px(50);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * @param position 从0数起
     */
    public void setSeletion(int position) {
        selection = position;
        needScroll = true;
        refreshItems();
        requestLayout();
    }

    public void setItemWidthInDp(int dp) {
        itemWidth = dp2px(dp);
    }

    public void setTextDifSize(int normalSp, int selectedSp) {
        textSizeNormal = normalSp;
        textSizeSelected = selectedSp;
    }

    public void setItems(List<String> list) {
        // A copy is kept, so later changes to the caller's list do not affect the wheel.
        items = new ArrayList<>(list);
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(items.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reports its item at once instead of waiting for the scroll poll.
                    smoothScrollTo(index * itemWidth, 0);
                    select(index);
                }
            });
            container.addView(tv, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        needScroll = true;
        refreshItems();
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 两侧留白，使第一项和最后一项也能停在正中
        int side = Math.max(0, (MeasureSpec.getSize(widthMeasureSpec) - itemWidth) / 2);
        // Padding is set only when it changes, because setting it asks for a new layout and would
        // repeat on every measure.
        if (container.getPaddingLeft() != side) {
            container.setPadding(side, 0, side, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (needScroll && !items.isEmpty()) {
            needScroll = false;
            // Done after layout because scrollTo is clamped to the content width, and before
            // layout the content has none.
            scrollTo(clamp(selection) * itemWidth, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the highlight follows the scroll; the listener is told once the scroll stops.
        highlight(nearest());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // Lifting or cancelling the touch starts polling; a fling keeps changing scrollX after
        // this point.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastScrollX = getScrollX();
            postDelayed(scrollCheck, SCROLL_CHECK_DELAY);
        }
        return handled;
    }

    /** 手指离开后等滚动（惯性）停下，再对齐到最近一项并选中 */
    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            // Still moving, so record the position and check again later.
            if (getScrollX() != lastScrollX) {
                lastScrollX = getScrollX();
                postDelayed(this, SCROLL_CHECK_DELAY);
                return;
            }
            int index = nearest();
            // For example, scrollX 130 with 50px items rounds 2.6 to item 3 and snaps to 150; the
            // scroll this starts does not post another check.
            if (getScrollX() != index * itemWidth) {
                smoothScrollTo(index * itemWidth, 0);
            }
            select(index);
        }
    };

    private void select(int index) {
        if (items.isEmpty()) {
            return;
        }
        selection = clamp(index);
        highlight(selection);
        if (onWheelViewListener != null) {
            // With offset 1, the first item (selection 0) is reported as 1.
            onWheelViewListener.onSelected(selection + offset, items.get(selection));
        }
    }

    private int nearest() {
        // Guards the division for a width of zero or less.
        if (itemWidth <= 0) {
            return 0;
        }
        return clamp(Math.round((float) getScrollX() / itemWidth));
    }

    private int clamp(int index) {
        // With no items, min gives -1 and max lifts it to 0, so callers that read items must check
        // for an empty list first, as select does.
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private void refreshItems() {
        highlight(clamp(selection));
    }

    private void highlight(int index) {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView tv = (TextView) container.getChildAt(i);
            boolean selected = i == index;
            // Text is set in sp, so the selected and normal sizes follow the user's font scale.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? textSizeSelected : textSizeNormal);
            tv.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private int dp2px(int dp) {
        // Adding 0.5 rounds to the nearest pixel, the same rule as Tools.dip2px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
