/*
 * Supplies a fixed in-memory list of eleven sample items, with ids 1 to 11, for a list driven by
 * AbstractDataProvider. Most items have mediaType 1; two carry types 3 and 2 with durations. All
 * items share a few image URLs. moveItem and removeItem edit the LinkedList in place, so the
 * positions getItem sees shift after each edit. undoLastRemoval is not supported and returns -1.
 */
package com.fenlalix.boluoyouji.ui.shelf;

import java.util.LinkedList;
import java.util.List;

public class ExampleDataProvider extends AbstractDataProvider {

    /**
     * LinkedList makes index lookups walk the list, and gives cheap removal and insertion during
     * moves.
     */
    private List<ConcreteData> mData;

    public ExampleDataProvider() {
        mData = new LinkedList<>();
        // Every id is this base plus an offset, so the ids run from 1 to 11 without repeats and
        // are what getId reports.
        final long id = 1;

        ConcreteData example = new ConcreteData(id);
        example.mediaType = 1;
        example.imgUrl = "http://img2.imgtn.bdimg.com/it/u=3060553082,1036370166&fm=21&gp=0.jpg";
        mData.add(example);

        ConcreteData example1 = new ConcreteData(id + 1);
        example1.mediaType = 3;
        example1.duration = 23;
        example1.imgUrl = "http://img2.imgtn.bdimg.com/it/u=3060553082,1036370166&fm=21&gp=0.jpg";
        mData.add(example1);

        ConcreteData example2 = new ConcreteData(id + 2);
        example2.mediaType = 2;
        example2.duration = 9;
        example2.imgUrl = "http://img5.imgtn.bdimg.com/it/u=1643782584,1287777305&fm=21&gp=0.jpg";
        mData.add(example2);

        ConcreteData example3 = new ConcreteData(id + 3);
        example3.mediaType = 1;
        example3.imgUrl = "http://img5.imgtn.bdimg.com/it/u=3875936626,4038600725&fm=21&gp=0.jpg";
        mData.add(example3);

        ConcreteData example4 = new ConcreteData(id + 4);
        example4.mediaType = 1;
        example4.imgUrl = "http://img5.imgtn.bdimg.com/it/u=3728384582,3504179233&fm=21&gp=0.jpg";
        mData.add(example4);

        ConcreteData example5 = new ConcreteData(id + 5);
        example5.mediaType = 1;
        example5.imgUrl = "http://img2.imgtn.bdimg.com/it/u=3060553082,1036370166&fm=21&gp=0.jpg";
        mData.add(example5);

        ConcreteData example6 = new ConcreteData(id + 6);
        example6.mediaType = 1;
        example6.imgUrl = "http://img2.imgtn.bdimg.com/it/u=3060553082,1036370166&fm=21&gp=0.jpg";
        mData.add(example6);

        ConcreteData example7 = new ConcreteData(id + 7);
        example7.mediaType = 1;
        example7.imgUrl = "http://img2.imgtn.bdimg.com/it/u=3060553082,1036370166&fm=21&gp=0.jpg";
        mData.add(example7);

        ConcreteData example8 = new ConcreteData(id + 8);
        example8.mediaType = 1;
        example8.imgUrl = "http://img2.imgtn.bdimg.com/it/u=3060553082,1036370166&fm=21&gp=0.jpg";
        mData.add(example8);

        ConcreteData example9 = new ConcreteData(id + 9);
        example9.mediaType = 1;
        example9.imgUrl = "http://img2.imgtn.bdimg.com/it/u=3060553082,1036370166&fm=21&gp=0.jpg";
        mData.add(example9);

        ConcreteData example10 = new ConcreteData(id + 10);
        example10.mediaType = 1;
        example10.imgUrl = "http://img2.imgtn.bdimg.com/it/u=3060553082,1036370166&fm=21&gp=0.jpg";
        mData.add(example10);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Data getItem(int index) {
        // The explicit bounds check makes a bad index throw with the index in the message.
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    @Override
    public int undoLastRemoval() {
        return -1;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Moving an item onto its own position leaves the list untouched.
        if (fromPosition == toPosition) {
            return;
        }

        // The item is removed first and then inserted at toPosition in the shortened list. For
        // example, [A,B,C] moved from 0 to 2 gives [B,C] and then [B,C,A].
        final ConcreteData item = mData.remove(fromPosition);

        mData.add(toPosition, item);
    }

    @Override
    public void removeItem(int position) {
        // Later items shift down by one; an out-of-range position throws
        // IndexOutOfBoundsException.
        mData.remove(position);
    }

    @Override
    public void removeItem(Data data) {
        // Matches by equals, which ConcreteData does not override, so only the same instance is
        // removed; an item not in the list is ignored.
        mData.remove(data);
    }

    public int getItemIndex(Data data) {
        // Returns -1 when the item is not in the list.
        return mData.indexOf(data);
    }

    /**
     * A sample entry with view type 0, no section header and empty text. Its public fields hold
     * the image URL, media type, duration and visibility, and only the pinned flag changes through
     * the interface.
     */
    public static final class ConcreteData extends Data {

        private final long mId;
        private final int mViewType;
        public String imgUrl;
        public int mediaType;
        public long duration;
        private boolean mPinned;
        public boolean isVisible;

        public ConcreteData( long id) {
            mId = id;
            mViewType = 0;
            mPinned = false;
            isVisible = true;
        }

        @Override
        public boolean isSectionHeader() {
            return false;
        }

        @Override
        public int getViewType() {
            return mViewType;
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public String toString() {
            return "";
        }

        @Override
        public String getText() {
            return "";
        }

        @Override
        public boolean isPinned() {
            return mPinned;
        }

        @Override
        public void setPinned(boolean pinned) {
            mPinned = pinned;
        }
    }
}
