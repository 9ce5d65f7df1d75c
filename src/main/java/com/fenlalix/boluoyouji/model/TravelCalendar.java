/*
 * Holds the departure calendar: a picture plus one entry per calendar day, each carrying the
 * route-book day label, its cities and attractions, and the ids that tie it to a journey and a
 * travel.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 出发日历 (StartQueryForPart)
 */
public class TravelCalendar {
    private String pic;
    /**
     * Starts empty, so a calendar with no days reads back as an empty list.
     */
    private List<Calendar> info = new ArrayList<>();

    public String getPic() {
        return pic;
    }

    public List<Calendar> getInfo() {
        return info;
    }

    /**
     * One day of the calendar ("Dn" of a route book, or a day without one).
     */
    public class Calendar {
        /**
         * Every field is a String without a default. On a day with no route book, journeyId and
         * travelId may be null.
         */
        private String date;
        private String day;
        private String citys;
        private String attractions;
        private String journeyId;
        private String travelId;
        private String mobileCode;

        public String getDate() {
            return date;
        }

        public String getDay() {
            return day;
        }

        public String getCitys() {
            return citys;
        }

        public String getAttractions() {
            return attractions;
        }

        public String getJourneyId() {
            return journeyId;
        }

        public String getTravelId() {
            return travelId;
        }

        public String getMobileCode() {
            return mobileCode;
        }
    }
}
