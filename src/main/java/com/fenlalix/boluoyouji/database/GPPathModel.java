/*
 * Plain holder for one recorded path point, with every value stored as text.
 */
package com.fenlalix.boluoyouji.database;

public class GPPathModel {

	public Long _id;
	public String uploadType;		// UploadType
	public String currentTime;
	public String latitude;			// 纬度
	public String longitude;		// 经度
}
