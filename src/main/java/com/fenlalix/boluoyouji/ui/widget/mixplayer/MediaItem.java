/*
 * Holds one clip of the mix, either a video or an image, with its path, shooting time, location,
 * caption and length in milliseconds. It also holds the global start and end times that
 * MixPlayer.setPlayData writes when it lays the items end to end. compareTo orders items by
 * shooting time.
 */
package com.fenlalix.boluoyouji.ui.widget.mixplayer;

import com.fenlalix.boluoyouji.utils.TimeUtils;

/**
 * 混剪对象
 * 
 * 
 */
public class MediaItem implements Comparable<MediaItem> {
    /**
     * PlayerFrame and MixPlayer branch only on these two values, so an item with any other type
     * gets no image or video set up.
     */
    public static final int MediaType_Video = 1;
    public static final int MediaType_Image = 2;
    /**
     * Milliseconds; PlayerFrame.animateImage uses it as the length of its zoom and fade animation,
     * and it is not applied to an item's duration here.
     */
    public static final long DefaultDuration_Image = 2000;

    private String shootingTime;// 拍摄时间
    private String locationID;// 空间位置,比如北京
    private int mediaType;// 媒体类型,视屏或者图片
    /**
     * Milliseconds; for images PlayerFrame compares elapsed wall-clock time against it, and
     * MixPlayer sums it into the total length.
     */
    private long duration;// 时长
    /**
     * Sum of the durations of all earlier items; for durations 3000 and 2000 the second item gets
     * start 3000 and end 5000.
     */
    private long globalStartTime;// 混剪全局起始时间
    private long globalEndTime;// 混剪全局结束时间
    private String description; // 图片描述
    private String mediaPath;// 媒体路径

    public String getShootingTime() {
        return shootingTime;
    }

    public void setShootingTime(String shootingTime) {
        this.shootingTime = shootingTime;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public long getGlobalEndTime() {
        return globalEndTime;
    }

    public void setGlobalEndTime(long globalEndTime) {
        this.globalEndTime = globalEndTime;
    }

    public long getGlobalStartTime() {
        return globalStartTime;
    }

    public void setGlobalStartTime(long globalStartTime) {
        this.globalStartTime = globalStartTime;
    }

    /**
     * 按照拍摄时间排序
     */
    @Override
    public int compareTo(MediaItem another) {
        // Maps the sign of the difference between the two TimeUtils.getTimeMils values to 1, -1 or
        // 0, so a list sort puts earlier shooting times first and equal times compare as 0.
        return TimeUtils.getTimeMils(this.shootingTime) - TimeUtils.getTimeMils(another.shootingTime) > 0 ? 1
                : TimeUtils.getTimeMils(this.shootingTime) - TimeUtils.getTimeMils(another.shootingTime) < 0 ? -1 : 0;
    }
}
