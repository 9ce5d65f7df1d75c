/*
 * Maps one row of TBL_LOCATIONINFO through ORMLite: a place's region names, coordinates, name
 * variants, display fields and several integer flags, each field paired with a plain getter and
 * setter. Column names come from the field names, which are upper case to match the table. No
 * field is marked as an id, so ORMLite has no key to update or delete a single object of this
 * class by.
 */
package com.fenlalix.boluoyouji.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TBL_LOCATIONINFO")
public class OfflineResourceLocationInfo {

    /**
     * ID is a plain column, not a generated key, so the caller must supply its value.
     */
    @DatabaseField
    private int ID;

    /**
     * String columns have no default, so any left unset are null, unlike the empty-string defaults
     * in OfflinePlan.
     */
    @DatabaseField
    private String COUNTRY;

    @DatabaseField
    private String PROVINCE;

    @DatabaseField
    private String CITY;

    @DatabaseField
    private String AREA;

    /**
     * Longitude and latitude are long fields and hold whole numbers only, so a coordinate with a
     * fractional part cannot be stored as it is.
     */
    @DatabaseField
    private long LONGITUDE;

    @DatabaseField
    private long LATITUDE;

    @DatabaseField
    private String LOCATIONNAME;

    /**
     * LOCATIONTYPE, COMPANYID, HOT and HAVETOGO are ints, so on a new object they are 0 until set.
     */
    @DatabaseField
    private int LOCATIONTYPE;

    @DatabaseField
    private String IMAGE;

    @DatabaseField
    private String LOCATIONPINYIN;

    @DatabaseField
    private String AREARECT;

    /**
     * DISPLAYORDER is a string, so any ordering on this column compares text, where "10" comes
     * before "9".
     */
    @DatabaseField
    private String DISPLAYORDER;

    @DatabaseField
    private String INSERTFLG;

    @DatabaseField
    private String STATE;

    @DatabaseField
    private String LOCATIONNAME_EN;

    /**
     * LOCATIONNAME, LOCATIONNAME_EN and LOCATIONNAME_LOC are separate columns; no getter falls
     * back from one to another, so an empty or null variant is returned as stored.
     */
    @DatabaseField
    private String LOCATIONNAME_LOC;

    @DatabaseField
    private int COMPANYID;

    @DatabaseField
    private String ALIAS;

    @DatabaseField
    private String ADDRESS;

    @DatabaseField
    private String KEYTIMES;

    @DatabaseField
    private int HOT;

    @DatabaseField
    private int HAVETOGO;

    /**
     * Setters only assign, with no checks, so nulls and any values reach the database unchanged.
     */
    public void setID(int id) {
        this.ID = id;
    }

    public void setCOUNTRY(String country) {
        this.COUNTRY = country;
    }

    public void setPROVINCE(String province) {
        this.PROVINCE = province;
    }

    public void setCITY(String city) {
        this.CITY = city;
    }

    public void setAREA(String area) {
        this.AREA = area;
    }

    public void setLONGITUDE(long longitude) {
        this.LONGITUDE = longitude;
    }

    public void setLATITUDE(long latitude) {
        this.LATITUDE = latitude;
    }

    public void setLOCATIONNAME(String locationName) {
        this.LOCATIONNAME = locationName;
    }

    public void setLOCATIONTYPE(int locationType) {
        this.LOCATIONTYPE = locationType;
    }

    public void setIMAGE(String image) {
        this.IMAGE = image;
    }

    public void setLOCATIONPINYIN(String locationPinyin) {
        this.LOCATIONPINYIN = locationPinyin;
    }

    public void setAREARECT(String areaRect) {
        this.AREARECT = areaRect;
    }

    public void setDISPLAYORDER(String displayOrder) {
        this.DISPLAYORDER = displayOrder;
    }

    public void setINSERTFLG(String insertFlg) {
        this.INSERTFLG = insertFlg;
    }

    public void setSTATE(String state) {
        this.STATE = state;
    }

    public void setLOCATIONNAME_EN(String locationNameEn) {
        this.LOCATIONNAME_EN = locationNameEn;
    }

    public void setLOCATIONNAME_LOC(String locationNameLoc) {
        this.LOCATIONNAME_LOC = locationNameLoc;
    }

    /**
     * Writes the COMPANYID column even though the accessor is named COMPANYIN.
     */
    public void setCOMPANYIN(int companyId) {
        this.COMPANYID = companyId;
    }

    public void setALIAS(String alias) {
        this.ALIAS = alias;
    }

    public void setADDRESS(String address) {
        this.ADDRESS = address;
    }

    public void setKEYTIMES(String keyTimes) {
        this.KEYTIMES = keyTimes;
    }

    public void setHOT(int hot) {
        this.HOT = hot;
    }

    public void setHAVETOGO(int haveToGo) {
        this.HAVETOGO = haveToGo;
    }

    public int getID() {
        return this.ID;
    }

    public String getCOUNTRY() {
        return this.COUNTRY;
    }

    public String getPROVINCE() {
        return this.PROVINCE;
    }

    public String getCITY() {
        return this.CITY;
    }

    public String getAREA() {
        return this.AREA;
    }

    public long getLONGITUDE() {
        return this.LONGITUDE;
    }

    public long getLATITUDE() {
        return this.LATITUDE;
    }

    public String getLOCATIONNAME() {
        return this.LOCATIONNAME;
    }

    public int getLOCATIONTYPE() {
        return this.LOCATIONTYPE;
    }

    public String getIMAGE() {
        return this.IMAGE;
    }

    public String getLOCATIONPINYIN() {
        return this.LOCATIONPINYIN;
    }

    public String getAREARECT() {
        return this.AREARECT;
    }

    public String getDISPLAYORDER() {
        return this.DISPLAYORDER;
    }

    public String getINSERTFLG() {
        return this.INSERTFLG;
    }

    public String getSTATE() {
        return this.STATE;
    }

    public String getLOCATIONNAME_EN() {
        return this.LOCATIONNAME_EN;
    }

    public String getLOCATIONNAME_LOC() {
        return this.LOCATIONNAME_LOC;
    }

    /**
     * Reads the COMPANYID column; the getter name matches setCOMPANYIN, not the field.
     */
    public int getCOMPANYIN() {
        return this.COMPANYID;
    }

    public String getALIAS() {
        return this.ALIAS;
    }

    public String getADDRESS() {
        return this.ADDRESS;
    }

    public String getKEYTIMES() {
        return this.KEYTIMES;
    }

    public int getHOT() {
        return this.HOT;
    }

    public int getHAVETOGO() {
        return this.HAVETOGO;
    }
}
