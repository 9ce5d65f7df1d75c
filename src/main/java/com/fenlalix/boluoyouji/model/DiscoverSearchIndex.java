/*
 * Holds one search suggestion: either a country or a single place, told apart by type. A country
 * carries the cities nested in cityList, each with its own id, names, coordinates and area bounds.
 * The top-level fields have getters and setters, while the nested City values can only be read.
 * Readers branch on type before deciding whether cityList is meaningful.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-搜索提示 (DestinationSearchAll): a country (type "1", with its cities) or a spot.
 */
public class DiscoverSearchIndex {
    private String id;
    /**
     * Compared as a String. The existing note gives "1" as the country case, so a number-typed
     * comparison would never match.
     */
    private String type;
    private String name;
    private String shortName;
    private String arearect;
    private String x;
    private String y;
    private String countryCode;
    private String countryArea;
    private String englishName;
    private String countryName;
    /**
     * Starts empty, so a place suggestion without cities gives an empty list, not null, unless
     * something replaces the list.
     */
    private List<City> cityList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getArearect() {
        return arearect;
    }

    public void setArearect(String arearect) {
        this.arearect = arearect;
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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryArea() {
        return countryArea;
    }

    public void setCountryArea(String countryArea) {
        this.countryArea = countryArea;
    }

    /**
     * englishName and countryName, just below, have setters but no getters in this class, so
     * outside code can write these two values but not read them back.
     */
    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public List<City> getCityList() {
        return cityList;
    }

    /**
     * A non-static inner class, so every City holds a reference to its enclosing
     * DiscoverSearchIndex. Its fields have getters only.
     */
    public class City {
        private String id;
        private String name;
        private String englishName;
        private String x;
        private String y;
        private String arearect;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEnglishName() {
            return englishName;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }

        public String getArearect() {
            return arearect;
        }
    }
}
