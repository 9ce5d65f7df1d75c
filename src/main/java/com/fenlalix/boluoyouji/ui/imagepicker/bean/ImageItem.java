/*
 * Plain public fields, serializable so the picked list can travel back inside a result Intent.
 */
package com.fenlalix.boluoyouji.ui.imagepicker.bean;

import java.io.Serializable;

/** One picked image, as the media store describes it; addTime is in seconds. */
public class ImageItem implements Serializable {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
}
