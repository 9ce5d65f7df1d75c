/*
 * Bundles a journey id and a user id with two lists of city entries, one to keep and one to
 * delete, each entry holding an id, a location name and a planIds String.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 定制行程的城市信息
 */
public class UploadCustomCityData {
    /**
     * Unlike most models here, these Strings have no initializer, so getJourneyId and getUserId
     * return null until set; the two lists, by contrast, start empty.
     */
    private String journeyId;
    private String userId;
    private List<CityData> deleteLocList = new ArrayList<>();
    private List<CityData> locList = new ArrayList<>();

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeleteLocList(List<CityData> deleteLocList) {
        this.deleteLocList = deleteLocList;
    }

    public void setLocList(List<CityData> locList) {
        this.locList = locList;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public String getUserId() {
        return userId;
    }

    public List<CityData> getDeleteLocList() {
        return deleteLocList;
    }

    public List<CityData> getLocList() {
        return locList;
    }

    /**
     * Non-static inner class: entries are made with data.new CityData(), and its three fields also
     * start as null.
     */
    public class CityData {
        private String id;
        private String locationName;
        private String planIds;

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPlanIds(String planIds) {
            this.planIds = planIds;
        }

        public String getLocationName() {
            return locationName;
        }

        public String getId() {
            return id;
        }

        public String getPlanIds() {
            return planIds;
        }
    }
}
