/*
 * Maps one row of user_journey through ORMLite, describing a trip by name, picture, start date,
 * length, cities passed and two outside ids, all stored as strings beside a generated numeric key.
 * OfflineUserJourneyDAO inserts and updates these rows, looks one up by any column, and falls back
 * to a fresh instance when nothing matches.
 */
package com.fenlalix.boluoyouji.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user_journey")
public class OfflineUserJourney {
    /**
     * ORMLite fills this on insert, and OfflineUserJourneyDAO.update finds the row by it, so it
     * must keep the value read from the database.
     */
    @DatabaseField(generatedId = true, canBeNull = false)
    private long id;// 主键
    @DatabaseField
    private String journeyName = "";// 旅途名称
    @DatabaseField
    private String pic = "";// 旅途图片
    @DatabaseField
    private String beginDate = "";// 开始日期
    /**
     * The day count is text, so callers parse it themselves; its default, the empty string, does
     * not parse as a number.
     */
    @DatabaseField
    private String days = "";// 共计多少天
    @DatabaseField
    private String passCity = "";// 途径城市
    @DatabaseField
    private String journeyId = "";// 旅游线路id
    @DatabaseField
    private String travelId = "";// 旅游单/产品id
    /**
     * ORMLite needs this no-argument constructor to build objects from query rows;
     * OfflineUserJourneyDAO.get also returns such a blank instance.
     */
    public OfflineUserJourney(){}

    public void setId(long id) {
        this.id = id;
    }

    public void setJourneyName(String journeyName) {
        this.journeyName = journeyName;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setPassCity(String passCity) {
        this.passCity = passCity;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public long getId() {
        return id;
    }

    public String getJourneyName() {
        return journeyName;
    }

    public String getPic() {
        return pic;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getDays() {
        return days;
    }

    public String getPassCity() {
        return passCity;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public String getTravelId() {
        return travelId;
    }
}
