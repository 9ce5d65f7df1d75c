/*
 * Holds a place picked on the map for a new spot: its name, an address split into country,
 * province and city, and the coordinates. Every field has a getter and a setter, so the picking
 * code fills it one field at a time, and nothing here checks that the parts agree.
 */
package com.fenlalix.boluoyouji.model;

/**
 * 用户标点: a place picked on the map for a new spot.
 */
public class UserPoint {
    private String locationName;
    private String address;
    private String countryName;
    private String provinceName;
    private String cityName;
    /**
     * Longitude and latitude are stored as Strings. Nothing here parses them or checks their
     * range, so callers must do both.
     */
    private String longitude;
    private String latitude;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
