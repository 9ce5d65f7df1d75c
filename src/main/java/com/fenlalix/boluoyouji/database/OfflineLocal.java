package com.fenlalix.boluoyouji.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps to the "local" table: the places of one day of a downloaded route book (the offline copy
 * of JourneyByDay.Local). The server's id repeats across route books, so rows get their own key.
 */
@DatabaseTable(tableName = "local")
public class OfflineLocal {

    @DatabaseField(generatedId = true, columnName = "_id")
    private long _id;
    @DatabaseField
    private String id = "";
    @DatabaseField
    private String arearect = "";
    @DatabaseField
    private String locationName = "";
    @DatabaseField
    private String locationType = "";
    @DatabaseField
    private String x = "";
    @DatabaseField
    private String y = "";
    @DatabaseField
    private String atDay = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
