/*
 * Turns one server reply, in a fixed envelope of status, text, sessionId, method, timestamp and
 * message, into Java values. The constructor reads the envelope and, keyed on the method name,
 * stores the message payload in one of four fields as an object or an array. getMessage then
 * switches on the same method name to turn that payload into a model object, a list, a single
 * field string, or an "OK"/"FAILED" verdict. Status "00" means success throughout. A parse failure
 * leaves the remaining fields at their defaults, so callers see empty strings and null payloads
 * rather than an exception.
 */
package com.fenlalix.boluoyouji.net;

import com.google.gson.Gson;
import com.fenlalix.boluoyouji.model.ApplicationVersion;
import com.fenlalix.boluoyouji.model.Cities;
import com.fenlalix.boluoyouji.model.CustomCityData;
import com.fenlalix.boluoyouji.model.CustomSpotData;
import com.fenlalix.boluoyouji.model.DestinationInfo;
import com.fenlalix.boluoyouji.model.DestinationSearchInfo;
import com.fenlalix.boluoyouji.model.DiscoverSearchIndex;
import com.fenlalix.boluoyouji.model.DiscoverSearchResult;
import com.fenlalix.boluoyouji.model.DownLoadJourney;
import com.fenlalix.boluoyouji.model.Journey;
import com.fenlalix.boluoyouji.model.JourneyByDay;
import com.fenlalix.boluoyouji.model.JourneyImages;
import com.fenlalix.boluoyouji.model.LocationInfo;
import com.fenlalix.boluoyouji.model.MixInfo;
import com.fenlalix.boluoyouji.model.ResourceAround;
import com.fenlalix.boluoyouji.model.StudioInfo;
import com.fenlalix.boluoyouji.model.StudioRegister;
import com.fenlalix.boluoyouji.model.SystemConfig;
import com.fenlalix.boluoyouji.model.Travel;
import com.fenlalix.boluoyouji.model.TravelByDay;
import com.fenlalix.boluoyouji.model.TravelCalendar;
import com.fenlalix.boluoyouji.model.TravelDetailById;
import com.fenlalix.boluoyouji.model.User;
import com.fenlalix.boluoyouji.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonToClass {
	/**
	 * Payload for methods whose message is an object; null when an array field was used instead or
	 * parsing failed.
	 */
	public JSONObject message = null;
	/**
	 * Array payload for GetAllCitys and getJourneyLocation; getMessage maps it to Cities for the
	 * first and to CustomSpotData for the second.
	 */
	public JSONArray citiesMessage = null;
	/**
	 * Array payload shared by DestinationSearch and DestinationSearchAll.
	 */
	public JSONArray destinationMessage = null;
	/**
	 * The "list" array nested inside GetTravelList's message object.
	 */
	public JSONArray journeyMessage = null;
	private String status = "";// 编码
	private String text = "";// 结果
	private String sessionId = "";// 用户的id
	private String method = "";// 方法名
	private String timestamp = "";// 返回的时间戳

	public ParseJsonToClass(String s) {
		try {
			// Fields are read in order with getString, which throws on a missing key, and the
			// catch then leaves later fields at "". For example, a reply without "sessionId" keeps
			// status and text but ends with method "" and no payload. Input that is not JSON
			// leaves every field at its default.
			JSONObject vo = new JSONObject(s);
			status = vo.getString("status");
			text = vo.getString("text");
			sessionId = vo.getString("sessionId");
			method = vo.getString("method");
			timestamp = vo.getString("timestamp");
			// Only one payload field is filled per reply, and the choice must match the branch
			// getMessage takes for the same method. A new method that returns an array therefore
			// needs an entry here as well as there.
			if (method.equals("GetAllCitys")||method.equals("getJourneyLocation")) {
				//根据城市名获取城市信息--GetAllCitys
				//开启漫游定位相关接口--getJourneyLocation
				citiesMessage = vo.optJSONArray("message");
			}else if(method.equals("DestinationSearch")||method.equals("DestinationSearchAll")){
				destinationMessage = vo.optJSONArray("message");
			}else if(method.equals("GetTravelList")){
				JSONObject messageOb = vo.optJSONObject("message");
				journeyMessage = messageOb.optJSONArray("list");
			}else {
				message = vo.optJSONObject("message");
			}
		} catch (Exception e) {
			// The failure is only logged; the object stays usable and reports "" for any field it
			// did not read.
			e.printStackTrace();
		}
	}
	
	/** 公用接口，返回对象的集合，主要用于返回整个message */
	public Object getMessage() {
		// The return type depends on method, so callers cast it according to the method they
		// called. Any branch whose try fails, or whose status test does not match, falls through
		// to the final null.
		Gson gson = new Gson();
		if (method.equals("Register")) {// 注册
			try {
				// Returns the userId string; a missing key throws JSONException, which is caught,
				// and the method then returns null.
				String userId = message.getString("userId");
				return userId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("Login")) {// 登录
			try {
				String userId = message.getString("userId");
				return userId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("SendMessage")) {// 发送验证码
			// Status-only methods never read message: "00" gives "OK" and any other code gives
			// "FAILED". For example, SendMessage with status "12" returns "FAILED".
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("CheckCode")) {// 忘记密码，验证用户输入的验证码和服务器返回的是不是一样的
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("SetNewPassword")) {// 忘记密码，输入新密码
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("GetJourney")) {// 更新全部行程
			// Gson maps the payload's JSON keys onto the model's fields by name; the other object
			// branches below work the same way.
			Journey journeyInfo = gson.fromJson(message.toString(),
					Journey.class);
			return journeyInfo;
		} else if (method.equals("DownLoadJourney")) {// 从地图下载后,需要进一步的处理
			DownLoadJourney d = gson.fromJson(message.toString(),
					DownLoadJourney.class);
			return d;
		} else if (method.equals("GetJourneyImages")) {// 客户端查询图集接口
			JourneyImages d = gson.fromJson(message.toString(),
					JourneyImages.class);
			return d;
		} else if (method.equals("ShareJourney")) {// 分享行程到微信和微博-旧版
			try {
				// All three share variants read the same "shareUrl" key from their payload.
				String shareUrl = message.getString("shareUrl");
				return shareUrl;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("ShareJourneyByDay")) {// 分享行程到微信和微博-新版 v1
			try {
				String shareUrl = message.getString("shareUrl");
				return shareUrl;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (method.equals("ShareTravelByDayV2")) {// 分享行程到微信和微博-新版 v2
			try {
				String shareUrl = message.getString("shareUrl");
				return shareUrl;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (method.equals("LocationInfo")) {//位置信息
			LocationInfo userLocationInfo = gson.fromJson(message.toString(),LocationInfo.class);
			return userLocationInfo;
		} else if (method.equals("LocationInfoNew")) {//位置信息 -新版本
			LocationInfo userLocationInfo = gson.fromJson(message.toString(),LocationInfo.class);
			return userLocationInfo;
		} else if (method.equals("Feedback")) {// 发送反馈信息
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("AboutUs")) {// 关于我们
			try {
				String content = message.getString("content");
				return content;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("UploadUserHeadImages")) {// 上传用户头像
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		}else if(method.equals("ModifyUserName")){//修改用户名称
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("GetUserInfo")) {// 我的-个人资料
			UserInfo userInfo = gson.fromJson(message.toString(),UserInfo.class);
			return userInfo;
		} else if (method.equals("GetJourneyByDay")) {// 行程详情
			JourneyByDay journeyByDay = gson.fromJson(message.toString(),JourneyByDay.class);
			return journeyByDay;
		} else if (method.equals("DeleteByTravelId")) {// 删除客户数据
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("DeleteByJourneyId")) {// 删除客户行程
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("UploadTravel")) {// 查询上传的描述文件和数据源
			Travel travel = gson.fromJson(message.toString(), Travel.class);
			return travel;
		} else if (method.equals("UploadTravelFile")) {// 客户上传数据实施进度
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("GetTravelPathByDay")) {// 客户上传数据按照天数 查询
			TravelByDay travelByDay = gson.fromJson(message.toString(),	TravelByDay.class);
			return travelByDay;
		} else if (method.equals("GetTravelDetail")) {// 客户上传数据按照景点搜素 查询
			TravelDetailById travelDetailById = gson.fromJson(message.toString(), TravelDetailById.class);
			return travelDetailById;
		} else if (method.equals("GetAllCitys")) {// 获取城市列表
			// Elements are converted one at a time, and one that is not a JSON object is skipped
			// with a logged trace. The list can therefore be shorter than the array: three entries
			// where the second is a plain string give a list of two.
			ArrayList<Cities> citiesList = new ArrayList<Cities>();
			for (int i = 0; i < citiesMessage.length(); i++) {
				try {
					Cities city = gson.fromJson(citiesMessage.getJSONObject(i).toString(),Cities.class);
					citiesList.add(city);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return citiesList;
		} else if (method.equals("GetResourceAround")) {// 获取获取在周边的资源包
			ResourceAround city = gson.fromJson(message.toString(),ResourceAround.class);
			return city;
		} else if (method.equals("StartQuery")) {// 首页起始页接口，检索返回数据
			JourneyByDay city = gson.fromJson(message.toString(),JourneyByDay.class);
			return city;
		} else if (method.equals("StartQueryForHP")) {// 首页起始页接口，检索返回数据--分开布局需要用到hp开头
			// Unlike most object branches, this one checks for a null payload and then falls
			// through to the final null.
			if (message != null) {
				Journey city = gson.fromJson(message.toString(),Journey.class);
				return city;
			}
		} else if (method.equals("UnionLogin")) {// 判断该用户id是否存在
			try {
				String userId = message.getString("userId");
				return userId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("CheckPhone")) {// 判断该电话号码是否存在
			// "00" gives "OK", "91" gives user-facing text saying the number already exists, and
			// any other status returns null.
			if (status.equals("00")) {
				return "OK";
			} else if (status.equals("91")){
				return "手机号已存在";
			}
		} else if (method.equals("VersionUpdate")) {// 查询应用的版本api
			ApplicationVersion applicationVersion = gson.fromJson(message.toString(), ApplicationVersion.class);
			return applicationVersion;
		} else if (method.equals("MadifyJourneyBeginDate")) {// 修改行程的开始的日期
			// On failure it returns the server's own text, so the caller can show that message
			// instead of a fixed "FAILED".
			if (status.equals("00")) {
				return "OK";
			}
			return text;
		} else if (method.equals("MusicUpdate")) {// 音乐更新
			if (status.equals("00")) {
				// optString gives "" when "music" is absent instead of throwing.
				return message.optString("music");
			}
			return text;
		} else if (method.equals("ModifyPassword")) {// 修改密码
			if (status.equals("00")) {
				return "OK";
			}
			return text;
		} else if (method.equals("SystemConfigUpdate")) {// 查询后台系统配置信息
			SystemConfig systemConfig = gson.fromJson(message.toString(),SystemConfig.class);
			return systemConfig;
		} else if (method.equals("GetBGMusic")) {// 获取背景音乐
			try {
				String bgMusic = message.getString("bgMusic");
				return bgMusic;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("GetUserInfoNew")) {//我的-个人资料--最新版
			try {
				// The try means a Gson mapping error is logged and the method returns null.
				UserInfo userInfo = gson.fromJson(message.toString(),UserInfo.class);
				return userInfo;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("UploadWorkRoom")) {// 工作室注册(申请)
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("SearchWorkRoom")) {// 根据工作室地址获得工作室详情
			StudioRegister workRoom = gson.fromJson(message.toString(),StudioRegister.class);
			return workRoom;
		} else if (method.equals("DestinationSearch")) {
			ArrayList<DestinationInfo> destinationList = new ArrayList<DestinationInfo>();
			for (int i = 0; i < destinationMessage.length(); i++) {
				try {
					DestinationInfo destination = gson.fromJson(destinationMessage.getJSONObject(i).toString(),DestinationInfo.class);
					destinationList.add(destination);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return destinationList;
		} else if (method.equals("GetUser")) {//获取用户基本信息
			User user = gson.fromJson(message.toString(),User.class);
			return user;
		} else if (method.equals("ReleaseJourney")) {
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("GetTravelList")) {//获取行程列表GetTravelList
			// The result is a new UserInfo whose name and photo stay "". Only its list is filled,
			// from journeyMessage, and items that fail getJSONObject are skipped.
			UserInfo userInfo = new UserInfo();
			List<UserInfo.UserJourney> list = new ArrayList<UserInfo.UserJourney>();
			UserInfo.UserJourney j = null;
			for (int i = 0; i < journeyMessage.length(); i++) {
				try {
					// Each element's keys, such as journeyName or travelId, map onto the matching
					// UserJourney fields.
					j = gson.fromJson(journeyMessage.getJSONObject(i).toString(),UserInfo.UserJourney.class);
					list.add(j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			userInfo.getList().addAll(list);
			return userInfo;
		} else if (method.equals("GetJourneyNew")) {// 更新全部行程 -- 分开布局
			Journey customTripInfo = gson.fromJson(message.toString(),Journey.class);
			return customTripInfo;
		} else if (method.equals("GetJourneyNew2")) {// 更新全部行程 -- 分开布局
			Journey customTripInfo = gson.fromJson(message.toString(),Journey.class);
			return customTripInfo;
		}else if (method.equals("ChangeJourneyName")) {// 修改行程的名称
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("GetWorkRoom")) {// 获取用户的工作室基本信息
			StudioInfo workRoom = gson.fromJson(message.toString(),StudioInfo.class);
			return workRoom;
		} else if (method.equals("UploadJourneyCity")) {// 请求自定义行程的数据
			if (status.equals("00")) {
				// Success returns the new journeyId, or null if the key is missing; any non-"00"
				// status also ends at the final null.
				String journeyId = null;
				try {
					journeyId = message.getString("journeyId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return journeyId;
			}
		} else if (method.equals("getJourneyCity")) {// 获取自定义行程的数据
			CustomCityData cityData = gson.fromJson(message.toString(),CustomCityData.class);
			return cityData;
		}  else if (method.equals("UploadJourneyLocation")) {// 请求自定义行程的具体信息
			if (status.equals("00")) {
				return "OK";
			}
			return "FAILED";
		} else if (method.equals("getJourneyLocation")) {// 获取自定义行程的具体信息
			ArrayList<CustomSpotData> locationList = new ArrayList<CustomSpotData>();
			// The constructor stored getJourneyLocation's array in citiesMessage, so it is read
			// from there and mapped to CustomSpotData.
			for (int i = 0; i < citiesMessage.length(); i++) {
				try {
					CustomSpotData location = gson.fromJson(citiesMessage.getJSONObject(i).toString(),CustomSpotData.class);
					locationList.add(location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return locationList;
		} else if (method.equals("UnionLoginWithOutPhone")) {//第三方没有手机号码登录
			try {
				String userId = message.getString("userId");
				return userId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (method.equals("UnionLoginWithPhone")) {//第三方带有手机号码登录
			try {
				String userId = message.getString("userId");
				return userId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("HasPassword")) {//该手机号是否有密码
			try {
				// hasPassword is returned as the raw string from the payload, not converted to a
				// boolean.
				String hasPassword = message.getString("hasPassword");
				return hasPassword;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("GetTravelByUser")) {//查询用户是否上传过旅行记
			UserInfo userInfo = gson.fromJson(message.toString(),UserInfo.class);
			return userInfo;
		} else if (method.equals("StartQueryForPart")) {// 搜索拆分接口
			TravelCalendar travelCalendar = gson.fromJson(message.toString(),TravelCalendar.class);
			return travelCalendar;
		} else if (method.equals("ShareTravelByDetailV2")) {//分享旅行记
			try {
				// Returns the whole message object as JSON text rather than one field, leaving the
				// caller to pick out what it needs.
				String shareUrl = message.toString();
				return shareUrl;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("AddUserPoint")) {// 我的资源包-编辑标点--新增后返回的id
			try {
				String userLocId = message.getString("userLocId");
				return userLocId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (method.equals("GetJourneyByDay2")) {// 我的资源包-根据id查询包含哪些旅行记--分开布局的新方法 
			JourneyByDay spot = gson.fromJson(message.toString(),JourneyByDay.class);
			return spot;
		} else if (method.equals("WhetherHadNotUpLoadData")) {//查询是否有未上传的数据
			// "00" gives "OK", "85" gives "NO", and any other status returns null.
			if(status.equals("00")){
				return "OK";
			}else if(status.equals("85")){
				return "NO";
			}
		}  else if (method.equals("GetAllTravelData")) {//查询用户数据
			Travel travelData = gson.fromJson(message.toString(),Travel.class);
			return travelData;
		} else if (method.equals("GetCompareTravelData")) {//查询用户数据融合信息
			Travel travelData = gson.fromJson(message.toString(),Travel.class);
			return travelData;
		}else if (method.equals("GetTravelDataByIds")) {//根据ids查询
			Travel travelData = gson.fromJson(message.toString(),Travel.class);
			return travelData;
		}else if (method.equals("AddMobileCodeToOldTravelData")) {//根据历史数据
			if(status.equals("00")){
				return "OK";
			}
			return "FAILED";
		}else if (method.equals("UserLocInfo")) {// 我的资源包-查询编辑标点信息
			LocationInfo userLocInfo = gson.fromJson(message.toString(),LocationInfo.class);
			return userLocInfo;
		}else if (method.equals("QueryAndMadifyJourneyBeginDate")) {// 查询旧行程需要更新的行程Id
			// Starts as "", so a missing journeyIds key yields an empty string rather than null.
			String journeyIds = "";
			try {
				journeyIds = message.getString("journeyIds");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return journeyIds;
		} else if (method.equals("DestinationSearchAll")) {
			ArrayList<DiscoverSearchIndex> destinationList = new ArrayList<DiscoverSearchIndex>();
			// Uses the same element-by-element mapping as DestinationSearch, but into
			// DiscoverSearchIndex.
			for (int i = 0; i < destinationMessage.length(); i++) {
				try {
					DiscoverSearchIndex destination = gson.fromJson(destinationMessage.getJSONObject(i).toString(),DiscoverSearchIndex.class);
					destinationList.add(destination);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return destinationList;
		} else if (method.equals("DestinationChoices")) {
			DestinationSearchInfo customTripInfo = gson.fromJson(message.toString(),DestinationSearchInfo.class);
			return customTripInfo;
		} else if (method.equals("GetTravel")) {//首页发现最新接口
			MixInfo customTripInfo = gson.fromJson(message.toString(),MixInfo.class);
			return customTripInfo;
		} else if (method.equals("SearchAll")) {//发现二合一搜索
			DiscoverSearchResult customTripInfo = gson.fromJson(message.toString(),DiscoverSearchResult.class);
			return customTripInfo;
		} else if (method.equals("GetTravel")) {//首页发现更多最新接口
			MixInfo customTripInfo = gson.fromJson(message.toString(),MixInfo.class);
			return customTripInfo;
		}
		// Reached for unknown methods and for every branch above that neither returned a value nor
		// succeeded.
		return null;
	}

	/**
	 * Stays "" when the constructor could not read status; MyStringCallBack compares this value
	 * against "04".
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Returns the same text field as getText.
	 */
	public String getErrorMessage() {
		return text;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getMethod() {
		return method;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getText() {
		return text;
	}

	/**
	 * Overwrites only the local copy; the getMessage branches that return text will then return
	 * this new value.
	 */
	public void setText(String text) {
		this.text = text;
	}

}
