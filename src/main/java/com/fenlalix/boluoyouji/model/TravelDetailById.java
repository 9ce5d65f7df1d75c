/*
 * Holds one point's id, name and note together with a list of its descriptions; each description
 * has an id, order, describe type, file path, isShow flag and note, all Strings starting as "".
 * The list is built in the constructor and returned by reference, so callers fill it by adding
 * TravelLocDetailById objects made with detail.new TravelLocDetailById().
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

public class TravelDetailById {
    private String travelDetailId = "";
    private String locName = "";
    private String note = "";

    private List<TravelLocDetailById> travelLocDetail = null;

    public TravelDetailById() {
        // Replaces the null initializer, so a new object has an empty, mutable list until
        // setTravelLocDetail swaps it, possibly for null.
        travelLocDetail = new ArrayList<>();
    }

    public String getTravelDetailId() {
        return travelDetailId;
    }

    public String getLocName() {
        return locName;
    }

    public String getNote() {
        return note;
    }

    public List<TravelLocDetailById> getTravelLocDetail() {
        return travelLocDetail;
    }

    public void setTravelDetailId(String travelDetailId) {
        this.travelDetailId = travelDetailId;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTravelLocDetail(List<TravelLocDetailById> travelLocDetail) {
        this.travelLocDetail = travelLocDetail;
    }

    public class TravelLocDetailById {
        private String travelLocDetailId = "";
        private String orders = "";
        private String describeType = "";
        /**
         * filePath is text with no checks; an unset value reads as "", not null.
         */
        private String filePath = "";
        private String isShow = "";
        /**
         * This note shadows the outer note field; inside the inner class the enclosing point's
         * note is reached as TravelDetailById.this.note.
         */
        private String note = "";

        public String getTravelLocDetailId() {
            return travelLocDetailId;
        }

        public String getOrders() {
            return orders;
        }

        public String getDescribeType() {
            return describeType;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getIsShow() {
            return isShow;
        }

        public String getNote() {
            return note;
        }

        public void setTravelLocDetailId(String travelLocDetailId) {
            this.travelLocDetailId = travelLocDetailId;
        }

        public void setOrders(String orders) {
            this.orders = orders;
        }

        public void setDescribeType(String describeType) {
            this.describeType = describeType;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
