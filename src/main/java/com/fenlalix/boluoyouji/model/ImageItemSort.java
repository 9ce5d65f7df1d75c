/*
 * Sorts picked pictures by the moment they were taken, in ascending order, oldest first.
 */
package com.fenlalix.boluoyouji.model;

import com.fenlalix.boluoyouji.utils.TimeUtils;

/**
 * A picked picture (the fields of the image picker's ImageItem) ordered by the time it was taken:
 * the EXIF time, or, without one, the time it was added.
 */
public class ImageItemSort implements Comparable<ImageItemSort> {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
    private String shootTime;

    /** The EXIF time, "yyyy:MM:dd HH:mm:ss". */
    public void setShootTime(String shootTime) {
        this.shootTime = shootTime;
    }

    /** Seconds since 1970. */
    private long getTakenTime() {
        // A missing EXIF time counts as 0. If the converted time is also 0, the picture falls back
        // to addTime. Example: shootTime null and addTime 100 give 100.
        long time = shootTime == null ? 0 : TimeUtils.getTimeSecond2(shootTime);
        return time != 0 ? time : addTime;
    }

    @Override
    public int compareTo(ImageItemSort another) {
        long a = getTakenTime();
        long b = another.getTakenTime();
        // Compares explicitly instead of returning a - b. Subtracting two longs can overflow, and
        // casting the result to int can flip its sign.
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
