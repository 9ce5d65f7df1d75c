/*
 * Holds one route book as returned by several journey calls, and also serves as the ORMLite entity
 * for the offline "journey" table. The annotated scalar fields map to columns. The day list in
 * info has no annotation, so the table never stores it and the days must be saved and loaded
 * separately. Fields start as "" so reads give an empty string rather than null until something
 * sets them. The whole object is Serializable so it can travel between screens.
 */
package com.fenlalix.boluoyouji.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 路书 (GetJourney, GetJourneyNew, GetJourneyNew2, StartQueryForHP). Also the "journey" table of the
 * offline route books; the days (info) are kept in OfflineDayEvent rows.
 */
@DatabaseTable(tableName = "journey")
public class Journey implements Serializable {
    /**
     * A database-generated local row key, separate from the server's journeyId. Inserting the same
     * journey twice makes two rows with different _id values.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * The "" default means a fresh instance writes empty strings, not NULLs, into these columns.
     */
    @DatabaseField
    private String journeyId = "";
    @DatabaseField
    private String journeyName = "";
    @DatabaseField
    private String pic = "";
    @DatabaseField
    private String beginTime = "";
    @DatabaseField
    private String photo = "";
    @DatabaseField
    private String userName = "";
    @DatabaseField
    private String isFavorite = "";
    @DatabaseField
    private String hasPack = "";
    @DatabaseField
    private String pointCount = "";
    /**
     * Not a column, so a Journey read back from the table has an empty info list until the days
     * are attached with setInfo.
     */
    private List<DayEvent> info = new ArrayList<>();

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public String getJourneyName() {
        return journeyName;
    }

    public void setJourneyName(String journeyName) {
        this.journeyName = journeyName;
    }

    public String getPic() {
        return pic;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUserName() {
        return userName;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public String getHasPack() {
        return hasPack;
    }

    public String getPointCount() {
        return pointCount;
    }

    public List<DayEvent> getInfo() {
        return info;
    }

    /**
     * Replaces the list reference outright. Passing null here makes getInfo return null.
     */
    public void setInfo(List<DayEvent> info) {
        this.info = info;
    }

    /**
     * One day of the route book.
     */
    public class DayEvent implements Serializable {
        private String day = "";
        private String date = "";
        private String citys = "";
        private String attractions = "";

        /**
         * A no-argument constructor alongside the four-value one. The empty-string defaults stay
         * in place until setters run.
         */
        public DayEvent() {
        }

        public DayEvent(String day, String date, String citys, String attractions) {
            this.day = day;
            this.date = date;
            this.citys = citys;
            this.attractions = attractions;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getCitys() {
            return citys;
        }

        public void setCitys(String citys) {
            this.citys = citys;
        }

        public String getAttractions() {
            return attractions;
        }

        public void setAttractions(String attractions) {
            this.attractions = attractions;
        }
    }
}
