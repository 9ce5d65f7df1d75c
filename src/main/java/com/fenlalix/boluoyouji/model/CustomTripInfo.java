/*
 * Holds one studio route book as the studio route-book screen reads it: a name, a cover picture, a
 * release flag, counts, and a list of day entries. Every field is a String or a list of inner
 * objects and is exposed only through getters, so the values can only come from outside by
 * reflection-based filling.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作室路书 (GetJourneyNew as AcMyStudioRouteBook reads it)
 */
public class CustomTripInfo {
    private String journeyName;
    private String pic;
    private String isRelease;
    private String pointCount;
    private String rewardCnt;
    /**
     * Starts as an empty list, so getInfo returns an empty list rather than null unless something
     * replaces it.
     */
    private List<info> info = new ArrayList<>();

    public String getJourneyName() {
        return journeyName;
    }

    public String getPic() {
        return pic;
    }

    public String getIsRelease() {
        return isRelease;
    }

    public String getPointCount() {
        return pointCount;
    }

    public String getRewardCnt() {
        return rewardCnt;
    }

    public List<info> getInfo() {
        return info;
    }

    /**
     * A non-static inner class, so each day entry is bound to an enclosing CustomTripInfo instance
     * and cannot be created without one.
     */
    public class info {
        private String day;
        private String date;
        private String citys;
        private String attractions;

        public String getDay() {
            return day;
        }

        public String getDate() {
            return date;
        }

        public String getCitys() {
            return citys;
        }

        public String getAttractions() {
            return attractions;
        }
    }
}
