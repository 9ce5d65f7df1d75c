/*
 * Plain data holder for one media entry (a file, its note and its times) linked to an itinerary
 * location by highID. Every value is kept as a String except the local Long id. equals and
 * hashCode both cover the same seventeen fields in the same order, so two objects that are equal
 * always hash alike. All fields are public and mutable, so a value changed while the object sits
 * in a hash-based collection puts it in the wrong bucket.
 */
package com.fenlalix.boluoyouji.database;

// 单条信息
public class GPTravelLocDetailJson {

	/**
	 * Boxed id that stays null until one is assigned; equals treats null on both sides as a match.
	 */
	public Long _id;					// 本地数据库id
	public String app_travelLocDetailId;
	public String highID;
	public String describetype;
	public String orders;
	public String uploadType;			// UploadType
    public String fileName;				// 文件名
    public String filePath;				// 文件路径
    /**
     * Duration in milliseconds, held as text, so any arithmetic on it needs a parse first.
     */
    public String totalTime;			// 总时间 ms
    public String timeLength;			// 播放时长
    public String note;					// 备注
    public String isShow;				// 显示在相册
    public String isDelete;				// 删除
    public String userUpdateTime;		// 录入时间
    public String shootingTime;			// 拍摄时间
    public String ID;					// 行程地点信息主键
    public String operateType;			// OperType
    
    /**
     * An object of a subclass is never equal to one of this class, because getClass() must match
     * exactly rather than pass an instanceof test.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GPTravelLocDetailJson travelLocDetailJson = (GPTravelLocDetailJson) o;

        // Each field check follows one pattern: a null field matches only a null field, and
        // otherwise String or Long equals decides, so an empty string and null count as different.
        if (_id != null ? !_id.equals(travelLocDetailJson._id) : travelLocDetailJson._id != null) return false;
        if (app_travelLocDetailId != null ? !app_travelLocDetailId.equals(travelLocDetailJson.app_travelLocDetailId) : travelLocDetailJson.app_travelLocDetailId != null)
            return false;
        if (orders != null ? !orders.equals(travelLocDetailJson.orders) : travelLocDetailJson.orders != null)
            return false;
        if (describetype != null ? !describetype.equals(travelLocDetailJson.describetype) : travelLocDetailJson.describetype != null)
            return false;
        if (filePath != null ? !filePath.equals(travelLocDetailJson.filePath) : travelLocDetailJson.filePath != null)
            return false;
        if (fileName != null ? !fileName.equals(travelLocDetailJson.fileName) : travelLocDetailJson.fileName != null)
            return false;
        if (note != null ? !note.equals(travelLocDetailJson.note) : travelLocDetailJson.note != null)
            return false;
        if (isShow != null ? !isShow.equals(travelLocDetailJson.isShow) : travelLocDetailJson.isShow != null)
            return false;
        if (userUpdateTime != null ? !userUpdateTime.equals(travelLocDetailJson.userUpdateTime) : travelLocDetailJson.userUpdateTime != null)
            return false;
        if (shootingTime != null ? !shootingTime.equals(travelLocDetailJson.shootingTime) : travelLocDetailJson.shootingTime != null)
            return false;

        if (ID != null ? !ID.equals(travelLocDetailJson.ID) : travelLocDetailJson.ID != null)
        return false;
        if (operateType != null ? !operateType.equals(travelLocDetailJson.operateType) : travelLocDetailJson.operateType != null)
        return false;
        if (highID != null ? !highID.equals(travelLocDetailJson.highID) : travelLocDetailJson.highID != null)
        return false;
        if (totalTime != null ? !totalTime.equals(travelLocDetailJson.totalTime) : travelLocDetailJson.totalTime != null)
            return false;
        if (uploadType != null ? !uploadType.equals(travelLocDetailJson.uploadType) : travelLocDetailJson.uploadType != null)
            return false;

        if (timeLength != null ? !timeLength.equals(travelLocDetailJson.timeLength) : travelLocDetailJson.timeLength != null)return false;
        // The last field's comparison is returned directly, so reaching here means all sixteen
        // earlier fields already matched.
        return !(isDelete != null ? !isDelete.equals(travelLocDetailJson.isDelete) : travelLocDetailJson.isDelete != null);

    }

    /**
     * Folds the fields in equals order with multiplier 31, and a null field adds 0. With only _id
     * = 5 and the rest null, each of the 16 later steps multiplies by 31, giving 5·31^16 wrapped
     * to int.
     */
    @Override
    public int hashCode() {
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + (app_travelLocDetailId != null ? app_travelLocDetailId.hashCode() : 0);
        result = 31 * result + (orders != null ? orders.hashCode() : 0);
        result = 31 * result + (describetype != null ? describetype.hashCode() : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (isShow != null ? isShow.hashCode() : 0);
        result = 31 * result + (userUpdateTime != null ? userUpdateTime.hashCode() : 0);
        result = 31 * result + (shootingTime != null ? shootingTime.hashCode() : 0);
        result = 31 * result + (ID != null ? ID.hashCode() : 0);
        result = 31 * result + (operateType != null ? operateType.hashCode() : 0);
        result = 31 * result + (highID != null ? highID.hashCode() : 0);
        result = 31 * result + (totalTime != null ? totalTime.hashCode() : 0);
        result = 31 * result + (uploadType != null ? uploadType.hashCode() : 0);

        result = 31 * result + (timeLength != null ? timeLength.hashCode() : 0);
        result = 31 * result + (isDelete != null ? isDelete.hashCode() : 0);
        return result;
    }
}
