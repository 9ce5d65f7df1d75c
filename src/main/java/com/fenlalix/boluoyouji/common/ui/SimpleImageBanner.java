/*
 * Banner widget that shows each BannerItem as a slide with a title and an image. Images load from
 * the item's address through Picasso, with a placeholder. An item with no address shows the preset
 * bitmap at the same position, if setImageObject gave any, or else a flat grey fill. mDatas and
 * mContext come from the base banner class.
 */
package com.fenlalix.boluoyouji.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.squareup.picasso.Picasso;
import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.common.data.BannerItem;

import java.util.List;

public class SimpleImageBanner extends BaseIndicatorBanner<BannerItem,SimpleImageBanner> {
    public SimpleImageBanner(Context context) {
        this(context, null, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private List<Bitmap> bitmapList;
    private ColorDrawable colorDrawable;

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One grey drawable is made here and shared by every slide that has neither an address nor
        // preset bitmaps.
        colorDrawable = new ColorDrawable(Color.parseColor("#555555"));
    }

    /**
     * Bitmaps are matched to slides by index, so the list needs an entry at every position whose
     * item has no image address.
     */
    public void setImageObject(List<Bitmap> bitmaps){
        bitmapList = bitmaps;
    }

    @Override
    public View onCreateItemView(int position) {
        View inflate = View.inflate(mContext, com.fenlalix.boluoyouji.R.layout.item_slide_pic, null);
        ImageView iv = (ImageView) inflate.findViewById(R.id.iv);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_title);

        String title = "";
        String imgUrl = "";
        // With no data, the slide keeps an empty title and falls through to the fallback image.
        if (mDatas.size() != 0) {
            BannerItem item = mDatas.get(position);
            title = item.title;
            imgUrl = item.imgUrl;
        }
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!TextUtils.isEmpty(imgUrl)) {
            // The same no-image picture shows while the image loads and if loading fails.
            Picasso.with(mContext)
                    .load(imgUrl)
                    .placeholder(R.mipmap.ic_noimage)
                    .error(R.mipmap.ic_noimage)
                    .into(iv);
        } else {
            // without a url, fall back to a preset bitmap or a plain color
            if(bitmapList != null && bitmapList.size() != 0) {
                iv.setImageBitmap(bitmapList.get(position));
            }else{
                iv.setImageDrawable(colorDrawable);
            }
        }
        tvTitle.setText(title);
        return inflate;
    }

    @Override
    public void pauseScroll() {
        super.pauseScroll();
    }

}
