/*
 * Models a studio page: the owner's name, photo, title, introduction, price and release count,
 * plus a list of trips, each with name, picture, id, days, creation time, release flag and collect
 * and reward counts. Every field is a String defaulting to "", so counts and prices are text that
 * callers must parse; for example, Integer.parseInt on an unset releaseCnt of "" throws
 * NumberFormatException. The trip list is created in the constructor and handed out by reference.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

public class StudioInfo {
    private List<CustomTrip> list = null;
    private String userName = "";
    private String photo = "";
    private String title = "";
    private String introduce = "";
    private String price = "";
    private String releaseCnt = "";

    public StudioInfo() {
        // The list starts empty here; getList returns this same object, so adding a CustomTrip
        // through it changes this StudioInfo, while setList swaps in whatever list the caller
        // passes, null included.
        list = new ArrayList<>();
    }

    public String getReleaseCnt() {
        return releaseCnt;
    }

    public void setReleaseCnt(String releaseCnt) {
        this.releaseCnt = releaseCnt;
    }

    public void setList(List<CustomTrip> list) {
        this.list = list;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<CustomTrip> getList() {
        return list;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Non-static inner class: entries are built with studio.new CustomTrip(), which ties each one
     * to that StudioInfo; an entry is not in the list until the caller adds it.
     */
    public class CustomTrip {
        private String journeyName = "";
        private String pic = "";
        private String journeyId = "";
        private String days = "";
        private String createTime = "";
        private String isRelease = "";
        /**
         * collectCnt and rewardCnt, like days, are text; the setters store whatever string they
         * are given without checks.
         */
        private String collectCnt = "";
        private String rewardCnt = "";

        public String getCollectCnt() {
            return collectCnt;
        }

        public String getRewardCnt() {
            return rewardCnt;
        }

        public void setCollectCnt(String collectCnt) {
            this.collectCnt = collectCnt;
        }

        public void setRewardCnt(String rewardCnt) {
            this.rewardCnt = rewardCnt;
        }

        public void setJourneyName(String journeyName) {
            this.journeyName = journeyName;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setJourneyId(String journeyId) {
            this.journeyId = journeyId;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setIsRelease(String isRelease) {
            this.isRelease = isRelease;
        }

        public String getJourneyName() {
            return journeyName;
        }

        public String getPic() {
            return pic;
        }

        public String getJourneyId() {
            return journeyId;
        }

        public String getDays() {
            return days;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getIsRelease() {
            return isRelease;
        }
    }
}
