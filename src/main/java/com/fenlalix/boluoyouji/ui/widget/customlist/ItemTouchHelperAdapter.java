/*
 * Contract for a list adapter that reorders or removes rows on drag and swipe and exposes its
 * backing list.
 */
package com.fenlalix.boluoyouji.ui.widget.customlist;

import java.util.List;

/**
 * <p>
 *     itemTouchHelper适配器
 * </p>
 */
public interface ItemTouchHelperAdapter {
    /**
     * item移动
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * item移除
     */
    void onItemDismiss(int position);

    List getData();
}
