/*
 * Holds one destination search hit: ids, display names, coordinates, area bounds and location
 * type, all kept as Strings. It is Serializable and made only of Strings, so default Java
 * serialization carries it whole in an Intent extra. CustomSpotActivity turns one of these into a
 * new spot, using id, name or shortName, locationType and userLocId.
 */
package com.fenlalix.boluoyouji.model;

import java.io.Serializable;

/**
 * 目的地 (DestinationSearch); passed between screens as "search_result".
 */
public class DestinationInfo implements Serializable {
    private String id;
    private String name;
    private String shortName;
    /**
     * The coordinates are stored as text. Nothing in this class parses or checks them, so readers
     * must convert and validate them themselves.
     */
    private String x;
    private String y;
    private String arearect;
    private String locationType;
    private String userLocId;
    private String planIds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getArearect() {
        return arearect;
    }

    public void setArearect(String arearect) {
        this.arearect = arearect;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getUserLocId() {
        return userLocId;
    }

    public void setUserLocId(String userLocId) {
        this.userLocId = userLocId;
    }

    /**
     * planIds can be set here, but this class has no getter for it.
     */
    public void setPlanIds(String planIds) {
        this.planIds = planIds;
    }
}
