package com.fenlalix.boluoyouji.database;

// Json 路径信息数组
public class GPTravelPathJson {

	/**
	 * Flat holder for one recorded path on a journey; all fields are strings.
	 */
	public Long _id;					// 本地数据库id
	public String highID;				// 行程ID
    public String uploadType;			// UploadType
    public String travelDate;			// 旅游日期
    public String operateType;			// OperType
    public String orders;				//　排序
    public String pathTimes;			// 记录点
    public String pathLength;			// 记录长度
    public String travelPointTime;		// 开始时间
    public String travelPath;			// 记录
    public String atDay;				// 旅游第几天
    public String userUpdateTime;		// 录入时间
    public String ID;					// 行程地点信息主键
}
