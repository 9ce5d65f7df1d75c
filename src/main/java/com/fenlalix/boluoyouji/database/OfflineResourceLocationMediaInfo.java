/*
 * Maps one row of TBL_LOCATIONMEDIAINFO through ORMLite: several text fields and a phone string
 * tied to the integer LOCATIONID, each with a plain getter and setter. No field is marked as an
 * id, so LOCATIONID is an ordinary column and several rows may share one value.
 */
package com.fenlalix.boluoyouji.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TBL_LOCATIONMEDIAINFO")
public class OfflineResourceLocationMediaInfo {

    /**
     * Column names follow these upper-case field names, so renaming a field renames its column.
     */
    @DatabaseField
    private int LOCATIONID;

    @DatabaseField
    private String INTRODUCTION;

    @DatabaseField
    private String NOTE;

    /**
     * TEL is held as a string, so leading zeros and symbols such as + are kept.
     */
    @DatabaseField
    private String TEL;

    @DatabaseField
    private String STORY;

    @DatabaseField
    private String TIPS;

    public void setSTORY(String story) {
        this.STORY = story;
    }

    public void setTIPS(String tips) {
        this.TIPS = tips;
    }

    public String getSTORY() {
        return this.STORY;
    }

    public String getTIPS() {
        return this.TIPS;
    }

    public void setLOCATIONID(int locationId) {
        this.LOCATIONID = locationId;
    }

    public void setINTRODUCTION(String introduction) {
        this.INTRODUCTION = introduction;
    }

    public void setNOTE(String note) {
        this.NOTE = note;
    }

    public void setTEL(String tel) {
        this.TEL = tel;
    }

    public int getLOCATIONID() {
        return this.LOCATIONID;
    }

    public String getINTRODUCTION() {
        return this.INTRODUCTION;
    }

    public String getNOTE() {
        return this.NOTE;
    }

    public String getTEL() {
        return this.TEL;
    }
}
