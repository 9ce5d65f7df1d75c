package com.fenlalix.boluoyouji.model;

/**
 * 足迹城市 (GetAllCitys): the map marker of one visited city, handed to the page as JSON.
 */
public class Cities {
    private String x;
    private String y;
    private String type;
}
