/*
 * Reads unsent travel-note rows from the local SQLite database and turns each into a nested JSON
 * object for upload. getUploadData walks four tables in order: GPTraveJson, GPTravelPathJson,
 * GPTravelDetailJson and GPTravelLocDetailJson. Each child query matches highID to the parent
 * row's app_travelId or _id, and each child cursor is closed before the parent cursor moves on.
 * The results collect in the static dataList, which each call replaces with a fresh list. Every
 * filled object is stamped with one uploadTime taken at the start of the call.
 */
package com.fenlalix.boluoyouji.net;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenlalix.boluoyouji.utils.LogUtil;
import com.fenlalix.boluoyouji.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadTravelNote {

	/**
	 * Holds the result of the latest getUploadData call; it is reassigned when the call starts and
	 * returned when it ends.
	 */
	private static ArrayList<JSONObject> dataList;
	/**
	 * 获取未上传的数据集合
	 */
	public static ArrayList<JSONObject> getUploadData(SQLiteDatabase sqlDb , String imei){
		dataList = new ArrayList<JSONObject>();
		
    	// Taken once so every object of this call shares one uploadTime. In the query that
    	// follows, AND binds tighter than OR, so a row matches when uploadType does not contain
    	// "a", when uploadType is NULL with a non-empty app_travelId, or when ID is empty or NULL.
    	String uploadTime = Tools.getTimeStamp();	// 上传时间
    	// step1 : 查询数据库未上传的游记详细数据
    	Cursor travelJson = sqlDb.rawQuery("select * from GPTraveJson where uploadType not like ? or " +
    			"uploadType is null and app_travelId is not null and app_travelId != ? or ID = ? or ID is null"
    			, new String[]{"%a%" , "" , ""});
    	// step2 : 遍历查询结果集(即游记集合)
    	JSONObject travelJsonObj = new JSONObject();
    	JSONArray travelJsonArr = new JSONArray();
    	// h is the current length of travelJsonArr, so put(h, ...) appends.
    	int h = 0;
    	LogUtil.e("游记个数为"+ travelJson.getCount());
    	while(travelJson.moveToNext()){
    		// A fresh object per row means a row skipped by the check below still yields an empty
    		// object, which later gets its travelPath array and is added to dataList.
    		travelJsonObj = new JSONObject();// step3 : 初始化游记对象
    		
    		// Read before the upload check, so the path query runs with this value even when this
    		// row's fields are not copied.
    		String pathHighId = travelJson.getString(travelJson.getColumnIndex("app_travelId"));
    		// step4 : 判断是否已上传
    		String uploadType = travelJson.getString(travelJson.getColumnIndex("uploadType"));
    		// A row whose uploadType equals the current Tools.getDate() value has its fields left
    		// out. The same test is repeated at every level and calls Tools.getDate() again for
    		// each row.
    		if(!TextUtils.equals(uploadType, Tools.getDate())){
    			try {
    				travelJsonObj.put("app_travelId", travelJson.getString(travelJson.getColumnIndex("app_travelId")));
    				travelJsonObj.put("journeyId", travelJson.getString(travelJson.getColumnIndex("journeyId")));
    				travelJsonObj.put("travelName",  travelJson.getString(travelJson.getColumnIndex("travelName")));
    				travelJsonObj.put("beginTime", travelJson.getString(travelJson.getColumnIndex("beginTime")));
    				travelJsonObj.put("uploadUser", travelJson.getString(travelJson.getColumnIndex("uploadUser")));
    				travelJsonObj.put("userUpdateTime", travelJson.getString(travelJson.getColumnIndex("userUpdateTime")));
    				travelJsonObj.put("id", travelJson.getString(travelJson.getColumnIndex("ID")));
    				travelJsonObj.put("operateType", travelJson.getString(travelJson.getColumnIndex("operateType")));
    				travelJsonObj.put("uploadTime", uploadTime);
    				// The imei argument is sent only at this top level.
    				travelJsonObj.put("mobileCode", imei);// 手机唯一识别符
    			} catch (JSONException e) {
    				// A JSONException is logged, and the partly filled object is still attached
    				// further down.
    				e.printStackTrace();
    				LogUtil.e("数据库查询添加异常");
    			}
    		}
    		// step5 : 根据游记查询数据库未上传的路线详细数据
    		Cursor travelPathJson = sqlDb.rawQuery("select * from GPTravelPathJson where highID = ? and (uploadType not like ? or " +
    				"uploadType is null or ID = ? or ID is null)", new String[]{pathHighId , "%a%" , ""});
    		
    		// step6 : 遍历查询结果集(即路线集合)
    		JSONObject travelPathJsonObj = new JSONObject();
    		// Paths come from the query above, matched by highID to the travel row's app_travelId.
    		// There the parentheses make the highID match apply to every uploadType or ID
    		// alternative.
    		JSONArray travelPathJsonArr = new JSONArray();
    		// i is the current length of travelPathJsonArr, used to append.
    		int i = 0;
    		LogUtil.e("路线个数为"+ travelPathJson.getCount());
    		while(travelPathJson.moveToNext()){
    			travelPathJsonObj = new JSONObject();// step7 : 初始化路线对象
    			
    			// This path's local _id is the highID its detail rows carry.
    			String detailHighId = travelPathJson.getString(travelPathJson.getColumnIndex("_id"));
    			// step8 : 判断是否已上传
    			uploadType = travelPathJson.getString(travelPathJson.getColumnIndex("uploadType"));
    			if(!TextUtils.equals(uploadType, Tools.getDate())){
    				try {
    					// app_travelPathId comes from the local _id column, while id below comes
    					// from the ID column.
    					travelPathJsonObj.put("app_travelPathId", travelPathJson.getString(travelPathJson.getColumnIndex("_id")));
    					travelPathJsonObj.put("atDay", travelPathJson.getString(travelPathJson.getColumnIndex("atDay")));
    					travelPathJsonObj.put("orders", travelPathJson.getString(travelPathJson.getColumnIndex("orders")));
    					travelPathJsonObj.put("travelPath", travelPathJson.getString(travelPathJson.getColumnIndex("travelPath")));
    					travelPathJsonObj.put("pathLength", travelPathJson.getString(travelPathJson.getColumnIndex("pathLength")));
    					travelPathJsonObj.put("pathTimes", travelPathJson.getString(travelPathJson.getColumnIndex("pathTimes")));
    					travelPathJsonObj.put("travelDate", travelPathJson.getString(travelPathJson.getColumnIndex("travelDate")));
    					travelPathJsonObj.put("travelPointTime", travelPathJson.getString(travelPathJson.getColumnIndex("travelPointTime")));
    					travelPathJsonObj.put("userUpdateTime", travelPathJson.getString(travelPathJson.getColumnIndex("userUpdateTime")));
    					travelPathJsonObj.put("id", travelPathJson.getString(travelPathJson.getColumnIndex("ID")));
    					travelPathJsonObj.put("operateType", travelPathJson.getString(travelPathJson.getColumnIndex("operateType")));
    					travelPathJsonObj.put("uploadTime", uploadTime);
    				} catch (JSONException e) {
    					e.printStackTrace();
    					LogUtil.e("数据库查询添加异常1");
    				}
    			}
    			// step9 : 根据路线ID查询数据库未上传的阁楼详细数据
    			Cursor travelDetailJson = sqlDb.rawQuery("select * from GPTravelDetailJson where highID = ? and (uploadType not like ? or uploadType is null " +
    					"or ID = ? or ID is null)", new String[]{detailHighId , "%a%" , ""});
    			
    			// step10 : 遍历查询结果集(即阁楼集合)
    			JSONObject travelDetailJsonObj = new JSONObject();
    			// Details for this path come from the query above, matched by highID to the path's
    			// _id, with the same uploadType and ID filter.
    			JSONArray travelDetailJsonArr = new JSONArray();
    			int j = 0;
    			LogUtil.e("阁楼个数为"+ travelDetailJson.getCount());
    			while(travelDetailJson.moveToNext()){
    				travelDetailJsonObj = new JSONObject();// step11 : 初始化阁楼对象
    				
    				// This detail's local _id keys the loc-detail query.
    				String detailLocHighId = travelDetailJson.getString(travelDetailJson.getColumnIndex("_id"));
    				// step12 : 判断是否已上传
    				uploadType = travelDetailJson.getString(travelDetailJson.getColumnIndex("uploadType"));
    				if(!TextUtils.equals(uploadType, Tools.getDate())){
    					try {
    						travelDetailJsonObj.put("app_travelDetailId", travelDetailJson.getString(travelDetailJson.getColumnIndex("_id")));
    						travelDetailJsonObj.put("orders", travelDetailJson.getString(travelDetailJson.getColumnIndex("orders")));
    						String scenicType = travelDetailJson.getString(travelDetailJson.getColumnIndex("scenicType"));// 判断是否为景点(0代表景点)
    						if("0".equals(scenicType)){// 景点
    							// A locationId without the letter u is sent as locationId, with an
    							// empty userLocId.
    							if(!travelDetailJson.getString(travelDetailJson.getColumnIndex("locationId")).contains("u")){
    								// 上传系统景点数据
    								travelDetailJsonObj.put("locationId", travelDetailJson.getString(travelDetailJson.getColumnIndex("locationId")));
    								travelDetailJsonObj.put("userLocId", "");
    							}else{
    								// 上传个人景点数据
    								String userLocId = travelDetailJson.getString(travelDetailJson.getColumnIndex("locationId")).replace("u","");
    								travelDetailJsonObj.put("locationId", "");
    								travelDetailJsonObj.put("userLocId", userLocId);// 个人景点传空locationId
    							}
    						}else{
    							// Details whose scenicType is not "0" send an empty locationId and
    							// no userLocId key at all.
    							travelDetailJsonObj.put("locationId", "");// 非景点传空locationId
    						}
    						travelDetailJsonObj.put("coordinates", travelDetailJson.getString(travelDetailJson.getColumnIndex("coordinates")));
    						travelDetailJsonObj.put("locName", travelDetailJson.getString(travelDetailJson.getColumnIndex("locName")));
    						travelDetailJsonObj.put("note", travelDetailJson.getString(travelDetailJson.getColumnIndex("note")));
    						travelDetailJsonObj.put("userUpdateTime", travelDetailJson.getString(travelDetailJson.getColumnIndex("userUpdateTime")));
    						travelDetailJsonObj.put("id", travelDetailJson.getString(travelDetailJson.getColumnIndex("ID")));
    						travelDetailJsonObj.put("operateType", travelDetailJson.getString(travelDetailJson.getColumnIndex("operateType")));
    						travelDetailJsonObj.put("uploadTime", uploadTime);
    					} catch (Exception e) {
    						// This catch takes any Exception, so a failure part way leaves the
    						// object with only the keys put so far. It is still appended below.
    						e.printStackTrace();
    						LogUtil.e("数据库查询添加异常2");
    					}
    				}
    				// step13 : 根据阁楼详情查询未上传的阁楼详情
    				Cursor travelLocDetailJson = sqlDb.rawQuery("select * from GPTravelLocDetailJson where highID = ? and (uploadType not like ? or " +
    						"uploadType is null or ID = ? or ID is null) ", new String[]{detailLocHighId , "%a%" , ""});
    				// step14 : 遍历查询结果集(即阁楼详情集合)
    				JSONObject travelLocDetailJsonObj = new JSONObject();
    				// Loc-details come from the query above, matched by highID to the detail row's
    				// _id.
    				JSONArray travelLocDetailJsonArr = new JSONArray();
    				// k advances only when a loc-detail object is put, so skipped rows leave no
    				// gaps or empty entries.
    				int k = 0;
    				LogUtil.e("阁楼详情个数为"+ travelLocDetailJson.getCount() + "详情的id为" + detailLocHighId);
    				while(travelLocDetailJson.moveToNext()){
    					travelLocDetailJsonObj = new JSONObject();// step15 : 初始化阁楼详情
    					
    					// step16 : 判断是否已上传
    					uploadType = travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("uploadType"));
    					// Unlike the upper levels, a loc-detail row that fails this check is not
    					// added at all, not even as an empty object.
    					if(!TextUtils.equals(uploadType, Tools.getDate())){
    						try {
    							String id = travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("ID"));
    							String operateType = travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("operateType"));
    							// A row with operateType "3" and an empty or NULL ID is dropped:
    							// continue moves to the next cursor row without touching k. For
    							// example, operateType "3" with ID NULL is skipped, while
    							// operateType "3" with ID "42" is sent.
    							if(("3".equals(operateType)) && TextUtils.isEmpty(id) ){
    								// 如果是删除指令且无服务器id，跳过并开始下一次遍历
    								continue;
    							}
    							travelLocDetailJsonObj.put("app_travelLocDetailId", travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("_id")));
    							travelLocDetailJsonObj.put("orders", travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("orders")));
    							travelLocDetailJsonObj.put("describetype", travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("describetype")));
    							travelLocDetailJsonObj.put("filePath", travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("filePath")));
    							travelLocDetailJsonObj.put("note", travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("note")));
    							travelLocDetailJsonObj.put("isShow", travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("isShow")));
    							travelLocDetailJsonObj.put("userUpdateTime", travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("userUpdateTime")));
    							travelLocDetailJsonObj.put("shootingTime", travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("shootingTime")));
    							travelLocDetailJsonObj.put("id", id);
    							travelLocDetailJsonObj.put("operateType", operateType);
    							travelLocDetailJsonObj.put("timeLength", travelLocDetailJson.getString(travelLocDetailJson.getColumnIndex("timeLength")));
    							travelLocDetailJsonObj.put("uploadTime", uploadTime);
    							// k equals the array's current length here, so this put appends.
    							travelLocDetailJsonArr.put(k, travelLocDetailJsonObj);
    							k++;
    						} catch (Exception e) {
    							e.printStackTrace();
    							LogUtil.e("数据库查询添加异常3");
    						}
    					}
    				}
    				// Closed before the next detail row opens its own loc-detail cursor.
    				travelLocDetailJson.close();
    				try {
    					// travelLocDetail is added only when it has entries, whereas travelDetail
    					// and travelPath below are always set, even to an empty array.
    					if(travelLocDetailJsonArr.length() > 0){
    					travelDetailJsonObj.put("travelLocDetail", travelLocDetailJsonArr);}
    					// The detail object is appended even when its own fields were skipped, so
    					// it can still carry loc-details.
    					travelDetailJsonArr.put(j, travelDetailJsonObj);
    					j++;
    				} catch (JSONException e) {
    					e.printStackTrace();
    					LogUtil.e("数据库查询添加异常4");
    				}
    			}
    			travelDetailJson.close();
    			try {
    				// Attached after the detail cursor is closed, so the array holds every detail
    				// row of this path.
    				travelPathJsonObj.put("travelDetail", travelDetailJsonArr);
    				travelPathJsonArr.put(i, travelPathJsonObj);
    				i++;
    			} catch (Exception e) {
    				e.printStackTrace();
    				LogUtil.e("数据库查询添加异常5");
    			}
    		}
    		travelPathJson.close();
    		try {
    			// The travel object gets its paths and then goes into both travelJsonArr and
    			// dataList. Because dataList.add is inside the try, a JSONException from either
    			// put leaves this travel out of the returned list.
    			travelJsonObj.put("travelPath", travelPathJsonArr);
    			travelJsonArr.put(h, travelJsonObj);
    			h++;
    			dataList.add(travelJsonObj);
    		} catch (JSONException e) {
    			e.printStackTrace();
    			LogUtil.e("数据库查询添加异常6");
    		}
    	}
    	travelJson.close();
		// The list holds one object per travel row the query matched, and it is empty when none
		// match.
		return dataList;
	}
}
