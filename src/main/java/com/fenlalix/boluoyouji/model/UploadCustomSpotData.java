/*
 * Collects the spots for one journey: a begin date, journey id and user id, plus a list of
 * SpotData, each with app and plan ids, day, order, id, name, type, description, user location id,
 * googlePathId and operation type. Every String here has no initializer and reads null until set,
 * while locList starts as an empty ArrayList.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 上传行程点数据给服务器(可以理解是个数组)
 */
public class UploadCustomSpotData {
    private String beginDate;
    private String journeyId;
    private String userId;

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public List<SpotData> getLocList() {
        return locList;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public void setLocList(List<SpotData> locList) {
        this.locList = locList;
    }

    /**
     * Declared below the methods but still initialized before any constructor body runs, since
     * Java runs field initializers first; getLocList therefore returns null only after
     * setLocList(null).
     */
    private List<SpotData> locList = new ArrayList<>();

    /**
     * Non-static inner class: entries are built with upload.new SpotData(), and each keeps a
     * reference to that UploadCustomSpotData.
     */
    public class SpotData {
        private String appId;
        private String planId;
        /**
         * atDay and orders are text, so numeric ordering needs parsing; sorted as Strings, "10"
         * comes before "2".
         */
        private String atDay;
        private String orders;
        private String id;
        private String locationName;
        private String locationType;
        private String discript;
        /**
         * userLocId is separate from id and appId; the three are set independently and nothing
         * keeps them in step.
         */
        private String userLocId;
        private String googlePathId;
        private String operateType;

        public String getUserLocId() {
            return userLocId;
        }

        public void setUserLocId(String userLocId) {
            this.userLocId = userLocId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }

        public void setAtDay(String atDay) {
            this.atDay = atDay;
        }

        public void setOrders(String orders) {
            this.orders = orders;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }

        public void setDiscript(String discript) {
            this.discript = discript;
        }

        public void setGooglePathId(String googlePathId) {
            this.googlePathId = googlePathId;
        }

        public void setOperateType(String operateType) {
            this.operateType = operateType;
        }

        public String getAppId() {
            return appId;
        }

        public String getPlanId() {
            return planId;
        }

        public String getAtDay() {
            return atDay;
        }

        public String getOrders() {
            return orders;
        }

        public String getId() {
            return id;
        }

        public String getLocationName() {
            return locationName;
        }

        public String getLocationType() {
            return locationType;
        }

        public String getDiscript() {
            return discript;
        }

        public String getGooglePathId() {
            return googlePathId;
        }

        public String getOperateType() {
            return operateType;
        }
    }
}
