/*
 * Maps one row of the plan table through ORMLite: a day label, a plan type, a travel path and two
 * location ids as strings, plus a generated numeric key; OfflinePlanDAO inserts these rows and
 * reads them back by the atDay column.
 */
package com.fenlalix.boluoyouji.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "plan")
public class OfflinePlan {
    /**
     * ORMLite assigns this key when the row is created, so it stays 0 on a new object until the
     * insert.
     */
    @DatabaseField(generatedId = true)
    private long _id;
    /**
     * Each string column starts as an empty string, so a field never set is stored as empty rather
     * than null.
     */
    @DatabaseField
    private String travelPath = "";
    @DatabaseField
    private String planType = "";
    @DatabaseField
    private String locationId = "";
    @DatabaseField
    private String toLocationId = "";
    /**
     * The column name follows the field name, and OfflinePlanDAO.get filters on the literal
     * "atDay", so renaming this field breaks that query.
     */
    @DatabaseField
    private String atDay = "";

    public String getAtDay() {
        return atDay;
    }

    public void setAtDay(String atDay) {
        this.atDay = atDay;
    }

    public long get_id() {
        return _id;
    }

    public String getTravelPath() {
        return travelPath;
    }

    public String getPlanType() {
        return planType;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getToLocationId() {
        return toLocationId;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public void setTravelPath(String travelPath) {
        this.travelPath = travelPath;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setToLocationId(String toLocationId) {
        this.toLocationId = toLocationId;
    }
}
