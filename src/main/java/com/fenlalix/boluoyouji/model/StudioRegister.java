/*
 * Holds a studio's title, introduction and price as read-only Strings; the price is text, not a
 * number.
 */
package com.fenlalix.boluoyouji.model;

/**
 * 工作室信息 (SearchWorkRoom)
 */
public class StudioRegister {
    private String title;
    private String introduce;
    private String price;

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getPrice() {
        return price;
    }
}
