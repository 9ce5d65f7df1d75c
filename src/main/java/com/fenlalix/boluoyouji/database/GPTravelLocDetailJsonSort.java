/*
 * Serializable twin of the single media entry that sorts by shooting time, with each shootingTime
 * turned into milliseconds by TimeUtils.getTimeMils.
 */
package com.fenlalix.boluoyouji.database;

import com.fenlalix.boluoyouji.utils.TimeUtils;

import java.io.Serializable;

// Json 单条信息数组
public class GPTravelLocDetailJsonSort implements Comparable<GPTravelLocDetailJsonSort>, Serializable {

    /**
     * A fixed id keeps previously serialized instances readable for as long as it stays unchanged.
     */
    private static final long serialVersionUID = -7060210544600464483L;
    public String operateType;//操作类型
	public Long _id;					// 本地数据库id
	public String app_travelLocDetailId;
    public String highID;				// 行程ID
    public String uploadType;			// UploadType
    public String describetype;			// 描述类型 回顾 计划
    public String orders;				//　排序
    public String fileName;				// 文件名
    public String filePath;				// 文件路径
    public String totalTime;			// 总时间 ms
    public String timeLength;			// 播放时长
    public String note;					// 备注
    public String isShow;				// 显示在相册
    public String isDelete;				// 删除
    public String userUpdateTime;		// 录入时间
    public String shootingTime;			// 拍摄时间
    public String ID;					// 行程地点信息主键

	@Override
	public int compareTo(GPTravelLocDetailJsonSort another) {
        // Maps the sign of the millisecond difference to 1, -1 or 0, so an ascending sort puts
        // earlier shots first; for example, 1000 against 3000 gives -1.
        return TimeUtils.getTimeMils(this.shootingTime) - TimeUtils.getTimeMils(another.shootingTime) > 0 ? 1 : (TimeUtils.getTimeMils(this.shootingTime) - TimeUtils.getTimeMils(another.shootingTime) < 0 ? -1 : 0);
	}

}
