/*
 * Subclasses the support library's RecyclerView divider with no changes, so code in this package
 * gets the stock list divider.
 */
package com.fenlalix.boluoyouji.utils;

import android.content.Context;

/**
 * RecyclerView分割线，orientation 取 LinearLayoutManager.HORIZONTAL(0)/VERTICAL(1)
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
