/*
 * Holds the places (locList) and the routes between them (planList) for a day of a route book.
 * Places and routes are separate lists tied together only by the day and location ids they carry.
 * Every field defaults to "" and has a setter, so instances can be filled piece by piece by code
 * as well as from a response.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 路书某天的地点和路线 (GetJourneyByDay, GetJourneyByDay2, StartQuery)
 */
public class JourneyByDay {
    /**
     * Both lists start empty, so a day with no places or routes yields empty lists, not null.
     */
    private List<Local> locList = new ArrayList<>();
    private List<Plan> planList = new ArrayList<>();

    public List<Local> getLocList() {
        return locList;
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    /**
     * A place of the day.
     */
    public class Local {
        /**
         * Every field starts as "", so unset values read back as empty strings rather than null.
         */
        private String id = "";
        private String userLocId = "";
        private String arearect = "";
        private String locationName = "";
        private String locationType = "";
        private String x = "";
        private String y = "";
        /**
         * atDay is the day number kept as a String. It is what groups places and plans into the
         * same day.
         */
        private String atDay = "";

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserLocId() {
            return userLocId;
        }

        public void setUserLocId(String userLocId) {
            this.userLocId = userLocId;
        }

        public String getArearect() {
            return arearect;
        }

        public void setArearect(String arearect) {
            this.arearect = arearect;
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

        public String getAtDay() {
            return atDay;
        }

        public void setAtDay(String atDay) {
            this.atDay = atDay;
        }
    }

    /**
     * The route from one place to the next (travelPath "lon,lat;...").
     */
    public class Plan {
        /**
         * A route leg between two places, named by locationId and toLocationId. planType, like
         * every field here, is kept as a String.
         */
        private String atDay = "";
        private String locationId = "";
        private String planType = "";
        private String toLocationId = "";
        /**
         * An empty default stands for a leg with no path points. Readers must split the text
         * themselves and must handle "".
         */
        private String travelPath = "";

        public String getAtDay() {
            return atDay;
        }

        public void setAtDay(String atDay) {
            this.atDay = atDay;
        }

        public String getLocationId() {
            return locationId;
        }

        public void setLocationId(String locationId) {
            this.locationId = locationId;
        }

        public String getPlanType() {
            return planType;
        }

        public void setPlanType(String planType) {
            this.planType = planType;
        }

        public String getToLocationId() {
            return toLocationId;
        }

        public void setToLocationId(String toLocationId) {
            this.toLocationId = toLocationId;
        }

        public String getTravelPath() {
            return travelPath;
        }

        public void setTravelPath(String travelPath) {
            this.travelPath = travelPath;
        }
    }
}
