/*
 * Callback through which a host is asked to start dragging a given RecyclerView row.
 */
package com.fenlalix.boluoyouji.ui.widget.customlist;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    /**
     * 当拖动item，调用此方法
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
