/*
 * Builds shelf list items from GPTravelLocDetailJsonSort records, one ShelfItem per record and in
 * the same order. Each item takes the record's _id, its fileName as imgUrl, describetype converted
 * by Tools.strToIntDefaultOne, its timeLength, and its isShow value as visibility. Moves, removals
 * and additions then edit the provider's own LinkedList. getItem(String) finds an item by its
 * image URL.
 */
package com.fenlalix.boluoyouji.ui.shelf;

import com.fenlalix.boluoyouji.database.GPTravelLocDetailJsonSort;
import com.fenlalix.boluoyouji.utils.Tools;

import java.util.LinkedList;
import java.util.List;

public class ShelfDataProvider extends AbstractDataProvider {

    private List<ShelfItem> mData;
    private List<GPTravelLocDetailJsonSort> mDataList;

    public ShelfDataProvider( List<GPTravelLocDetailJsonSort> list) {
        mData = new LinkedList<>();
        // Keeps the caller's list as given; changes made to mData through this provider do not
        // change it.
        mDataList=list;
        for(GPTravelLocDetailJsonSort gpTravelLocDetailJson : list){
            ShelfItem example = new ShelfItem(gpTravelLocDetailJson._id);
            example.imgUrl = gpTravelLocDetailJson.fileName;
            example.mediaType = Tools.strToIntDefaultOne(gpTravelLocDetailJson.describetype);
            example.duration = gpTravelLocDetailJson.timeLength;
            // isShow "0" hides the item and "1" shows it; any other value, including null, keeps
            // the constructor's default of visible.
            if ("0".equals(gpTravelLocDetailJson.isShow)) {
                example.isVisible = false;
            }else if ("1".equals(gpTravelLocDetailJson.isShow)) {
                example.isVisible = true;
            }
            mData.add(example);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Data getItem(int index) {
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    /**
     * A linear scan that returns the first item whose imgUrl equals url, or null when none
     * matches; a null url throws NullPointerException.
     */
    public ShelfItem getItem(String url) {
        ShelfItem item = null;
        for(int i = 0;i<mData.size();i++){
            if(url.equals(mData.get(i).imgUrl)){
                item = mData.get(i);
                return item;
            }
        }
        return item;
    }

    @Override
    public int undoLastRemoval() {
        return -1;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // The item is removed and then inserted into the shortened list. For example, [A,B,C]
        // moved from 2 to 0 gives [C,A,B].
        final ShelfItem item = mData.remove(fromPosition);

        mData.add(toPosition, item);
    }

    @Override
    public void removeItem(int position) {
        mData.remove(position);
    }

    @Override
    public void removeItem(Data data) {
        // Matches by instance, since ShelfItem does not override equals; an item not in the list
        // is ignored.
        mData.remove(data);
    }

    public void addItem(ShelfItem data) {
        // Appends at the end, so the new item takes position getCount()-1.
        mData.add(data);
    }

    public int getItemIndex(Data data) {
         return mData.indexOf(data);
    }

    /**
     * A shelf entry with view type 0 and no section header; its duration is held as a String,
     * copied from the record.
     */
    public static final class ShelfItem extends Data {

        private final long mId;
        private final int mViewType;
        public String imgUrl;
        public int mediaType;
        public String duration;
        private boolean mPinned;
        public boolean isVisible;

        public ShelfItem( long id) {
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
