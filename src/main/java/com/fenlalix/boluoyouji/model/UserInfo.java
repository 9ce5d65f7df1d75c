/*
 * Holds a user's name, photo string and a list of journeys, where each journey is a flat set of
 * string fields plus two flags. The no-argument constructor always creates an empty list, and
 * ParseJsonToClass relies on this when it builds a travel list by appending to getList(). setList
 * can later replace that list, even with null. UserJourney is a non-static inner class, so each
 * instance belongs to an enclosing UserInfo, and both types are Serializable so they can be passed
 * around whole.
 */
package com.fenlalix.boluoyouji.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的数据及行程
 */
public class UserInfo implements Serializable{

	private String userName = "";
	private String photo = "";
	/**
	 * Starts as null, but the constructor replaces it before any caller can see it, so getList()
	 * returns non-null unless setList(null) is called.
	 */
	private List<UserJourney> list = null;
	
	public UserInfo(){
		list = new ArrayList<UserJourney>();
	}
	
	/**
	 * Being a non-static inner class, a UserJourney built directly in Java needs an enclosing
	 * UserInfo, as in outer.new UserJourney().
	 */
	public  class UserJourney implements Serializable,Comparable<UserJourney>{
		private static final long serialVersionUID = -7060210544600464481L;
		/**
		 * Every string field defaults to "", so a getter only returns null if a setter was given
		 * null.
		 */
		private String journeyName = "";
		private String pic = "";
		private String beginDate = "";
		private String days = "";
		private String passCity = "";
		private String journeyId = "";
		private String travelId = "";
		private String createTime = "";
		private String mobileCode = "";
		private boolean isLocal = false;
		private boolean isChoose = false;//是否被选中

		public boolean isChoose() {
			return isChoose;
		}

		public void setChoose(boolean isChoose) {
			this.isChoose = isChoose;
		}

		public String getMobileCode() {
			return mobileCode;
		}

		public void setMobileCode(String mobileCode) {
			this.mobileCode = mobileCode;
		}

		public String getCreateTime() {
			return createTime;
		}
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		public boolean isLocal() {
			return isLocal;
		}
		public void setLocal(boolean isLocal) {
			this.isLocal = isLocal;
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
		
		@Override
		public int compareTo(UserJourney another) {
			return 0;
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoto() {
		return photo;
	}

	public List<UserJourney> getList() {
		return list;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setList(List<UserJourney> list) {
		this.list = list;
	}
	
	
}
