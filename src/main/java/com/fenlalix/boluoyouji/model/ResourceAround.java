/*
 * Holds a list of nearby resource entries, each kept as plain String fields (id, name, type, x, y,
 * arearect) that start as "" so unset values read empty, not null.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

public class ResourceAround {
    private List<NearResource> locList = null;

    public ResourceAround() {
        // Replaces the null initializer, so getLocList is non-null until setLocList(null) is
        // called; the getter returns this same list, so callers add entries to it directly.
        locList = new ArrayList<>();
    }

    public List<NearResource> getLocList() {
        return locList;
    }

    public void setLocList(List<NearResource> locList) {
        this.locList = locList;
    }

    /**
     * Non-static inner class: outside code creates it as around.new NearResource(), and each
     * instance keeps a hidden reference to that ResourceAround.
     */
    public class NearResource {
        private String id = "";
        private String locationName = "";
        private String locationType = "";
        private String x = "";
        private String y = "";
        private String arearect = "";

        public void setId(String id) {
            this.id = id;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public void setLocationType(String locationType) {
            this.locationType = locationType;
        }

        public void setX(String x) {
            this.x = x;
        }

        public void setY(String y) {
            this.y = y;
        }

        public void setArearect(String arearect) {
            this.arearect = arearect;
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
