/*
 * Shows each shelf entry as a grid tile of an image, a video or a voice clip and lets the user
 * reorder tiles by dragging. Items come from the data provider by position: onBindViewHolder
 * chooses the cover, icon and duration label by media type, tags the container and buttons with
 * the item, and attaches one shared click listener. That listener turns the clicked view's id into
 * an action code and forwards it, with the item, to OnShelfItemClickListener. The edit status
 * decides whether the delete and visibility buttons show and whether a plain tile click is
 * handled. A drag move updates the provider first and then notifies RecyclerView.
 */
package com.fenlalix.boluoyouji.ui.shelf;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.utils.ImageUtils;
import com.fenlalix.boluoyouji.utils.ThumbnailUtils;

import java.io.File;

/**
 * ShelfGridAdapter
 * <p>
 * Desc: 书架图片视频语音Item适配器
 * <p>
 */
class ShelfGridAdapter extends RecyclerView.Adapter<ShelfGridAdapter.MyViewHolder>
        implements DraggableItemAdapter<ShelfGridAdapter.MyViewHolder> {

    // Event
    public static final int ClickAction_Delete   = 1;
    /**
     * Action code for opening an item; the shared click listener also uses it as the default when
     * a view id matches no case.
     */
    public static final int ClickAxtion_View     = 2;
    public static final int ClickAction_Privacy  = 3;

    // Media Type
    public static final int MediaType_Image = 1;
    /**
     * Compared with item.mediaType in onBindViewHolder; a value matching none of the three
     * constants leaves the cover, icon and duration views as the recycled holder last had them.
     */
    public static final int MediaType_Vedio = 2;
    public static final int MediaType_Voice = 3;

    // Edit Status
    public static final int Status_Normal = 1;
    /**
     * In Status_Edit the delete and visibility buttons are shown and the tile itself ignores plain
     * clicks; long clicks stay attached in both states.
     */
    public static final int Status_Edit   = 2;

    /**
     * Log tag written by onMoveItem.
     */
    private static final String TAG = "MyDraggableItemAdapter";

    /**
     * Has no members of its own; it lets the drag-state flags be written as
     * Draggable.STATE_FLAG_... in onBindViewHolder.
     */
    private interface Draggable extends DraggableItemConstants {
    }

    public static class MyViewHolder extends AbstractDraggableItemViewHolder {
        public FrameLayout mContainer;
        public ImageView   ivCover;
        public ImageView   ivMediaType;
        public TextView    tvMediaDuration;
        public ImageButton ibtDelete;
        public ImageButton ibtVisibility;
        public View mDragHandle;

        public MyViewHolder(View v) {
            super(v);
            // The container takes the long-click and click listeners, the item tag and the drag
            // background, and its foreground state is cleared for the active dragging tile.
            mContainer = (FrameLayout) v.findViewById(R.id.container);

            ivCover = (ImageView) v.findViewById(R.id.iv_cover);
            ivMediaType = (ImageView) v.findViewById(R.id.iv_media_type);
            tvMediaDuration = (TextView) v.findViewById(R.id.tv_duration);

            // Both buttons always have the shared listener, but onBindViewHolder hides them unless
            // the status is Status_Edit.
            ibtDelete = (ImageButton) v.findViewById(R.id.ibt_delete);
            ibtVisibility = (ImageButton) v.findViewById(R.id.ibt_visibility);
        }
    }

    // 当前编辑状态
    private int curStatus = Status_Normal;

    // Lis
    private View.OnLongClickListener onLongClickListener = null;
    /**
     * May stay null; the shared click listener then drops the event.
     */
    private OnShelfItemClickListener onShelfItemClickListener;
    /**
     * Set in onCreateViewHolder from the parent and later used to build video thumbnails, so it is
     * only filled once a holder has been created.
     */
    private Context mContext;

    /**
     * Provides item ids, view types, the item count and the reordering done by onMoveItem.
     */
    private AbstractDataProvider mProvider;

    public ShelfGridAdapter(AbstractDataProvider dataProvider) {
        mProvider = dataProvider;

        // With stable ids, RecyclerView tracks tiles by getItemId rather than by position while
        // they are moved.
        setHasStableIds(true);
    }

    /**
     * 更改当前Item编辑状态
     * @param status
     */
    public void setEditStatus(int status) {
        this.curStatus = status;
        // Rebinds every tile so that button visibility and the tile click listener follow the new
        // status.
        notifyDataSetChanged();
    }

    public int getEditStatus() {
        return curStatus;
    }

    /**
     * 设置Item长按Listener
     * @param onLongClickListener
     */
    public void setItemOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * 设置Item功能点击事件监听
     * @param onShelfItemClickListener
     */
    public void setOnShelfItemClickListener(OnShelfItemClickListener onShelfItemClickListener) {
        this.onShelfItemClickListener = onShelfItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids assume that each item's id is unique in the provider.
        return mProvider.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // All view types inflate the same item_shelf layout, so the type only keeps RecyclerView
        // from reusing holders across types.
        return mProvider.getItem(position).getViewType();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.mContext = parent.getContext();
        final View v = LayoutInflater.from(mContext).inflate(R.layout.item_shelf, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The provider's items must be ShelfDataProvider.ShelfItem instances, or this cast throws
        // ClassCastException.
        final ShelfDataProvider.ShelfItem item = (ShelfDataProvider.ShelfItem) mProvider.getItem(position);

        // set click listener
        holder.mContainer.setOnLongClickListener(onLongClickListener);

        if (item.mediaType == MediaType_Image) {
            holder.ivCover.setVisibility(View.VISIBLE);
            // Alpha is reset because a recycled holder may still carry the 0.5 alpha set for a
            // video tile.
            holder.ivCover.setAlpha(1f);
            holder.ivMediaType.setVisibility(View.GONE);
            holder.tvMediaDuration.setVisibility(View.GONE);

            // The return value is not used.
            ImageUtils.readPictureDegree(item.imgUrl);
            // imgUrl must not be null here; the trimmed path only feeds the brand and path check,
            // and every load below uses the untrimmed imgUrl.
            String imagePath = item.imgUrl.trim();
            //  图片信息
            if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                if (imagePath.contains("boluoyouji")) {
                    // Each branch loads the same way: the file is decoded at 110x110 pixels,
                    // center-cropped to fill the cover and faded in.
                    Glide.with(holder.ivCover.getContext())
                            .load(new File(item.imgUrl))
                            .override(110, 110)
                            .centerCrop()
                            .crossFade()
                            .into(holder.ivCover);
                } else {
                    Glide.with(holder.ivCover.getContext())
                            .load(new File(item.imgUrl))
                            .override(110, 110)
                            .centerCrop()
                            .crossFade()
                            .into(holder.ivCover);
                }
            } else {
                Glide.with(holder.ivCover.getContext())
                        .load(new File(item.imgUrl))
                        .override(110, 110)
                        .centerCrop()
                        .crossFade()
                        .into(holder.ivCover);
            }

        } else if (item.mediaType == MediaType_Vedio) {
            holder.ivCover.setVisibility(View.VISIBLE);
            holder.ivMediaType.setVisibility(View.VISIBLE);
            holder.ivMediaType.setImageResource(R.mipmap.ic_shelf_video);
            holder.tvMediaDuration.setVisibility(View.VISIBLE);
            // The duration is shown with a trailing apostrophe, so a duration of 12 reads 12'.
            holder.tvMediaDuration.setText(item.duration+"'");

            // The thumbnail is built synchronously during binding and relies on mContext having
            // been set by onCreateViewHolder.
            holder.ivCover.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mContext, item.imgUrl));

            // A video cover is dimmed to half alpha beneath the type icon and the duration label.
            holder.ivCover.setAlpha(0.5f);

        } else if (item.mediaType == MediaType_Voice) {
            holder.ivMediaType.setVisibility(View.VISIBLE);
            holder.ivMediaType.setImageResource(R.mipmap.ic_shelf_voice);
            holder.tvMediaDuration.setVisibility(View.VISIBLE);
            holder.tvMediaDuration.setText(item.duration+"'");

            // Voice items have no picture of their own, so a fixed drawable serves as the cover.
            holder.ivCover.setImageResource(R.drawable.pic_1);
        }

        // The tag is how the shared click listener finds the item behind a tapped view.
        holder.mContainer.setTag(item);
        if (curStatus == Status_Edit) {
            // In edit mode a tile tap does nothing, so only the delete and visibility buttons
            // raise events.
            holder.mContainer.setOnClickListener(null);

        } else {
            holder.mContainer.setOnClickListener(onClickListener);
        }

        holder.ibtDelete.setTag(item);
        holder.ibtDelete.setOnClickListener(onClickListener);
        holder.ibtVisibility.setTag(item);
        holder.ibtVisibility.setOnClickListener(onClickListener);
        // The eye icon reflects the item's current isVisible flag.
        if (item.isVisible) {
            holder.ibtVisibility.setImageResource(R.mipmap.ic_eye_open);
        } else {
            holder.ibtVisibility.setImageResource(R.mipmap.ic_eye_close);
        }

        // set background of the item view according to its drag state
        int dragState= holder.getDragStateFlags();

        // The background is only set when the drag manager flags a state change, so an ordinary
        // rebind leaves it as it was.
        if ((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;

            // The active flag takes priority, so the item held under the finger gets the active
            // background and the other tiles in the drag get the dragging background.
            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;

                // need to clear drawable state here to get correct appearance of the dragging item.
                DrawableUtils.clearState(holder.mContainer.getForeground());
            } else if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }

            holder.mContainer.setBackgroundResource(bgResId);
        }

        if (curStatus == Status_Edit) {
            holder.ibtDelete.setVisibility(View.VISIBLE);
            holder.ibtVisibility.setVisibility(View.VISIBLE);
        } else {
            holder.ibtDelete.setVisibility(View.GONE);
            holder.ibtVisibility.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return mProvider.getCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // Dropping onto the same position changes nothing, so neither the provider nor
        // RecyclerView is touched.
        if (fromPosition == toPosition) {
            return;
        }

        // The provider is reordered before the notify, so RecyclerView reads the new order when it
        // rebinds.
        mProvider.moveItem(fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // A drag may start from any point on any tile; there is no separate drag handle check.
        return true;
     }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // Null puts no range limit on where a dragged item can go.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Every drop position is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    // 书架Item的点击事件监听回调
    public interface OnShelfItemClickListener {
        /**
         * eventType is one of ClickAction_Delete, ClickAxtion_View or ClickAction_Privacy.
         */
        void onClickListener(int eventType, ShelfDataProvider.ShelfItem item);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag set in onBindViewHolder; every view given this listener was tagged with its
            // ShelfItem.
            ShelfDataProvider.ShelfItem item = (ShelfDataProvider.ShelfItem) view.getTag();
            int clickAction = ClickAxtion_View;
            switch (view.getId()) {
                case R.id.ibt_delete:
                    clickAction = ClickAction_Delete;
                    break;
                case R.id.ibt_visibility:
                    clickAction = ClickAction_Privacy;
                    break;
                case R.id.container:
                    clickAction = ClickAxtion_View;
                    break;
                default:
                    break;
            }

            // Without a registered listener the click is ignored.
            if (onShelfItemClickListener != null) {
                onShelfItemClickListener.onClickListener(clickAction, item);
            }
        }
    };

}
