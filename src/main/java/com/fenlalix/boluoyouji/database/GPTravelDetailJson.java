package com.fenlalix.boluoyouji.database;

/**
 * Flat holder for one place on a journey; highID carries the journey ID it belongs to.
 */
public class GPTravelDetailJson {

	public Long _id;
	public String locationId;		// 本地数据库id
	public String highID;			// 行程ID
    public String locName;			// 地点名字
    public String coordinates;		// 地点坐标
    public String note;				// 地点描述
    public String scenicType;		// 景点类型
    public String locationType;		// 城市类型
    public String orders;			// 排序
    public String uploadType;		// UploadType
    public String userUpdateTime;	// 开始时间
    public String operateType;		// OperType
    public String ID;				// 行程地点信息主键
}
