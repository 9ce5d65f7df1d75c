package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制行程某天的城市和景点 (getJourneyLocation, one item a day); the spots carry what UploadCustomSpotData sends.
 */
public class CustomSpotData {
    private String id;
    private String locationName;
    private String arearect;
    private List<LocData> locList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getArearect() {
        return arearect;
    }

    public List<LocData> getLocList() {
        return locList;
    }

    public class LocData {
        private String appId;
        private String planId;
        private String id;
        private String locationName;
        private String locationType;
        private String discript;
        private String userLocId;
        private String googlePathId;

        public String getAppId() {
            return appId;
        }

        public String getPlanId() {
            return planId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLocationName() {
            return locationName;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public String getLocationType() {
            return locationType;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }

        public String getDiscript() {
            return discript;
        }

        public String getUserLocId() {
            return userLocId;
        }

        public void setUserLocId(String userLocId) {
            this.userLocId = userLocId;
        }

        public String getGooglePathId() {
            return googlePathId;
        }
    }
}
