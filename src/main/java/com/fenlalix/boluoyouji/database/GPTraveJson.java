package com.fenlalix.boluoyouji.database;

/**
 * Flat holder for one journey record; all fields are strings and none are checked here.
 */
public class GPTraveJson {

	public Long _id;
	public String app_travelId;		// 本地数据库id
	public String journeyId;		// 行程ID
    public String beginTime;		// 本地开始时间
    public String travelName;		// 行程名
    public String uploadType;		// UploadType
    public String userUpdateTime;	// 开始时间
    public String uploadUser;		// 行程上传用户
    public String operateType;		// OperType
    public String ID;				// 用户行程主键
    
}
