/*
 * Holds the two download URLs of an offline route-book package, the map file and the resource
 * file, each readable through its getter.
 */
package com.fenlalix.boluoyouji.model;

/**
 * 路书离线包 (DownLoadJourney): the URLs of the map file and of the resource file.
 */
public class DownLoadJourney {
    private String map;
    private String resource;

    public String getMap() {
        return map;
    }

    public String getResource() {
        return resource;
    }
}
