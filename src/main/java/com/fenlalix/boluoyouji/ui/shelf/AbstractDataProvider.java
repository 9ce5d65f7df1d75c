/*
 * An abstract, index-based list of shelf cells that an adapter reads and edits. Subclasses keep
 * the items and handle removal by position or by item, reordering, and restoring the last removed
 * item.
 */
package com.fenlalix.boluoyouji.ui.shelf;

/**
 * 阁楼格子的数据源
 */
public abstract class AbstractDataProvider {

    /**
     * One cell: an id, a view type, a text, a header flag and a mutable pinned flag that the
     * subclass stores on each item.
     */
    public static abstract class Data {
        public abstract long getId();

        public abstract boolean isSectionHeader();

        public abstract int getViewType();

        public abstract String getText();

        public abstract void setPinned(boolean pinned);

        public abstract boolean isPinned();
    }

    public abstract int getCount();

    public abstract Data getItem(int index);

    public abstract void removeItem(int position);

    public abstract void removeItem(Data data);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract int undoLastRemoval();
}
