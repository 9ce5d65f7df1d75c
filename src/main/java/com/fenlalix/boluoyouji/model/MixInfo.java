/*
 * Holds the latest travel note: the number of days, a flat list of entries each tagged with the
 * day it belongs to (atday), and the cities passed through. Grouping by day is left to the reader,
 * who uses atday.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-最新 (GetTravel): the latest travel note, day by day.
 */
public class MixInfo {
    /**
     * The day count is a String. Parse it before using it as a number.
     */
    private String days;
    private List<MixJourney> journeyList = new ArrayList<>();
    private List<PassCity> passcityList = new ArrayList<>();

    public String getDays() {
        return days;
    }

    public List<MixJourney> getJourneyList() {
        return journeyList;
    }

    public List<PassCity> getPasscityList() {
        return passcityList;
    }

    /**
     * One entry of the note. type tells the kind of entry, while pic, picNumber and contents hold
     * what is shown; every value is read-only text.
     */
    public class MixJourney {
        private String id;
        private String type;
        private String locationName;
        private String atday;
        private String pic;
        private String picNumber;
        private String contents;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getLocationName() {
            return locationName;
        }

        public String getAtday() {
            return atday;
        }

        public String getPic() {
            return pic;
        }

        public String getPicNumber() {
            return picNumber;
        }

        public String getContents() {
            return contents;
        }
    }

    /**
     * A one-field wrapper, because each passed city is an object with a passcity String rather
     * than a bare String.
     */
    public class PassCity {
        private String passcity;

        public String getPasscity() {
            return passcity;
        }
    }
}
