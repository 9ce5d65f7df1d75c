package com.fenlalix.boluoyouji.ui.widget.customlist;

/**
 * <p>
 *     ItemHelper ViewHolder 回调
 * </p>
 */
public interface  ItemTouchHelperViewHolder {
    /**
     * 当items被选中时，调用此方法
     */
    void onItemSelected();

    /**
     * 当items清除时，调用此方法
     */
    void onItemClear();
}
