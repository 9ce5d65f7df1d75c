/*
 * Groups a day's stops under a path id and an order value: a TravelByDay holds a list of
 * TravePathByDay entries, each carrying a detail id, order, location id, type, name and
 * coordinates as Strings defaulting to "". Ordering exists only as the orders text; nothing here
 * sorts the list, so entries stay in insertion order, and comparing orders as Strings puts "10"
 * before "9".
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

public class TravelByDay {
    private String travelPathId = "";
    private String orders = "";
    private List<TravePathByDay> travelPath = null;

    public TravelByDay() {
        // Created empty here; getTravelPath returns this same list, and setTravelPath may replace
        // it, even with null.
        travelPath = new ArrayList<>();
    }

    public String getTravelPathId() {
        return travelPathId;
    }

    public String getOrders() {
        return orders;
    }

    public List<TravePathByDay> getTravelPath() {
        return travelPath;
    }

    public void setTravelPathId(String travelPathId) {
        this.travelPathId = travelPathId;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public void setTravelPath(List<TravePathByDay> travelPath) {
        this.travelPath = travelPath;
    }

    /**
     * Non-static inner class, so entries are made with day.new TravePathByDay() and keep a
     * reference to that TravelByDay.
     */
    public class TravePathByDay {
        private String travelDetailId = "";
        private String orders = "";
        private String locId = "";
        private String locType = "";
        private String locName = "";
        private String coordinates = "";

        public String getTravelDetailId() {
            return travelDetailId;
        }

        public String getOrders() {
            return orders;
        }

        public String getLocId() {
            return locId;
        }

        public String getLocType() {
            return locType;
        }

        public String getLocName() {
            return locName;
        }

        public String getCoordinates() {
            return coordinates;
        }

        public void setTravelDetailId(String travelDetailId) {
            this.travelDetailId = travelDetailId;
        }

        public void setOrders(String orders) {
            this.orders = orders;
        }

        public void setLocId(String locId) {
            this.locId = locId;
        }

        public void setLocType(String locType) {
            this.locType = locType;
        }

        public void setLocName(String locName) {
            this.locName = locName;
        }

        public void setCoordinates(String coordinates) {
            this.coordinates = coordinates;
        }
    }
}
