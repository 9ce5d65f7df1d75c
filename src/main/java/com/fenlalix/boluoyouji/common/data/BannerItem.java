/*
 * Plain data holder for one banner slide: its caption, image address and page address.
 */
package com.fenlalix.boluoyouji.common.data;

public class BannerItem {
    public String title;
    public String imgUrl;
    public String webUrl;
}
